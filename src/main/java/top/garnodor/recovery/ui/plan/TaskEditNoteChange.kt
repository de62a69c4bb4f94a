/*
 * Stores the note text as typed; leading and trailing spaces are removed only on save.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class TaskEditNoteChange(
    private val noteState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        noteState.value = text
    }
}
