/*
 * Saves one task's done flag for a date after the caller's optimistic update; on any exception it
 * restores previous[key] (false if absent), calls the model's persistAlarm, shows a toast and
 * passes the error to handle.
 */
package top.garnodor.recovery.ui

import top.garnodor.recovery.data.RecoveryRepository

internal suspend fun toggleDone(
    pid: String,
    taskId: String,
    date: String,
    value: Boolean,
    model: RecoveryViewModel,
    key: String,
    previous: Map<String, Boolean>,
) {
    try {
        RecoveryRepository.setDone(pid, taskId, date, value)
    } catch (e: Exception) {
        // Roll back the optimistic change to the previous value
        model.state = model.state?.let { it.copy(done = it.done - key + (key to (previous[key] ?: false))) }
        model.persistAlarm()
        model.toast = "打卡保存失败"
        model.handle(e)
    }
}
