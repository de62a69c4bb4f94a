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
        if (intent.action != AlarmScheduler.ACTION_FIRE) return
        val svc = Intent(context, AlarmService::class.java).apply {
            action = AlarmScheduler.ACTION_FIRE
            putExtra(AlarmScheduler.EXTRA_TASK_ID, intent.getStringExtra(AlarmScheduler.EXTRA_TASK_ID))
            putExtra(AlarmScheduler.EXTRA_DATE, intent.getStringExtra(AlarmScheduler.EXTRA_DATE))
            // A missing hourly flag is forwarded as false.
            putExtra(AlarmScheduler.EXTRA_HOURLY, intent.getBooleanExtra(AlarmScheduler.EXTRA_HOURLY, false))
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
