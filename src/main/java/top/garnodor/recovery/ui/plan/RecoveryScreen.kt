/*
 * The plan screen after sign-in: a header with the selected patient, the patient switch and the
 * manage button, then the tabs 今日计划 (week strip and the day's task cards), 执行记录 (each day's
 * done marks) and 设置 (reminder settings, types, reset, update check, sign-out). With no patient
 * it offers to create or join one. The dialogs it opens are in PlanDialogs.kt.
 */
package top.garnodor.recovery.ui.plan

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.Calendar
import kotlinx.coroutines.launch
import top.garnodor.recovery.data.AppVersion
import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryTask
import top.garnodor.recovery.ui.RecoveryViewModel
import top.garnodor.recovery.ui.update.UpdateDialog
import top.garnodor.recovery.ui.update.currentVersionName

@Composable
internal fun RecoveryScreen(vm: RecoveryViewModel, onLogout: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val tab = remember { mutableStateOf(0) }
    val dates = remember { RecoveryDefaults.weekDates(RecoveryDefaults.now()) }
    val curDay = remember { mutableStateOf(RecoveryDefaults.todayWeekDay()) }
    val showCreate = remember { mutableStateOf(false) }
    val showJoin = remember { mutableStateOf(false) }
    val showManage = remember { mutableStateOf(false) }
    val showTypes = remember { mutableStateOf(false) }
    val editOpen = remember { mutableStateOf(false) }
    val editTask = remember { mutableStateOf<RecoveryTask?>(null) }
    val alarm = remember { mutableStateOf<AlarmInfo?>(null) }
    val update = remember { mutableStateOf<AppVersion?>(null) }
    val tts = remember { TextToSpeech(context) { } }
    DisposableEffect(tts) { TtsDisposable(tts) }

    // The toast is consumed at once and shown in its own coroutine, so clearing it does not
    // cancel the snackbar.
    LaunchedEffect(vm.toast) {
        val text = vm.toast ?: return@LaunchedEffect
        vm.consumeToast()
        scope.launch { snackbar.showSnackbar(text) }
    }
    val state = vm.state

    Scaffold(
        topBar = { RecoveryTopBar(vm, state, showCreate, showJoin, showManage) },
        snackbarHost = { SnackbarHost(snackbar) },
        floatingActionButton = {
            if (state != null && tab.value == 0) {
                FloatingActionButton(onClick = ClearEditTask(editTask, editOpen)) { Text("＋") }
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            if (vm.loading || vm.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (state == null) {
                if (!vm.loading) NoPatient(showCreate, showJoin, LogoutAction(vm, onLogout))
            } else {
                TabRow(selectedTabIndex = tab.value) { RecoveryTabs(tab).RecoveryTabs() }
                when (tab.value) {
                    0 -> TodayTab(vm, state, dates, curDay, editTask, editOpen, alarm, tts)
                    1 -> RecordsTab(state, dates)
                    else -> SettingsTab(vm, state, tts, showTypes, onLogout) {
                        CheckUpdateAction(scope, snackbar, context, update)()
                    }
                }
            }
        }
    }

    if (showCreate.value) CreatePatientDialog(vm, showCreate)
    if (showJoin.value) JoinPatientDialog(vm, showJoin)
    if (state != null) {
        if (showManage.value) ManagePatientDialog(vm, state, showManage)
        if (showTypes.value) TypesDialog(vm, state, showTypes)
        if (editOpen.value) TaskDialog(vm, state, editTask.value, editOpen, showTypes)
    }
    alarm.value?.let { AlarmDialog(vm, state, it, alarm, scope) }
    update.value?.let { UpdateDialog(it) { update.value = null } }
}

@Composable
private fun RecoveryTopBar(
    vm: RecoveryViewModel,
    state: PatientState?,
    showCreate: MutableState<Boolean>,
    showJoin: MutableState<Boolean>,
    showManage: MutableState<Boolean>,
) {
    val menu = remember { mutableStateOf(false) }
    val white = ButtonDefaults.textButtonColors(contentColor = Color.White)
    Surface(color = MaterialTheme.colorScheme.primary, contentColor = Color.White) {
        Row(Modifier.fillMaxWidth().padding(16.dp, 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { RecoveryHeader(state?.patient?.name ?: "康复护理", vm, state) }
            Box {
                TextButton(onClick = { menu.value = true }, colors = white) { Text("切换") }
                DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                    val onSelect: (String) -> Unit = { menu.value = false; vm.selectPatient(it) }
                    for (p in vm.patients) {
                        DropdownMenuItem(
                            text = { Text(if (p.role == "owner") p.name else "${p.name}（成员）") },
                            onClick = PatientSwitchSelectAction(onSelect, p),
                        )
                    }
                    DropdownMenuItem(text = { Text("新建") }, onClick = { menu.value = false; ShowCreate(showCreate)() })
                    DropdownMenuItem(text = { Text("加入") }, onClick = { menu.value = false; ShowJoin(showJoin)() })
                }
            }
            if (state != null) {
                TextButton(onClick = { showManage.value = true }, colors = white) { ManageLabel() }
            }
        }
    }
}

@Composable
private fun NoPatient(showCreate: MutableState<Boolean>, showJoin: MutableState<Boolean>, onLogout: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        EmptyHint("还没有病人计划，新建一个或用绑定码加入")
        Button(onClick = ShowCreate(showCreate), modifier = Modifier.fillMaxWidth()) { Text("新建病人计划") }
        OutlinedButton(onClick = ShowJoin(showJoin), modifier = Modifier.fillMaxWidth()) { Text("加入病人计划") }
        OutlinedButton(onClick = onLogout) { LogoutLabel() }
    }
}

@Composable
private fun TodayTab(
    vm: RecoveryViewModel,
    state: PatientState,
    dates: List<Calendar>,
    curDay: MutableState<Int>,
    editTask: MutableState<RecoveryTask?>,
    editOpen: MutableState<Boolean>,
    alarm: MutableState<AlarmInfo?>,
    tts: TextToSpeech,
) {
    val daySelected = DaySelected(curDay)
    Row(Modifier.fillMaxWidth().padding(8.dp)) {
        RecoveryDefaults.WEEK_NAMES.forEachIndexed { i, name ->
            val selected = curDay.value == i + 1
            Column(
                Modifier.weight(1f)
                    .background(if (selected) MaterialTheme.colorScheme.primary else Color.Transparent)
                    .clickable { daySelected(i + 1) }
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface
                Text(name, color = color, style = MaterialTheme.typography.labelMedium)
                Text("${dates[i].get(Calendar.DAY_OF_MONTH)}", color = color)
            }
        }
    }
    val dateKey = RecoveryDefaults.dateKey(dates[curDay.value - 1])
    val dayTasks = state.tasks.filter { curDay.value in it.days }
        .sortedBy { RecoveryDefaults.minuteOfDay(it.time) }
    val items = dayTasks.mapIndexed { i, t ->
        Triple(t, "${RecoveryDefaults.amPm(t.time)} ${t.time}", i == 0 || dayTasks[i - 1].time != t.time)
    }
    val toggle = ToggleTaskDone(dates, vm, curDay)
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        if (items.isEmpty()) {
            item { EmptyDayHint() }
        } else {
            items(items.size) { i ->
                PlanTabContent(
                    items, state, dateKey, i,
                    onToggle = { id, value -> toggle(state.tasks.first { it.id == id }, value) },
                    onEdit = OpenEditTask(editTask, editOpen),
                    onShowAlarm = NotifyTaskDone(dates, state, curDay, alarm, tts),
                )
            }
        }
    }
}

