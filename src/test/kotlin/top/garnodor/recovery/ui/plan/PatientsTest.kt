/*
 * UI tests for creating, joining, switching and administering shared patient plans. Data is seeded
 * with the Backend helpers, the app is driven through on-screen labels, and results are checked
 * against server state read through RecoveryRepository inside runBlocking. Sharing scenarios use
 * two accounts, and the account set up or signed in last is the one the app runs as. So the order
 * of Backend.account, Backend.signIn and launchApp decides whose view is tested.
 */
package top.garnodor.recovery.ui.plan

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import top.garnodor.recovery.Backend
import top.garnodor.recovery.click
import top.garnodor.recovery.data.Patient
import top.garnodor.recovery.data.RecoveryRepository
import top.garnodor.recovery.data.SessionStore
import top.garnodor.recovery.launchApp
import top.garnodor.recovery.pumpUntil
import top.garnodor.recovery.server
import top.garnodor.recovery.type
import top.garnodor.recovery.waitText

@RunWith(AndroidJUnit4::class)
class PatientsTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Both helpers block on the repository, so assertions see server state rather than what the
     * screen shows.
     */
    private fun patients() = runBlocking { RecoveryRepository.listPatients() }
    private fun state(id: String) = runBlocking { RecoveryRepository.state(id) }

    /** 家属A's patient 王伯, joined by 家属B, who stays signed in; gives A's email and the patient. */
    private fun sharedPatient(): Pair<String, Patient> {
        val ownerMail = Backend.email()
        Backend.account("家属A", ownerMail)
        val p = Backend.patient("王伯")
        // The code is read while A is still current, since fetching state needs membership. B,
        // created next, then joins with it.
        val code = state(p.id).patient.bindCode!!
        // Creating B's account makes B the current session, and callers keep it when they launch
        // the app.
        Backend.account("家属B")
        runBlocking { RecoveryRepository.join(code) }
        return ownerMail to p
    }

    @Test fun createNeedsAName() {
        Backend.account()
        launchApp(rule)
        rule.click("新建病人计划")
        // Creating with an empty name must be refused on screen and must create nothing on the
        // server.
        rule.click("创建")
        rule.waitText("请填写病人姓名")
        assertTrue(patients().isEmpty())
        rule.type("病人姓名", "王伯")
        rule.click("创建")
        rule.waitText("已创建，默认康复计划已生成")
        // A fresh plan has its creator as its only manager.
        rule.waitText("1 人管理")
        assertEquals(listOf("王伯"), patients().map { it.name })
    }

    @Test fun secondAccountJoinsByCodeThenAgain() {
        Backend.account("家属A")
        val code = state(Backend.patient("王伯").id).patient.bindCode!!
        Backend.account("家属B")
        launchApp(rule)
        rule.click("加入病人计划")
        rule.click("加入")
        rule.waitText("请输入绑定码")
        // An unknown code shows the server's error. The dialog is then cancelled and opened again
        // for the valid code.
        rule.type("绑定码", "zzzzzz")
        rule.click("加入")
        rule.waitText("绑定码无效")
        rule.click("取消")
        rule.click("加入病人计划")
        // Lower-case input is accepted because the code is upper-cased before the lookup.
        rule.type("绑定码", code.lowercase())
        rule.click("加入")
        rule.waitText("已加入病人计划")
        rule.waitText("2 人管理 · 创建人 家属A")
        // Joining again from the switch sheet must report that the account is already in the plan
        // and leave its role as member.
        rule.click("切换")
        rule.click("加入")
        rule.type("绑定码", code)
        rule.click("加入")
        rule.waitText("你已在该计划中")
        assertEquals("member", patients().single().role)
    }

    @Test fun switchPatientIsRememberedAndKeepsPendingEdit() {
        Backend.account()
        val first = Backend.patient("王伯")
        val other = Backend.patient("张姨")
        launchApp(rule)
        rule.waitText("王伯")
        rule.click("设置")
        // The lead time is changed just before switching. The check on the first patient below
        // expects that pending edit to be saved even though the screen has moved to the other
        // patient.
        rule.click("＋")
        rule.click("切换")
        rule.click("张姨")
        // The chosen patient is stored as lastPatientId.
        rule.pumpUntil { SessionStore.lastPatientId == other.id }
        rule.server(first) { it.settings.lead == 5 }
    }

    @Test fun ownerCopiesRotatesRemovesAndDeletes() {
        val (ownerMail, p) = sharedPatient()
        // The manage actions need the owner's session, so A signs in again after B has joined.
        Backend.signIn(ownerMail)
        val code = state(p.id).patient.bindCode!!
        launchApp(rule)
        rule.click("管理")
        rule.waitText(code)
        rule.click("复制")
        val clipboard = ApplicationProvider.getApplicationContext<Context>()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text)
        // Reset is pressed twice: once to ask, once to confirm.
        rule.click("重置")
        rule.click("重置")
        rule.waitText("绑定码已重置")
        val rotated = state(p.id).patient.bindCode!!
        assertNotEquals(code, rotated)
        rule.waitText(rotated)
        rule.click("移除")
        rule.click("确定")
        rule.waitText("已移除成员")
        // Removing B leaves only the owner.
        assertEquals(listOf("家属A"), state(p.id).patient.members!!.map { it.name })
        rule.click("删除病人计划")
        rule.click("删除")
        rule.waitText("病人计划已删除")
        rule.waitText("还没有病人计划")
        assertTrue(patients().isEmpty())
    }

    @Test fun memberLeaves() {
        val (ownerMail, p) = sharedPatient()
        launchApp(rule)
        rule.click("管理")
        rule.waitText("家属B（我）")
        rule.click("退出该病人计划")
        rule.click("确定")
        rule.waitText("已退出该病人计划")
        rule.waitText("还没有病人计划")
        // Reading the plan now needs the owner's session: B is no longer a member, so a read as B
        // would get 403.
        Backend.signIn(ownerMail)
        assertEquals(1, state(p.id).patient.members!!.size)
    }
}
