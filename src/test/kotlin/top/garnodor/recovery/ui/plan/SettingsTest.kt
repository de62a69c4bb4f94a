/*
 * UI tests for the plan settings screen: toggles and lead time reaching the server, the spoken
 * preview, an edit made while a background poll is pending, reset to defaults, and the update
 * check. Each test opens a plan with openPlan, keeps the returned patient for the server() helper,
 * and checks saved values through that helper rather than on screen.
 */
package top.garnodor.recovery.ui.plan

import android.app.Application
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import top.garnodor.recovery.Backend
import top.garnodor.recovery.click
import top.garnodor.recovery.data.ApiClient
import top.garnodor.recovery.data.AppVersion
import top.garnodor.recovery.data.Patient
import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.openPlan
import top.garnodor.recovery.pumpUntil
import top.garnodor.recovery.server
import top.garnodor.recovery.settle
import top.garnodor.recovery.waitText

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Set by openSettings, which must run before server() is used.
     */
    private lateinit var patient: Patient

    private fun openSettings() {
        patient = rule.openPlan()
        rule.click("设置")
    }

    private fun server(check: (PatientState) -> Boolean) = rule.server(patient, check)

    @Test fun changesReachServerAndTryOutSpeaks() {
        openSettings()
        rule.waitText("整点提醒")
        // Toggles are found by position, so reordering them on screen changes which one index 2
        // hits.
        rule.onAllNodes(isToggleable())[2].performClick() // 语音播报, 响铃与震动, 整点提醒
        rule.settle()
        rule.click("＋")
        server { it.settings.hourly && it.settings.lead == 5 }
        rule.waitText("整点提醒内容")
        // Robolectric's TextToSpeech shadow records the last text spoken, which lets the test
        // check what the preview said.
        rule.click("试听")
        assertEquals("该做针灸了", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test fun editMadeWhilePollIsInFlightIsSaved() {
        openSettings()
        rule.waitText("整点提醒")
        // BackendStub serves each request inside synchronized(this). While this lock is held, the
        // poll's request cannot be answered, so the edit is made with that fetch still pending.
        // The edit must still reach the server once the lock is released.
        synchronized(Backend.stub) {
            ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS) // the poll's fetch waits on the stand-in
            rule.click("＋")
        }
        // Real time passes so the held request can finish after the lock is released, before the
        // test settles.
        Thread.sleep(1_000)
        rule.settle()
        server { it.settings.lead == 5 }
    }

    @Test fun resetAsksFirstThenRestoresDefaults() {
        openSettings()
        rule.click("＋")
        server { it.settings.lead == 5 }
        rule.click("恢复默认计划与设置")
        // Cancelling the confirmation must change nothing; only the second attempt restores the
        // defaults.
        rule.click("取消")
        rule.click("恢复默认计划与设置")
        rule.click("恢复")
        server { it.settings == RecoveryDefaults.SETTINGS && it.tasks == RecoveryDefaults.TASKS }
    }

    @Test fun updateCheckNewerSameAndUnreachable() {
        openSettings()
        // Version code 2 must be offered as an update, while code 1 below must be reported as
        // current.
        Backend.stub.latest = AppVersion(2, "1.1.0", "http://127.0.0.1/new.apk", "修复提醒")
        rule.click("检查更新")
        rule.waitText("发现新版本 v1.1.0")
        rule.click("立即更新")
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The update button opens the APK URL as an activity intent, which Robolectric records as
        // the next started activity.
        assertEquals("http://127.0.0.1/new.apk", shadowOf(app).nextStartedActivity.dataString)
        Backend.stub.latest = AppVersion(1, "1.0.0", "http://127.0.0.1/new.apk")
        rule.click("检查更新")
        rule.waitText("已是最新版本 v1.0.0")
        val url = ApiClient.baseUrl
        // Port 1 is expected to refuse the connection, and finally puts the real base URL back for
        // later tests.
        ApiClient.baseUrl = "http://127.0.0.1:1"
        try {
            rule.click("检查更新")
            rule.waitText("检查更新失败，请检查网络")
        } finally {
            ApiClient.baseUrl = url
        }
    }
}