@Composable
private fun RecordsTab(state: PatientState, dates: List<Calendar>) {
    LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(7) { i ->
            val key = RecoveryDefaults.dateKey(dates[i])
            val dayTasks = state.tasks.filter { (i + 1) in it.days }
                .sortedBy { RecoveryDefaults.minuteOfDay(it.time) }
            val doneCount = dayTasks.count { state.done["${key}_${it.id}"] == true }
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text(
                        "${RecoveryDefaults.WEEK_NAMES[i]} $key · 已完成 $doneCount/${dayTasks.size}",
                        style = MaterialTheme.typography.titleSmall,
                    )
                    if (dayTasks.isEmpty()) Text("无安排", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    for (t in dayTasks) {
                        val done = state.done["${key}_${t.id}"] == true
                        Text(
                            "${if (done) "✓" else "○"} ${t.time} ${t.title}",
                            color = if (done) Color(0xFF16A34A) else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun SettingsTab(
    vm: RecoveryViewModel,
    state: PatientState,
    tts: TextToSpeech,
    showTypes: MutableState<Boolean>,
    onLogout: () -> Unit,
    onCheckUpdate: () -> Unit,
) {
    val s = state.settings
    val save = SaveSettings(vm)
    val confirmReset = remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SettingSwitch("语音播报", s.voice) { save(s.copy(voice = it)) }
        SettingSwitch("响铃与震动", s.loud) { save(s.copy(loud = it)) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("提前提醒 ${s.lead} 分钟", Modifier.weight(1f))
            OutlinedButton(onClick = { save(s.copy(lead = (s.lead - 5).coerceAtLeast(0))) }) { LeadMinusLabel() }
            OutlinedButton(onClick = { save(s.copy(lead = s.lead + 5)) }) { LeadPlusLabel() }
        }
        SettingSwitch("整点提醒", s.hourly) { save(s.copy(hourly = it)) }
        if (s.hourly) {
            OutlinedTextField(
                s.hourlyText, { save(s.copy(hourlyText = it)) }, Modifier.fillMaxWidth(),
                label = { Text("整点提醒内容") }, singleLine = true,
            )
        }
        OutlinedButton(onClick = SpeakFixedPhrase(tts)) { PreviewVoiceLabel() }
        OutlinedButton(onClick = ShowTypes(showTypes)) { Text("管理类型") }
        OutlinedButton(onClick = { confirmReset.value = true }) { ResetDefaultsLabel() }
        OutlinedButton(onClick = onCheckUpdate) { CheckUpdateLabel() }
        Text(
            "当前版本 v${currentVersionName(LocalContext.current)}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        OutlinedButton(onClick = LogoutAction(vm, onLogout)) { LogoutLabel() }
    }
    if (confirmReset.value) {
        AlertDialog(
            onDismissRequest = { confirmReset.value = false },
            title = { Text("恢复默认？") },
            text = { Text("当前的计划、类型和设置将被默认内容替换。") },
            confirmButton = {
                TextButton(onClick = { confirmReset.value = false; ResetDefaults(vm)() }) { ConfirmResetLabel() }
            },
            dismissButton = { TextButton(onClick = { confirmReset.value = false }) { CancelResetLabel() } },
        )
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
