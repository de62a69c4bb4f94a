/*
 * Drives AuthRepository, RecoveryRepository and AppUpdateRepository directly, with no UI, and
 * checks their return values as well as the status and message carried by ApiException when a call
 * fails. Each test registers accounts under fresh random emails, so no test depends on accounts
 * left by another. Tests switch users by logging out and then registering or logging in again. The
 * order of calls inside a test therefore decides which account each repository call acts as, and
 * SessionStore shows the current session.
 */
package top.garnodor.recovery.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import top.garnodor.recovery.Backend

@RunWith(AndroidJUnit4::class)
class RepositoryTest {
    /**
     * Reading Backend.stub forces its initialisation before every test; the value itself is
     * discarded.
     */
    @Before fun backend() { Backend.stub }

    /**
     * A random UUID in the local part makes each address distinct, so register never meets an
     * email that is already taken (BackendStub answers 409 for that and compares emails
     * case-insensitively).
     */
    private fun email() = "u${UUID.randomUUID()}@test.cn"

    /**
     * Returns the ApiException the block throws. If the block returns normally, fail() raises an
     * AssertionError, which this catch does not take, so the test fails. The throw after fail()
     * only ends the try with Nothing, so the whole expression types as ApiException.
     */
    private fun failure(block: suspend () -> Unit): ApiException = runBlocking {
        try { block(); fail("no error"); throw IllegalStateException() } catch (e: ApiException) { e }
    }

    @Test fun registerSignOutSignInAndWrongPassword() = runBlocking {
        val mail = email()
        val user = AuthRepository.register(mail, "pw1", "小李")
        assertEquals(user.id, SessionStore.userId)
        assertEquals("小李", AuthRepository.me()?.name)
        AuthRepository.logout()
        assertNull(SessionStore.userId)
        assertNull(AuthRepository.me())
        // With no session, any call that needs a user must surface as status 401.
        val e = failure { RecoveryRepository.listPatients() }
        assertEquals(401, e.status)
        // A wrong password gives the server's message unchanged, not a local one.
        assertEquals("邮箱或密码错误", failure { AuthRepository.login(mail, "bad") }.message)
        assertEquals(user.id, AuthRepository.login(mail, "pw1").id)
    }

    @Test fun patientPlanSharedByBindCode() = runBlocking {
        val ownerMail = email()
        AuthRepository.register(ownerMail, "pw", "家属A")
        // The note is whitespace only; the assertNull below expects it to end up absent.
        val p = RecoveryRepository.createPatient("王伯", " ")
        assertEquals(listOf(p.id), RecoveryRepository.listPatients().map { it.id })
        val st = RecoveryRepository.state(p.id)
        // A new patient starts with the default tasks and types.
        assertEquals(RecoveryDefaults.TASKS, st.tasks)
        assertEquals(RecoveryDefaults.TYPES, st.types)
        assertNull(st.patient.note)

        val changed = st.tasks.take(2)
        // save replaces the task list as a whole, so cutting it to the first two tasks and setting
        // lead to 10 must come back unchanged.
        RecoveryRepository.save(p.id, changed, st.types, st.settings.copy(lead = 10))
        RecoveryRepository.setDone(p.id, "w1", "2026-12-21", true)
        val back = RecoveryRepository.state(p.id)
        assertEquals(changed, back.tasks)
        assertEquals(10, back.settings.lead)
        // Done entries are keyed date + "_" + task key, so date 2026-12-21 and task w1 give
        // "2026-12-21_w1".
        assertEquals(mapOf("2026-12-21_w1" to true), back.done)
        // Unchecking removes the key rather than storing false, so the map is empty again.
        RecoveryRepository.setDone(p.id, "w1", "2026-12-21", false)
        assertTrue(RecoveryRepository.state(p.id).done.isEmpty())

        AuthRepository.logout()
        val member = AuthRepository.register(email(), "pw", "家属B")
        assertEquals("绑定码无效", failure { RecoveryRepository.join("ZZZZZZ") }.message)
        // The code is sent lower-cased and padded with spaces. It still matches because
        // BackendStub's join trims and upper-cases it before the lookup.
        val joined = RecoveryRepository.join(" ${st.patient.bindCode!!.lowercase()} ")
        assertEquals(JoinResult(p.id, "王伯", false), joined)
        // Joining again leaves the membership as it was and reports alreadyJoined instead of
        // failing.
        assertTrue(RecoveryRepository.join(st.patient.bindCode!!).alreadyJoined)
        // Rotating the code and deleting the plan are owner-only actions, so the member gets 403
        // for both.
        assertEquals(403, failure { RecoveryRepository.rotateBindCode(p.id) }.status)
        assertEquals(403, failure { RecoveryRepository.deletePatient(p.id) }.status)

        AuthRepository.login(ownerMail, "pw")
        val code = RecoveryRepository.rotateBindCode(p.id)
        assertNotEquals(st.patient.bindCode, code)
        // Rotating the code keeps the members: both the owner and the joined member are still
        // listed.
        assertEquals(2, RecoveryRepository.state(p.id).patient.members!!.size)
        RecoveryRepository.removeMember(p.id, member.id)
        assertEquals(listOf("家属A"), RecoveryRepository.state(p.id).patient.members!!.map { it.name })
        RecoveryRepository.deletePatient(p.id)
        assertTrue(RecoveryRepository.listPatients().isEmpty())
        // Once the plan is deleted it no longer exists for anyone, so fetching its state gives
        // 404.
        assertEquals(404, failure { RecoveryRepository.state(p.id) }.status)
    }

    @Test fun memberLeavesButCannotRemoveOthers() = runBlocking {
        val ownerMail = email()
        val owner = AuthRepository.register(ownerMail, "pw", null)
        val p = RecoveryRepository.createPatient("张姨", "右侧偏瘫")
        val code = RecoveryRepository.state(p.id).patient.bindCode!!
        AuthRepository.logout()
        val member = AuthRepository.register(email(), "pw", null)
        RecoveryRepository.join(code)
        assertEquals("member", RecoveryRepository.listPatients().single().role)
        // A member may remove only themself. Removing the owner is refused with 403, while
        // removing oneself succeeds and ends the membership.
        assertEquals(403, failure { RecoveryRepository.removeMember(p.id, owner.id) }.status)
        RecoveryRepository.removeMember(p.id, member.id)
        assertTrue(RecoveryRepository.listPatients().isEmpty())
    }

    @Test fun updateCheckReadsAnnouncedVersionAndNullWhenUnreachable() = runBlocking {
        // The version announced by the backend must come back from check() field for field.
        Backend.stub.latest = AppVersion(7, "1.3.0", "http://127.0.0.1/r.apk", "修复")
        assertEquals(Backend.stub.latest, AppUpdateRepository.check())
        val url = ApiClient.baseUrl
        // Port 1 on loopback is expected to refuse the connection. check() must turn that into
        // null, and the finally block restores the base URL for later tests.
        ApiClient.baseUrl = "http://127.0.0.1:1"
        try { assertNull(AppUpdateRepository.check()) } finally { ApiClient.baseUrl = url }
    }
}
