/*
 * Stores the location text unchanged; it is trimmed only when TaskEditSaveAction builds the task.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class TaskEditLocationChange(
    private val locState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        locState.value = text
    }
}
