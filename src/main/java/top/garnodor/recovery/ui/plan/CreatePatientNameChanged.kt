/*
 * Forwards each edit of the patient-name field to setCreatePatientName, together with the held
 * state.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class CreatePatientNameChanged(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) = setCreatePatientName(nameState, text)
}
