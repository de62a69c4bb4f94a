/*
 * Each handler first silences the ringing alarm through AlarmService, then books the next one
 * through AlarmScheduler; complete also marks the task done locally and pushes that to the
 * repository on its own thread.
 */
package top.garnodor.recovery.alarm

import android.content.Context
import kotlinx.coroutines.runBlocking
import top.garnodor.recovery.data.RecoveryRepository

/** 闹钟动作的处置逻辑（停声 + 记录完成 + 重新排期）。 */
object AlarmActions {
    fun complete(context: Context, taskId: String?, date: String?, hourly: Boolean) {
        // Hourly alarms, or ones missing a task id or date, record nothing and only stop and
        // reschedule.
        if (!hourly && taskId != null && date != null) {
            val patientId = AlarmStore.load(context)?.patientId
            if (patientId != null) {
                // The local mark is written before scheduleAll runs, which never waits for the
                // sync thread.
                AlarmStore.markDone(context, date, taskId)
                Thread {
                    try {
                        runBlocking { RecoveryRepository.setDone(patientId, taskId, date, true) }
                    } catch (_: Exception) { /* 同步失败不影响本地排期 */ }
                }.start()
            }
        }
        stopAlarm(context)
        AlarmScheduler.scheduleAll(context)
    }

    fun snooze(context: Context, taskId: String?, date: String?, hourly: Boolean) {
        stopAlarm(context)
        AlarmScheduler.scheduleSnooze(context, taskId, date, hourly, 5)
    }

    fun skip(context: Context) {
        stopAlarm(context)
        AlarmScheduler.scheduleAll(context)
    }

    fun stopAlarm(context: Context) {
        AlarmService.stop(context)
    }
}
