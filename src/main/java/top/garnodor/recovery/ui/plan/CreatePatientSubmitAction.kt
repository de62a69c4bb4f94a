/*
 * Validates the create-patient form when invoked. A blank name stores an error message through
 * setCreatePatientError, and nothing is submitted. Otherwise onSubmit gets the trimmed name and
 * the trimmed note, and a note of only spaces is sent as null.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class CreatePatientSubmitAction(
    private val onSubmit: (String, String?) -> Unit,
    private var nameDelegate: MutableState<String>,
    private var errorDelegate: MutableState<String>,
    private var noteDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        when {
            createPatientName(nameDelegate).isBlank() -> setCreatePatientError(errorDelegate, "请填写病人姓名")
            else -> onSubmit(createPatientName(nameDelegate).trim(), createPatientNote(noteDelegate).trim().ifBlank { null })
        }
    }
}
