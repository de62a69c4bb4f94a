/*
 * Holds the UI state for one selected patient's recovery plan and keeps it in step with the
 * server, a local alarm store and a periodic refresh. Every switch to a patient goes through
 * loadPatientInternal, which fetches state, records the id in SessionStore, clears the dirty flag,
 * restarts polling and reschedules alarms. Edits change state locally first; then one debounced
 * job writes to the server and another re-registers alarms. Polling skips a refresh while edits
 * are unsaved or a save is running, so server data does not overwrite local changes. Errors go to
 * handle, which sets authExpired on a 401 status and otherwise sets a toast.
 */
package top.garnodor.recovery.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import top.garnodor.recovery.alarm.AlarmData
import top.garnodor.recovery.alarm.AlarmScheduler
import top.garnodor.recovery.alarm.AlarmStore
import top.garnodor.recovery.data.ApiException
import top.garnodor.recovery.data.AuthRepository
import top.garnodor.recovery.data.Patient
import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.data.RecoveryRepository
import top.garnodor.recovery.data.RecoverySettings
import top.garnodor.recovery.data.RecoveryTask
import top.garnodor.recovery.data.RecoveryType
import top.garnodor.recovery.data.SessionStore

class RecoveryViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Resolved on each access and passed to AlarmStore and AlarmScheduler.
     */
    internal val app: Application get() = getApplication()

    /**
     * Starts true because init launches reload at once.
     */
    var loading by mutableStateOf(true); private set
    var patients by mutableStateOf<List<Patient>>(emptyList()); private set
    var patientId by mutableStateOf<String?>(null); private set
    /**
     * Snapshot of the selected patient. It is null when there is no patient, and local edits
     * replace it through applyEdit.
     */
    var state by mutableStateOf<PatientState?>(null)
    var saving by mutableStateOf(false); private set
    /**
     * Set by create, join, bind code, member and delete actions, while loading covers switching
     * patients.
     */
    var busy by mutableStateOf(false); private set
    /** 一次性提示消息（操作失败/保存失败等） */
    var toast by mutableStateOf<String?>(null)
    /** 登录失效（401） */
    var authExpired by mutableStateOf(false); private set

    /**
     * Pending or running server write; each new save request cancels it, so only the latest state
     * is sent.
     */
    private var saveJob: Job? = null
    /**
     * Pending alarm registration, replaced on each persistAlarm call to debounce scheduling.
     */
    private var alarmScheduleJob: Job? = null
    private var pollJob: Job? = null
    /**
     * True from a local edit until a save succeeds or a patient is loaded; polling does nothing
     * while it is set.
     */
    private var dirty = false

    init {
        reload()
    }

    fun reload() {
        viewModelScope.launch {
            loading = true
            try {
                val list = RecoveryRepository.listPatients()
                patients = list
                // Prefers the patient last opened in this session, and falls back to the first
                // patient in the list.
                val target = list.firstOrNull { it.id == SessionStore.lastPatientId }
                    ?: list.firstOrNull()
                // With no patients, this clears the selection, stops polling and removes both
                // scheduled alarms and stored alarm data.
                if (target != null) loadPatientInternal(target.id) else {
                    patientId = null
                    state = null
                    stopPolling()
                    clearAlarm()
                }
            } catch (e: Exception) {
                handle(e)
            } finally {
                loading = false
            }
        }
    }

    /**
     * If state() throws, patientId, SessionStore and polling are left unchanged, because every
     * later step runs only after the fetch succeeds.
     */
    private suspend fun loadPatientInternal(id: String) {
        state = RecoveryRepository.state(id)
        patientId = id
        SessionStore.lastPatientId = id
        dirty = false
        startPolling()
        // immediate skips the 1 s debounce, so alarms for a freshly loaded patient register right
        // away.
        persistAlarm(immediate = true)
    }

    /**
     * Stores the full snapshot, including the done map, before scheduling, and returns early if no
     * patient or state is present.
     */
    internal fun persistAlarm(immediate: Boolean = false) {
        val st = state ?: return
        val pid = patientId ?: return
        AlarmStore.save(
            app,
            AlarmData(pid, st.tasks, st.types, st.settings, st.done),
        )
        // 去抖：连续编辑不重复注册，只在最后一次编辑停止后再排程。
        alarmScheduleJob?.cancel()
        alarmScheduleJob = viewModelScope.launch {
            // Example: three edits 300 ms apart each cancel the previous job, so scheduleAll runs
            // once, 1 s after the last edit.
            if (!immediate) delay(1_000)
            AlarmScheduler.scheduleAll(app)
        }
    }

    private fun clearAlarm() {
        alarmScheduleJob?.cancel()
        AlarmScheduler.cancelAll(app)
        AlarmStore.clear(app)
    }

    fun selectPatient(id: String) {
        // Choosing the current patient again does nothing, which avoids a refetch and a polling
        // restart.
        if (id == patientId) return
        viewModelScope.launch {
            loading = true
            try {
                loadPatientInternal(id)
            } catch (e: Exception) {
                handle(e)
            } finally {
                loading = false
            }
        }
    }

    fun createPatient(name: String, note: String?, onDone: () -> Unit) {
        viewModelScope.launch {
            busy = true
            try {
                val p = RecoveryRepository.createPatient(name, note)
                // The list is refetched so the new patient appears before the view switches to it.
                patients = RecoveryRepository.listPatients()
                loadPatientInternal(p.id)
                toast = "已创建，默认康复计划已生成"
                onDone()
            } catch (e: Exception) {
                handle(e)
            } finally {
                busy = false
            }
        }
    }

    fun joinByCode(code: String, onDone: () -> Unit) {
        viewModelScope.launch {
            busy = true
            try {
                // alreadyJoined only changes the message; the patient is loaded either way.
                val r = RecoveryRepository.join(code)
                patients = RecoveryRepository.listPatients()
                loadPatientInternal(r.patientId)
                toast = if (r.alreadyJoined) "你已在该计划中" else "已加入病人计划"
                onDone()
            } catch (e: Exception) {
                handle(e)
            } finally {
                busy = false
            }
        }
    }

    /** 本地修改 state 并去抖写服务器 */
    fun applyEdit(block: (PatientState) -> PatientState) {
        // Does nothing without state; block receives the current snapshot and returns its
        // replacement.
        val st = state ?: return
        state = block(st)
        dirty = true
        // Alarms follow the local edit right away with their own 1 s debounce, separate from the
        // 500 ms server debounce.
        persistAlarm()
        scheduleSave()
    }

    /** 500ms 内无新修改才写服务器 */
    private fun scheduleSave() {
        // Example: with edits at 0 ms and 300 ms, the first job is cancelled during its delay and
        // the second saves at about 800 ms.
        saveJob?.cancel()
        saveJob = viewModelScope.launch {
            saving = true
            // Patient and state are read before the delay: each later edit cancels this job and
            // starts another, and a switch to another patient meanwhile doesn't redirect the save.
            val pid = patientId
            val cur = state
            delay(500)
            if (pid == null || cur == null) {
                saving = false
                return@launch
            }
            try {
                // done is not sent here; check-ins go to the server only through toggleDone.
                RecoveryRepository.save(pid, cur.tasks, cur.types, cur.settings)
                dirty = false
            } catch (e: Exception) {
                handle(e)
                toast = "保存失败，请检查网络"
            } finally {
                saving = false
            }
        }
    }

    /** 立即保存 */
    fun saveNow() {
        // Cancels any pending debounced save and sends the current state with no delay.
        saveJob?.cancel()
        saveJob = viewModelScope.launch {
            val pid = patientId ?: return@launch
            val st = state ?: return@launch
            saving = true
            try {
                RecoveryRepository.save(pid, st.tasks, st.types, st.settings)
                dirty = false
            } catch (e: Exception) {
                handle(e)
                toast = "保存失败，请检查网络"
            } finally {
                saving = false
            }
        }
    }

    /** 乐观更新，服务器失败时回滚 */
    fun toggleDone(taskId: String, date: String, value: Boolean) {
        val pid = patientId ?: return
        val st = state ?: return
        // For task t1 on date D the key is "D_t1".
        val key = "${date}_$taskId"
        // The previous done map holds this key's old value for rollback.
        val prev = st.done
        state = st.copy(done = prev + (key to value))
        persistAlarm()
        viewModelScope.launch {
            try {
                RecoveryRepository.setDone(pid, taskId, date, value)
            } catch (e: Exception) {
                // Only this key is put back, and only while the same patient is shown, so other
                // toggles made while this request was in flight stay.
                if (patientId == pid) state = state?.let { s ->
                    s.copy(done = prev[key]?.let { s.done + (key to it) } ?: (s.done - key))
                }
                persistAlarm()
                toast = "打卡失败，请重试"
                handle(e)
            }
        }
    }

    /**
     * Restores the default tasks, types and settings and clears the done marks on screen; the
     * tasks, types and settings are saved through the normal debounce, which sends no done marks.
     */
    fun resetDefaults() = applyEdit(resetDefaults)

    fun updateTasks(tasks: List<RecoveryTask>) = applyEdit { it.copy(tasks = tasks) }
    fun updateTypes(types: List<RecoveryType>) = applyEdit { it.copy(types = types) }
    fun updateSettings(settings: RecoverySettings) = applyEdit { it.copy(settings = settings) }

    // ===== 成员/绑定 管理 =====

    fun rotateBindCode(onDone: (String) -> Unit) {
        val pid = patientId ?: return
        viewModelScope.launch {
            busy = true
            try {
                val code = RecoveryRepository.rotateBindCode(pid)
                // Only the bind code is updated locally instead of reloading the whole state.
                state = state?.let { it.copy(patient = it.patient.copy(bindCode = code)) }
                toast = "绑定码已重置"
                onDone(code)
            } catch (e: Exception) {
                handle(e)
            } finally {
                busy = false
            }
        }
    }

    fun removeMember(userId: String, onDone: () -> Unit) {
        val pid = patientId ?: return
        viewModelScope.launch {
            busy = true
            try {
                RecoveryRepository.removeMember(pid, userId)
                // 移除自己 = 退出该病人计划
                if (userId == SessionStore.userId) {
                    // Cleared so that a later reload does not try to reopen this patient.
                    SessionStore.lastPatientId = null
                    toast = "已退出该病人计划"
                    // reloadAfterRemoval launches its own coroutine, so onDone and busy = false
                    // run before the next patient has loaded.
                    reloadAfterRemoval()
                } else {
                    // Reloads the current patient so the member list reflects the removal.
                    loadPatientInternal(pid)
                    toast = "已移除成员"
                }
                onDone()
            } catch (e: Exception) {
                handle(e)
            } finally {
                busy = false
            }
        }
    }

    fun deletePatient(onDone: () -> Unit) {
        val pid = patientId ?: return
        viewModelScope.launch {
            busy = true
            try {
                RecoveryRepository.deletePatient(pid)
                SessionStore.lastPatientId = null
                toast = "病人计划已删除"
                reloadAfterRemoval()
                onDone()
            } catch (e: Exception) {
                handle(e)
            } finally {
                busy = false
            }
        }
    }

    /** 成员删除/解绑后刷新列表并自动切换到第一个病人计划 */
    private fun reloadAfterRemoval() {
        // Unlike reload, this ignores lastPatientId and does not toggle loading.
        viewModelScope.launch {
            try {
                val list = RecoveryRepository.listPatients()
                patients = list
                val target = list.firstOrNull()
                if (target != null) loadPatientInternal(target.id) else {
                    patientId = null
                    state = null
                    stopPolling()
                    clearAlarm()
                }
            } catch (e: Exception) {
                handle(e)
            }
        }
    }

    /** 20s 静默轮询（非脏、非保存中时拉取） */
    private fun startPolling() {
        stopPolling()
        pollJob = viewModelScope.launch {
            // The delay comes first, so the first poll happens 20 s after polling starts.
            while (isActive) {
                delay(20_000)
                // A skipped round is tried again 20 s later, not as soon as the save finishes.
                if (dirty || saving) continue
                val pid = patientId ?: continue
                try {
                    val st = RecoveryRepository.state(pid)
                    // An edit or save begun while the fetch ran keeps the local state.
                    if (dirty || saving) continue
                    // Failures are swallowed, and the next round tries again.
                    state = st
                    persistAlarm()
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    /** 轻量刷新病人列表，失败时静默 */
    fun refreshPatients() {
        viewModelScope.launch {
            try {
                patients = RecoveryRepository.listPatients()
            } catch (e: Exception) {
            }
        }
    }

    fun consumeToast() { toast = null }

    fun logout() {
        // Alarms are cleared before the server logout, and logout errors are ignored. The logout
        // outlives this view model, which the caller clears as soon as the screen signs out.
        clearAlarm()
        viewModelScope.launch(NonCancellable) {
            try {
                AuthRepository.logout()
            } catch (e: Exception) {
            }
        }
    }

    internal fun handle(e: Exception) {
        // A 401 sets authExpired without a toast; other errors show their message, or a fallback
        // if there is none.
        if (e is ApiException && e.status == 401) authExpired = true
        else toast = e.message ?: "网络异常，请重试"
    }

    override fun onCleared() {
        // Stops the polling loop before the base class finishes clearing.
        stopPolling()
        super.onCleared()
    }
}
