/*
 * Forwards each edit of the patient-note field to setCreatePatientNote, together with the held
 * state.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class CreatePatientNoteChanged(
    private val noteState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) = setCreatePatientNote(noteState, text)
}
