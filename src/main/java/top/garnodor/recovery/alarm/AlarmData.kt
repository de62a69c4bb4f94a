package top.garnodor.recovery.alarm

import top.garnodor.recovery.data.RecoverySettings
import top.garnodor.recovery.data.RecoveryTask
import top.garnodor.recovery.data.RecoveryType

/**
 * Snapshot of the recovery plan read by the alarm components.
 */
data class AlarmData(
    val patientId: String,
    val tasks: List<RecoveryTask> = emptyList(),
    val types: List<RecoveryType> = emptyList(),
    val settings: RecoverySettings = RecoverySettings(),
    val done: Map<String, Boolean> = emptyMap(),
)
