/*
 * Builds a state transform that replaces only the settings, keeping every other field.
 */
package top.garnodor.recovery.ui

import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.data.RecoverySettings

internal fun updateSettings(settings: RecoverySettings): (PatientState) -> PatientState = {
    it.copy(settings = settings)
}
