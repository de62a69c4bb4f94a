/*
 * UI tests for a plan's day view: the default tasks on a weekday and on Sunday, checking a task
 * off, rollback when the server refuses, another member's check-in picked up by the next poll, and
 * the alarm preview with snooze. Expected done keys are built from monday, the date key at index 0
 * of weekDates(now()).
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import top.garnodor.recovery.click
import top.garnodor.recovery.data.Patient
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryRepository
import top.garnodor.recovery.has
import top.garnodor.recovery.openMonday
import top.garnodor.recovery.pumpUntil
import top.garnodor.recovery.settle
import top.garnodor.recovery.waitText

@RunWith(AndroidJUnit4::class)
class TodayTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Done keys have the form date + "_" + task key, so task w1 on this date is "${monday}_w1".
     */
    private val monday = RecoveryDefaults.dateKey(RecoveryDefaults.weekDates(RecoveryDefaults.now())[0])

    private fun done(p: Patient) = runBlocking { RecoveryRepository.state(p.id) }.done

    private fun clickFirst(description: String) {
        rule.onAllNodesWithContentDescription(description).onFirst().performClick()
        // settle lets the click's effects finish before the next step.
        rule.settle()
    }

    @Test fun weekdayAndSundayShowDefaultPlan() {
        rule.openMonday()
        rule.waitText("上午 06:30")
        rule.waitText("二楼西1号屋")
        rule.click("周日")
        rule.waitText("晨起喝水")
        assertFalse(rule.has("今天没有安排"))
    }

    @Test fun checkInReachesServerAndShowsInRecords() {
        val p = rule.openMonday()
        clickFirst("标记完成")
        rule.pumpUntil { done(p)["${monday}_w1"] == true }
        rule.click("执行记录")
        // One of the day's 21 tasks counts as done.
        rule.waitText("$monday · 已完成 1/21")
        rule.waitText("✓ 06:30 晨起喝水")
    }

    @Test fun failedCheckInRollsBack() {
        val p = rule.openMonday()
        // The plan is deleted behind the app's back, so the check-in fails with the not-found
        // message and the mark must revert.
        runBlocking { RecoveryRepository.deletePatient(p.id) }
        clickFirst("标记完成")
        rule.waitText("病人计划不存在")
        rule.pumpUntil { rule.onAllNodesWithContentDescription("标记未完成").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun anotherMembersCheckInAppearsAfterPoll() {
        val p = rule.openMonday()
        runBlocking { RecoveryRepository.setDone(p.id, "w1", monday, true) }
        rule.settle()
        // A change made outside the UI must not show before a poll has run.
        assertFalse(rule.onAllNodesWithContentDescription("标记未完成").fetchSemanticsNodes().isNotEmpty())
        // Advancing the main looper 21 seconds lets the next poll run, which brings in the other
        // member's check-in.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS)
        rule.pumpUntil { rule.onAllNodesWithContentDescription("标记未完成").fetchSemanticsNodes().size == 1 }
    }

    @Test fun alarmPreviewSnoozesThenCompletes() {
        val p = rule.openMonday()
        clickFirst("提醒")
        rule.waitText("喝水 · 到点提醒")
        rule.click("推迟")
        assertFalse(rule.has("到点提醒"))
        // 300,000 ms is five minutes on the Compose clock, after which the snoozed alarm shows
        // again.
        rule.mainClock.advanceTimeBy(300_000)
        rule.waitText("喝水 · 到点提醒")
        rule.click("完成")
        // Completing from the alarm records the same done key as the check button.
        rule.pumpUntil { done(p)["${monday}_w1"] == true }
        assertEquals(1, rule.onAllNodesWithContentDescription("标记未完成").fetchSemanticsNodes().size)
    }
}
