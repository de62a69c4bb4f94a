/*
 * Launches the whole app through the Compose test rule and checks which screen the session leads
 * to: the sign-in form, the empty-plan screen or a patient's plan. Accounts and patients are
 * prepared with the Backend helpers before launch. Besides the text on screen, the tests also read
 * SessionStore and AuthRepository directly.
 */
package top.garnodor.recovery.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import top.garnodor.recovery.Backend
import top.garnodor.recovery.click
import top.garnodor.recovery.launchApp
import top.garnodor.recovery.type
import top.garnodor.recovery.pumpUntil
import top.garnodor.recovery.data.AuthRepository
import top.garnodor.recovery.data.SessionStore
import top.garnodor.recovery.waitText
import kotlinx.coroutines.runBlocking

@RunWith(AndroidJUnit4::class)
class AppRootTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Fills only the email and password fields, which the login and register forms share, and
     * presses nothing.
     */
    private fun signIn(mail: String, password: String) {
        rule.type("邮箱", mail)
        rule.type("密码", password)
    }

    /**
     * pumpUntil keeps the test from going on before SessionStore has cleared userId; seeing the
     * sign-in screen alone does not prove that.
     */
    private fun signOut() {
        rule.click("退出")
        rule.waitText("没有账号？去注册")
        rule.pumpUntil { SessionStore.userId == null }
    }

    @Test fun registerLandsOnPlanScreen() {
        // Touched only so its initialisation runs. No account is prepared, so the app opens on the
        // sign-in form.
        Backend.stub
        launchApp(rule)
        rule.click("没有账号？去注册")
        signIn(Backend.email(), "pw")
        rule.type("称呼（可不填）", "小李")
        rule.click("注册")
        rule.waitText("还没有病人计划")
        assertEquals("小李", runBlocking { AuthRepository.me() }?.name)
    }

    @Test fun emptyFieldsSendNothingAndWrongPasswordShowsServerMessage() {
        val mail = Backend.email()
        Backend.account(mail = mail)
        // Logged out before launch, so the app starts on the sign-in form with no session.
        runBlocking { AuthRepository.logout() }
        launchApp(rule)
        // Pressing login with both fields empty must show a local prompt and create no session.
        rule.click("登录")
        rule.waitText("请填写邮箱和密码")
        assertNull(SessionStore.userId)
        signIn(mail, "wrong")
        rule.click("登录")
        rule.waitText("邮箱或密码错误")
        assertNull(SessionStore.userId)
    }

    @Test fun staysSignedInAcrossRestartUntilSignOut() {
        val mail = Backend.email()
        Backend.account(mail = mail)
        Backend.patient("王伯")
        // The first launch is closed at once. The second launch must show the patient, which
        // proves the session survived the restart.
        launchApp(rule).close()
        var app = launchApp(rule)
        rule.waitText("王伯")
        rule.click("设置")
        signOut()
        app.close()
        app = launchApp(rule)
        rule.waitText("没有账号？去注册")
        signIn(mail, "pw")
        rule.click("登录")
        rule.waitText("王伯")
    }

    @Test fun accountWithoutPatientSignsOutFromEmptyScreen() {
        Backend.account()
        launchApp(rule)
        rule.waitText("还没有病人计划")
        signOut()
    }

    @Test fun expiredSessionReturnsToSignIn() {
        Backend.account()
        // The server holds no session for this cookie, so the app must fall back to sign-in and
        // clear userId.
        SessionStore.cookie = "sid=expired"
        launchApp(rule)
        rule.waitText("没有账号？去注册")
        rule.pumpUntil { SessionStore.userId == null }
    }
}
