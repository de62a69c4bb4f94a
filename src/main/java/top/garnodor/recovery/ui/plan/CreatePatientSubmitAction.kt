/*
 * Validates the create-patient form when invoked. A blank name stores an error message through
 * setCreatePatientError, and nothing is submitted. Otherwise onSubmit gets the trimmed name and
 * the trimmed note, and a note of only spaces is sent as null.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class CreatePatientSubmitAction(
    private val onSubmit: (String, String?) -> Unit,
    private val nameState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val noteState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        when {
            createPatientName(nameState).isBlank() -> setCreatePatientError(errorState, "请填写病人姓名")
            else -> onSubmit(createPatientName(nameState).trim(), createPatientNote(noteState).trim().ifBlank { null })
        }
    }
}
