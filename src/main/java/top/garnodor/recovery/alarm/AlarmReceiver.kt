/*
 * Turns the alarm broadcast into a start of AlarmService, copying the reminder extras across, and
 * then reschedules every alarm.
 */
package top.garnodor.recovery.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import top.garnodor.recovery.update.NotificationHelper

/** Handles the alarm fire broadcast; starts the alarm foreground service. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored, and nothing is rescheduled.
        if (intent.action != "top.garnodor.recovery.ALARM_FIRE") return
        val svc = Intent(context, AlarmService::class.java).apply {
            action = "top.garnodor.recovery.ALARM_FIRE"
            putExtra("task_id", intent.getStringExtra("task_id"))
            putExtra("date", intent.getStringExtra("date"))
            // A missing hourly flag is forwarded as false.
            putExtra("hourly", intent.getBooleanExtra("hourly", false))
        }
        // If starting the service throws, a plain notification asks the user to open the app
        // instead, and rescheduling runs either way.
        try {
            ContextCompat.startForegroundService(context, svc)
        } catch (e: Exception) {
            // Fallback: a plain notification when the service can't be started.
            NotificationHelper.showAlarm(
                context, "康复护理提醒", "请打开 App 查看计划",
            )
        }
        // Reschedule all alarms
        AlarmScheduler.scheduleAll(context)
    }
}
