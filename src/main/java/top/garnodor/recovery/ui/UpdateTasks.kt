/*
 * Builds a state transform that replaces only the task list.
 */
package top.garnodor.recovery.ui

import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.data.RecoveryTask

internal fun updateTasks(tasks: List<RecoveryTask>): (PatientState) -> PatientState = {
    it.copy(tasks = tasks)
}
