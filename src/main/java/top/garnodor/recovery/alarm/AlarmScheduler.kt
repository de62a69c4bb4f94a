/*
 * Turns the stored AlarmData into pending broadcast alarms for AlarmReceiver: one per dated,
 * non-prep task, plus an optional top-of-hour alarm. Each alarm carries ACTION_FIRE, the task id,
 * the date key and an hourly flag. scheduleAll reads AlarmStore and cancels every request code
 * saved by the previous run. It then computes each task's next trigger with nextTrigger and saves
 * the new set of codes, so that the next run or cancelAll can undo them. Tasks use rcOf as request
 * code and the hourly alarm uses HOURLY_RC, so re-arming the same reminder replaces its earlier
 * PendingIntent instead of adding another.
 */
package top.garnodor.recovery.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.Calendar
import top.garnodor.recovery.MainActivity
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryTask

/**
 * AlarmScheduler —— 把「下一次每个提醒」排程为精确的 AlarmClock / 闹钟通道闹钟。
 *
 * requestId 唯一规则：任务用 task.id.hashCode() 的【正】非零散列作 requestCode；
 * 整点用独立常量 [HOURLY_RC]。
 *
 * 排程会替换上一次排程的所有闹钟（[AlarmStore.loadScheduledIds]）。setAlarmClock
 * 外包 SecurityException 以降级到 setAndAllowWhileIdle。PendingIntent 带 FLAG_IMMUTABLE。
 */
object AlarmScheduler {

    /**
     * Fixed request code shared by the hourly alarm and the hourly snooze; rcOf folds a task hash
     * equal to it to 1, so no task uses this code.
     */
    private const val HOURLY_RC = Int.MAX_VALUE - 255

    /**
     * cancelRc rebuilds an intent with the same action and receiver to find the PendingIntent
     * again, because intent matching ignores extras.
     */
    const val ACTION_FIRE = "top.garnodor.recovery.ALARM_FIRE"
    const val EXTRA_TASK_ID = "task_id"
    const val EXTRA_DATE = "date"
    const val EXTRA_HOURLY = "hourly"

    /** task.id → 正、非零且不与 [HOURLY_RC] 冲突的 requestCode。 */
    fun rcOf(taskId: String): Int {
        // Masking the sign bit keeps the code non-negative, e.g. a hash of -5 becomes 2147483643;
        // a result of 0 or HOURLY_RC is then replaced by 1.
        val h = taskId.hashCode() and 0x7fffffff
        return if (h == 0 || h == HOURLY_RC) 1 else h
    }

    /** 取消上一次排程，然后为下一次每个【非筹备 / 有日期】任务排新闹钟。 */
    fun scheduleAll(context: Context) {
        val data = AlarmStore.load(context)
        val am = context.getSystemService(AlarmManager::class.java)
        // 取消上一次的闹钟（本地追踪 ID）
        for (rc in AlarmStore.loadScheduledIds(context)) cancelRc(context, am!!, rc)
        // Holds only the codes armed in this run; it is saved even when data is null, which leaves
        // an empty tracked set after the old alarms are cancelled.
        val newIds = mutableSetOf<Int>()
        if (data != null) {
            val now = Calendar.getInstance()
            // A null isPrep counts as not prep; tasks with no weekdays are never armed.
            for (task in data.tasks.filter { it.isPrep != true && it.days.isNotEmpty() }) {
                // A task with no qualifying occurrence in the 15-day window gets no alarm, and its
                // code is not tracked.
                val ft = nextTrigger(data, task, now) ?: continue
                val rc = rcOf(task.id)
                setAlarm(context, am!!, rc, ft.first, task.id, ft.second, hourly = false)
                newIds += rc
            }
            // The hourly alarm does not depend on any task and is aimed at the next top of the
            // hour.
            if (data.settings.hourly) {
                setAlarm(context, am!!, HOURLY_RC, nextHourly(now), null, null, hourly = true)
                newIds += HOURLY_RC
            }
        }
        AlarmStore.saveScheduledIds(context, newIds)
    }

    /** 取消全部 + 清空追踪 ID。 */
    fun cancelAll(context: Context) {
        val am = context.getSystemService(AlarmManager::class.java)
        for (rc in AlarmStore.loadScheduledIds(context)) cancelRc(context, am!!, rc)
        // Once emptied, a later scheduleAll has nothing left from this run to cancel.
        AlarmStore.saveScheduledIds(context, emptySet())
    }

    /** 稍后 N 分钟（默认 5），即重新注册一次性闹钟。 */
    fun scheduleSnooze(
        context: Context, taskId: String?, date: String?,
        hourly: Boolean, minute: Int = 5,
    ) {
        val am = context.getSystemService(AlarmManager::class.java)
        // The default 5 minutes gives 300000 ms after the current wall-clock time.
        val trigger = System.currentTimeMillis() + minute * 60_000L
        // A null taskId is treated as hourly and reuses HOURLY_RC; a task snooze reuses
        // rcOf(taskId), so in both cases the snooze replaces that code's pending alarm.
        if (hourly || taskId == null) setAlarm(context, am!!, HOURLY_RC, trigger, null, null, true)
        else setAlarm(context, am!!, rcOf(taskId), trigger, taskId, date, false)
    }

