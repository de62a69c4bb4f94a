/*
 * Shows a reminder full screen over the lock screen and decides what to show from the launch
 * intent. Hourly reminders get a built-in water task stamped with the current time, while others
 * look up the stored task by id in the AlarmStore snapshot. Each exit, Back included, runs one
 * AlarmActions call before finishAndRemoveTask closes the screen.
 */
package top.garnodor.recovery.alarm

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import java.util.Calendar
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryTask
import top.garnodor.recovery.ui.theme.RecoveryCareTheme

/**
 * Full-screen alarm shown when a reminder fires.
 * Actions: done / snooze / skip.
 */
class AlarmActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 27 and later set lock-screen and wake behaviour through activity calls, while older
        // releases need the deprecated window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            )
        }
        // Applies on every release, keeping the display lit while the reminder is up.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val isHourly = intent.getBooleanExtra(AlarmScheduler.EXTRA_HOURLY, false)
        // Both may be null, and they pass unchanged to AlarmActions.
        val taskId = intent.getStringExtra(AlarmScheduler.EXTRA_TASK_ID)
        val date = intent.getStringExtra(AlarmScheduler.EXTRA_DATE)
        val data = AlarmStore.load(this)

        val task = if (isHourly) {
            val voice = data?.settings?.hourlyText?.ifBlank { null } ?: "该喝水了"
            val now = Calendar.getInstance()
            // Uses the current time, not the scheduled one, so 9:05 becomes "09:05".
            val stamp = String.format(
                "%02d:%02d",
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
            )
            RecoveryTask(
                id = "hourly",
                type = "water",
                time = stamp,
                title = voice,
                action = voice,
            )
        } else {
            // Null when no snapshot loaded or no task has this id, and the screen then gets a null
            // task.
            data?.tasks?.find { it.id == taskId }
        }
        // Fall back to the built-in types when the stored ones don't resolve
        val type = run {
            // A task whose type isn't found in the stored list, or no task at all (treated as
            // "water"), resolves in the built-in TYPES instead.
            val list = data?.types
            (if (list != null) RecoveryDefaults.typeOf(list, task?.type ?: "water") else null)
                ?: RecoveryDefaults.typeOf(RecoveryDefaults.TYPES, task?.type ?: "water")
        }

        setContent {
            RecoveryCareTheme {
                AlarmFullScreen(
                    task = task,
                    type = type,
                    isHourly = isHourly,
                    onDone = {
                        AlarmActions.complete(this@AlarmActivity, taskId, date, isHourly)
                        finishAndRemoveTask()
                    },
                    onLater = {
                        AlarmActions.snooze(this@AlarmActivity, taskId, date, isHourly)
                        finishAndRemoveTask()
                    },
                    onSkip = {
                        AlarmActions.skip(this@AlarmActivity)
                        finishAndRemoveTask()
                    },
                )
            }
        }
    }

    /**
     * Back counts as skipping, the same as the skip button.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // back = skip this dose
        AlarmActions.skip(this)
        finishAndRemoveTask()
    }
}
