/*
 * Robolectric tests for the alarm side: arming alarms from a loaded plan, firing one into a
 * foreground notification, and the alarm screen. Scheduled alarms are read back from the shadow
 * AlarmManager and told apart by the extras of the Intent inside each PendingIntent. Tests that
 * fire an alarm or open the alarm screen without launching the app first seed AlarmStore through
 * stored(). Each completion is checked twice: in AlarmStore at once, then on the server by
 * polling, because the upload arrives later.
 */
package top.garnodor.recovery.alarm

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowLooper
import top.garnodor.recovery.Backend
import top.garnodor.recovery.click
import top.garnodor.recovery.data.Patient
import top.garnodor.recovery.data.RecoveryRepository
import top.garnodor.recovery.data.RecoverySettings
import top.garnodor.recovery.launchApp
import top.garnodor.recovery.pumpUntil
import top.garnodor.recovery.waitText

@RunWith(AndroidJUnit4::class)
class AlarmTest {
    /**
     * The rule launches no activity; each test starts the app or an AlarmActivity itself, and the
     * rule then drives whatever Compose content is showing.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Done entries are keyed "<date>_<taskId>", so this value serves both as the alarm's date
     * extra and in the keys checked below.
     */
    private val date = "2026-12-21"

    /**
     * Only alarms still scheduled are listed, so an empty list after sign-out means every alarm
     * was cancelled.
     */
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private fun intentOf(a: ScheduledAlarm) = shadowOf(a.operation).savedIntent
    /**
     * Fetches the server state on each call; a missing key gives null, which counts as not done,
     * so this can be polled with pumpUntil.
     */
    private fun serverDone(p: Patient, id: String) = runBlocking { RecoveryRepository.state(p.id) }.done["${date}_$id"] == true

    /** A new patient whose plan the alarm side has stored, as the app stores it after a load. */
    private fun stored(settings: RecoverySettings = RecoverySettings()): Patient {
        Backend.account()
        val p = Backend.patient()
        // Taking tasks, types and done from the server keeps the stored copy identical to the plan
        // the server holds.
        val st = runBlocking { RecoveryRepository.state(p.id) }
        AlarmStore.save(app, AlarmData(p.id, st.tasks, st.types, settings, st.done))
        return p
    }

    @Test fun loadArmsEachTaskLessLeadAndSignOutCancelsAll() {
        Backend.account()
        val p = Backend.patient()
        runBlocking {
            val st = RecoveryRepository.state(p.id)
            // Saved before launch so the app's first load already sees a 10-minute lead and hourly
            // reminders switched on.
            RecoveryRepository.save(p.id, st.tasks, st.types, st.settings.copy(lead = 10, hourly = true))
        }
        launchApp(rule)
        // Arming follows the app's asynchronous load, so the test pumps until both a w1 alarm and
        // an hourly alarm exist.
        rule.pumpUntil {
            alarms().any { intentOf(it).getStringExtra("task_id") == "w1" } &&
                alarms().any { intentOf(it).getBooleanExtra("hourly", false) }
        }
        val w1 = Calendar.getInstance().apply {
            timeInMillis = alarms().first { intentOf(it).getStringExtra("task_id") == "w1" }.triggerAtTime
        }
        // w1 sits at 06:30 in the default plan, as TodayTest's records show, and 06:30 less the
        // 10-minute lead gives 06:20.
        assertEquals(6 to 20, w1.get(Calendar.HOUR_OF_DAY) to w1.get(Calendar.MINUTE))
        rule.click("设置")
        rule.click("退出")
        rule.pumpUntil { alarms().isEmpty() }
    }

    @Test fun firedAlarmRingsAndItsNotificationActionsWork() {
        val p = stored()
        // An explicit broadcast carrying the same action and extras an armed alarm would deliver.
        app.sendBroadcast(
            Intent(AlarmScheduler.ACTION_FIRE).setClass(app, AlarmReceiver::class.java)
                .putExtra("task_id", "w1").putExtra("date", date),
        )
        ShadowLooper.idleMainLooper()
        // The receiver is expected to hand off to AlarmService; Robolectric only records a service
        // start, so the next line builds the service from the recorded Intent and runs its create
        // and start-command steps.
        val started = shadowOf(app).nextStartedService
        assertEquals(AlarmService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(AlarmService::class.java, started).create().startCommand(0, 1).get()
        val n = shadowOf(service).lastForegroundNotification
        assertEquals("该做晨起喝水了", n.extras.getString(Notification.EXTRA_TITLE))
        // The action order is fixed: index 0 snoozes and index 2 completes, as used below.
        assertEquals(listOf("稍后5分钟", "跳过", "完成"), n.actions.map { it.title.toString() })

        n.actions[0].actionIntent.send()
        ShadowLooper.idleMainLooper()
        val snooze = alarms().single { intentOf(it).getStringExtra("task_id") == "w1" }
        // Five minutes is 300,000 ms; the lower bound leaves 10 s for the time spent between
        // scheduling and this check.
        assertTrue(snooze.triggerAtTime - System.currentTimeMillis() in 290_000..300_000)

        n.actions[2].actionIntent.send()
        ShadowLooper.idleMainLooper()
        // The local store is already updated once the looper is idle; the server copy is awaited
        // on the next line.
        assertEquals(true, AlarmStore.load(app)!!.done["${date}_w1"])
        rule.pumpUntil { serverDone(p, "w1") }
    }

    @Test fun alarmScreenShowsTheTaskAndDoneChecksItIn() {
        val p = stored()
        ActivityScenario.launch<AlarmActivity>(
            Intent(app, AlarmActivity::class.java).putExtra("task_id", "r2").putExtra("date", date),
        )
        rule.waitText("针灸")
        rule.waitText("二楼西1号屋")
        rule.click("完成")
        // Asserted without waiting, so the local record must be written by the time the click
        // returns.
        assertEquals(true, AlarmStore.load(app)!!.done["${date}_r2"])
        rule.pumpUntil { serverDone(p, "r2") }
    }

    @Test fun hourlyScreenShowsItsTextAndLaterArmsFiveMinutesOn() {
        // The alarm screen shows the hourly text from the stored settings, so it is seeded here
        // and not on the server.
        stored(RecoverySettings(hourly = true, hourlyText = "该喝温水了"))
        ActivityScenario.launch<AlarmActivity>(Intent(app, AlarmActivity::class.java).putExtra("hourly", true))
        rule.waitText("该喝温水了")
        rule.waitText("喝水 · 整点提醒")
        rule.click("稍后5分钟")
        val later = alarms().single { intentOf(it).getBooleanExtra("hourly", false) }
        assertTrue(later.triggerAtTime - System.currentTimeMillis() in 290_000..300_000)
    }
}
