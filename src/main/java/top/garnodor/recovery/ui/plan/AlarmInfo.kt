/*
 * Holds a task, its date string and an hourly flag defaulting to false.
 */
package top.garnodor.recovery.ui.plan

import top.garnodor.recovery.data.RecoveryTask

data class AlarmInfo(
    val task: RecoveryTask,
    val date: String,
    val hourly: Boolean = false,
)
