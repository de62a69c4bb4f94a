/*
 * Checks the task edit form's state holders and, when every check passes, builds a RecoveryTask
 * from them and hands it to onSave. The checks run in a fixed order, and only the first failing
 * check writes its message into errorState, so nothing is saved on invalid input.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryTask
import top.garnodor.recovery.data.RecoveryType

internal class TaskEditSaveAction(
    private val types: List<RecoveryType>,
    private val onSave: (RecoveryTask) -> Unit,
    private val task: RecoveryTask?,
    private val titleState: MutableState<String>,
    private val prepMinTextState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val timeState: MutableState<String>,
    private val endState: MutableState<String>,
    private val daysState: MutableState<Set<Int>>,
    private val typeState: MutableState<String>,
    private val locState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val voiceState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val title = titleState.value.trim()
        // Empty or non-numeric text counts as 0 minutes, so both "" and "abc" give 0.
        val prepMinutes = prepMinTextState.value.toIntOrNull() ?: 0
        when {
            title.isEmpty() -> errorState.value = "请填写项目名称"
            !TIME_RE.matches(timeState.value) -> errorState.value = "提醒时间格式应为 HH:mm"
            // A blank end time is allowed and is stored as null; only a non-blank end time must
            // match TIME_RE.
            endState.value.isNotBlank() && !TIME_RE.matches(endState.value) ->
                errorState.value = "结束时间格式应为 HH:mm"
            daysState.value.isEmpty() -> errorState.value = "请至少选择一个重复日"
            else -> {
                // Preparation minutes are kept only for types that RecoveryDefaults.isMealType
                // accepts, clamped to 0..240, so "300" saves as 240; every other type saves 0.
                val isMeal = RecoveryDefaults.isMealType(types, typeState.value)
                onSave(
                    RecoveryTask(
                        id = task?.id ?: ("u" + System.currentTimeMillis()),
                        type = typeState.value,
                        time = timeState.value,
                        end = endState.value.takeIf { it.isNotBlank() },
                        title = title,
                        loc = locState.value.trim(),
                        plan = noteState.value.trim(),
                        action = voiceState.value.trim().ifBlank { "该做${title}了" },
                        days = daysState.value.sorted(),
                        prepMin = if (isMeal) prepMinutes.coerceIn(0, 240) else 0
                    )
                )
            }
        }
    }
}

/** 24-hour HH:mm, e.g. 07:30 or 23:05. */
private val TIME_RE = Regex("([01]\\d|2[0-3]):[0-5]\\d")
