package top.garnodor.recovery

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import org.robolectric.shadows.ShadowLooper
import androidx.test.core.app.ActivityScenario
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import top.garnodor.recovery.data.ApiClient
import top.garnodor.recovery.data.AuthRepository
import top.garnodor.recovery.data.Patient
import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.data.RecoveryRepository
import top.garnodor.recovery.data.User
import top.garnodor.recovery.stub.BackendStub

fun launchApp(rule: ComposeTestRule): ActivityScenario<MainActivity> =
    ActivityScenario.launch(MainActivity::class.java).also { rule.mainClock.autoAdvance = false }

/** A new account with a new patient, and the app launched on its plan. */
fun ComposeTestRule.openPlan(): Patient = Backend.run { account(); patient() }.also { launchApp(this) }

/** A new patient's plan, opened on Monday. */
fun ComposeTestRule.openMonday(): Patient = openPlan().also {
    click("周一")
    waitText("晨起喝水")
}

/** One backend stand-in per test JVM, on a free port of this machine. */
object Backend {
    val stub: BackendStub by lazy {
        BackendStub(0).start().also { ApiClient.baseUrl = "http://127.0.0.1:${it.port}" }
    }

    fun email() = "u${UUID.randomUUID()}@test.cn"

    /** A new account, signed in (its session stored as the app stores it). */
    fun account(name: String? = null, mail: String = email()): User = runBlocking {
        stub
        AuthRepository.register(mail, "pw", name)
    }

    fun signIn(mail: String): User = runBlocking { AuthRepository.login(mail, "pw") }

    fun patient(name: String = "王伯"): Patient = runBlocking { RecoveryRepository.createPatient(name, null) }
}

/**
 * Runs the main looper and the Compose clock by hand until [done]: the app's progress indicators
 * animate while a request runs, which an automatic clock would wait on for ever.
 */
fun ComposeTestRule.pumpUntil(timeoutMillis: Long = 10_000, done: () -> Boolean) {
    mainClock.autoAdvance = false
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        ShadowLooper.idleMainLooper()
        Snapshot.sendApplyNotifications()
        mainClock.advanceTimeBy(32)
        if (done()) return
        if (System.currentTimeMillis() > end) {
            throw AssertionError("timed out; screen:\n" + onRoot(useUnmergedTree = true).printToString())
        }
        Thread.sleep(5)
    }
}

/** Waits out the save debounce until the stand-in's plan for [patient] satisfies [check]. */
fun ComposeTestRule.server(patient: Patient, check: (PatientState) -> Boolean) = pumpUntil {
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    check(runBlocking { RecoveryRepository.state(patient.id) })
}

fun ComposeTestRule.has(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.waitText(text: String) = pumpUntil { has(text) }

fun ComposeTestRule.settle() = repeat(5) {
    ShadowLooper.idleMainLooper()
    mainClock.advanceTimeBy(32)
}

fun ComposeTestRule.click(text: String) {
    waitText(text)
    // The newest dialog's button is the last match.
    onAllNodes(hasText(text) and hasClickAction()).onLast().apply {
        // Below the fold (a dialog's bottom buttons): its click action, as a screen reader runs it.
        if (runCatching { assertIsDisplayed() }.isFailure) performSemanticsAction(SemanticsActions.OnClick) else performClick()
    }
    settle()
}

fun ComposeTestRule.type(label: String, text: String) {
    waitText(label)
    onNode(hasText(label) and hasSetTextAction()).performTextInput(text)
    settle()
}