    private fun cancelRc(context: Context, am: AlarmManager, rc: Int) {
        val intent = Intent(context, AlarmReceiver::class.java).setAction(ACTION_FIRE)
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a stale id is
        // skipped instead of creating one just to cancel it.
        val pi = PendingIntent.getBroadcast(
            context, rc, intent, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) ?: return
        am.cancel(pi)
        // Cancelling the PendingIntent as well means a later FLAG_NO_CREATE lookup no longer finds
        // it.
        pi.cancel()
    }

    /** 设置一次闹钟；无精确闹钟权限或抛 SecurityException 时降级为非精确闹钟。 */
    private fun setAlarm(
        context: Context, am: AlarmManager, rc: Int, triggerAt: Long,
        taskId: String?, date: String?, hourly: Boolean,
    ) {
        val fire = Intent(context, AlarmReceiver::class.java).apply {
            action = ACTION_FIRE
            putExtra(EXTRA_TASK_ID, taskId)
            putExtra(EXTRA_DATE, date)
            putExtra(EXTRA_HOURLY, hourly)
        }
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
        // code, so the receiver gets this call's task id, date and hourly flag.
        val pi = PendingIntent.getBroadcast(
            context, rc, fire, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val show = PendingIntent.getActivity(
            context, rc, Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Before Android 12 (S) no runtime check applies; from S on, canScheduleExactAlarms
        // decides between the two paths.
        val exactOk = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()
        try {
            if (exactOk) {
                // setAlarmClock = 系统级精确闹钟，点击系统闹钟图标时打开 MainActivity。
                am.setAlarmClock(AlarmManager.AlarmClockInfo(triggerAt, show), pi)
            } else {
                // 精确闹钟不可用 —— 降级为允许空闲时触发的非精确闹钟。
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            }
        } catch (_: SecurityException) {
            // Reached when setAlarmClock is refused despite the check; the inexact alarm still
            // delivers the same PendingIntent.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
        }
    }

    /** 该任务在今天起 15 天内下一次的【提前提醒时间】与日期键，跳过未排日、已完成或已过去的。 */
    fun nextTrigger(data: AlarmData, task: RecoveryTask, from: Calendar): Pair<Long, String>? {
        val lead = data.settings.lead
        // Scans today plus the next 14 days and returns the first weekday-matching, not-done
        // occurrence that is still ahead.
        for (offset in 0..14) {
            // Each day clones from, so the caller's Calendar is never modified.
            val day = (from.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, offset) }
            // task.days uses 1=Monday … 7=Sunday, the numbering weekDay produces.
            if (weekDay(day) !in task.days) continue
            val date = RecoveryDefaults.dateKey(day)
            // Done keys have the form dateKey + "_" + task id, the same form AlarmStore.markDone
            // writes.
            if (data.done["${date}_${task.id}"] == true) continue
            val cand = (day.clone() as Calendar)
            val parts = task.time.split(":")
            cand.set(Calendar.HOUR_OF_DAY, parts[0].toIntOrNull() ?: 0)
            // Subtracting lead can make the minute negative; the lenient Calendar rolls it back,
            // e.g. 08:05 with lead 10 sets minute -5, which gives 07:55.
            cand.set(Calendar.MINUTE, (parts.getOrNull(1)?.toIntOrNull() ?: 0) - lead)
            cand.set(Calendar.SECOND, 0)
            cand.set(Calendar.MILLISECOND, 0)
            // An occurrence at most 3 s ahead counts as past, so scheduling at firing time moves
            // on to a later occurrence.
            if (cand.timeInMillis > from.timeInMillis + 3000) return cand.timeInMillis to date
        }
        return null
    }

    /** 下一个整点时刻。 */
    private fun nextHourly(from: Calendar): Long {
        val cand = (from.clone() as Calendar).apply {
            set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            // Truncating to the hour and then adding one gives the next top of the hour, e.g.
            // 14:00:00 and 14:37 both give 15:00.
            add(Calendar.HOUR_OF_DAY, 1)
        }
        return cand.timeInMillis
    }

    /** Calendar → 1=周一 … 7=周日。 */
    private fun weekDay(cal: Calendar): Int =
        when (cal.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> 1; Calendar.TUESDAY -> 2; Calendar.WEDNESDAY -> 3
            Calendar.THURSDAY -> 4; Calendar.FRIDAY -> 5; Calendar.SATURDAY -> 6
            Calendar.SUNDAY -> 7; else -> cal.get(Calendar.DAY_OF_WEEK)
        }
}
