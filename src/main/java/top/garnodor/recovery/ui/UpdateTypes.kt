/*
 * Builds a state transform that replaces only the type list.
 */
package top.garnodor.recovery.ui

import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.data.RecoveryType

internal fun updateTypes(types: List<RecoveryType>): (PatientState) -> PatientState = {
    it.copy(types = types)
}
