/*
 * Adds day to the set or removes it by assigning a new set, so toggling 3 in {1,3} gives {1}.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class DayToggle(
    private val day: Int,
    private val daysState: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        val days = daysState.value
        daysState.value = if (days.contains(day)) days - day else days + day
    }
}
