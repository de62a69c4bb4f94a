/*
 * Receives alarm action broadcasts, reads the chosen action plus task id, date and hourly flag
 * from the intent extras, and hands them to AlarmActions; a broadcast without the action extra is
 * ignored.
 */
package top.garnodor.recovery.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** 承接闹钟的「完成 / 稍后提醒 / 跳过」操作。 */
class AlarmActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getStringExtra(EXTRA_ACTION) ?: return
        val taskId = intent.getStringExtra(AlarmScheduler.EXTRA_TASK_ID)
        val date = intent.getStringExtra(AlarmScheduler.EXTRA_DATE)
        // A missing hourly extra reads as false, so such an alarm is handled as a task alarm.
        val hourly = intent.getBooleanExtra(AlarmScheduler.EXTRA_HOURLY, false)
        when (action) {
            ACTION_DONE -> AlarmActions.complete(context, taskId, date, hourly)
            ACTION_SNOOZE -> AlarmActions.snooze(context, taskId, date, hourly)
            // Any other action value matches no branch and does nothing.
            ACTION_SKIP -> AlarmActions.skip(context)
        }
    }

    companion object {
        const val EXTRA_ACTION = "alarm_action"
        const val ACTION_DONE = "done"
        const val ACTION_SNOOZE = "snooze"
        const val ACTION_SKIP = "skip"
    }
}
