/*
 * Keeps at most five characters of the typed reminder time, so "08:305" is stored as "08:30".
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class TaskEditTimeChange(
    private val timeState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        timeState.value = text.take(5)
    }
}
