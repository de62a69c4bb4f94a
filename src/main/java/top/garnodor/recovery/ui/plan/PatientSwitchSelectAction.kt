/*
 * Selects a patient on tap by passing only that patient's id to onSelect.
 */
package top.garnodor.recovery.ui.plan

import top.garnodor.recovery.data.Patient

internal class PatientSwitchSelectAction(
    val onSelect: (String) -> Unit,
    val patient: Patient,
) : () -> Unit {
    override fun invoke() {
        onSelect(patient.id)
    }
}
