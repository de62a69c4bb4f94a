/*
 * A state transform that restores tasks, types and settings from RecoveryDefaults and clears every
 * done mark, keeping other fields unchanged.
 */
package top.garnodor.recovery.ui

import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.data.RecoveryDefaults

internal val resetDefaults: (PatientState) -> PatientState = {
    it.copy(
        tasks = RecoveryDefaults.TASKS,
        types = RecoveryDefaults.TYPES,
        settings = RecoveryDefaults.SETTINGS,
        done = emptyMap(),
    )
}
