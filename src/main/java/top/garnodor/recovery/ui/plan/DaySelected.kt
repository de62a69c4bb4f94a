/*
 * Callable that writes the chosen day number into the shared curDay state.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class DaySelected(val curDay: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(day: Int) {
        curDay.value = day
    }
}
