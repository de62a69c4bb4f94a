/*
 * Draws the form for creating or editing a recovery task inside a scrollable column. Every field
 * reads from and writes to a MutableState holder supplied by the caller, so the caller owns the
 * draft values, the error text and the delete-confirmation flag, and they survive recomposition.
 * Chips and text fields that share one holder stay in sync because both read the same value.
 * Pressing save runs TaskEditSaveAction, which checks the holders, writes the first failing
 * check's message into the error holder, or builds the RecoveryTask and hands it to onSave.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryTask
import top.garnodor.recovery.data.RecoveryType

/**
 * Bundles the dialog's inputs and callbacks so the form can be drawn by calling the instance like
 * a function. The meal flag decides whether the preparation-minutes section appears. A null task
 * means a new task is being created.
 */
internal class TaskEditDialogBody(
    private val task: RecoveryTask?,
    private val meal: Boolean,
    private val titleState: MutableState<String>,
    private val types: List<RecoveryType>,
    private val onManageTypes: () -> Unit,
    private val typeState: MutableState<String>,
    private val timeState: MutableState<String>,
    private val endState: MutableState<String>,
    private val locState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val voiceState: MutableState<String>,
    private val prepMinTextState: MutableState<String>,
    private val daysState: MutableState<Set<Int>>,
    private val errorState: MutableState<String?>,
    private val onDelete: (() -> Unit)?,
    private val onDismiss: () -> Unit,
    private val confirmDeleteState: MutableState<Boolean>,
    private val onSave: (RecoveryTask) -> Unit,
) {
    @OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // The height cap comes before verticalScroll, so tall content scrolls inside a box of at
        // most 680dp instead of growing past it. Padding is applied inside the scroll, so it moves
        // with the content.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 680.dp)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Heading reads "add item" for a new task and "edit item" when a task is given.
            Text(
                if (task == null) "新增项目" else "编辑项目",
                style = MaterialTheme.typography.titleLarge
            )
            OutlinedTextField(
                value = titleState.value,
                onValueChange = TaskEditTitleChangeHandler(titleState),
                modifier = Modifier.fillMaxWidth(),
                label = TaskDialogTexts.titleLabel,
                placeholder = TaskDialogTexts.titlePlaceholder,
                singleLine = true
            )
            Text(
                "类型",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Only the chip whose key equals typeState is shown as selected, and a click replaces
            // the value, so at most one type is chosen. If typeState holds a key that no entry in
            // types has, no chip appears selected.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                for (type in types) {
                    FilterChip(
                        selected = typeState.value == type.key,
                        onClick = TaskEditTypeSelectAction(type, typeState),
                        label = taskEditTypeLabel(type)
                    )
                }
                // The trailing chip does not change typeState. It only calls onManageTypes.
                AssistChip(
                    onClick = onManageTypes,
                    label = TaskDialogTexts.manageTypesLabel
                )
            }
            // Both fields have weight 1f, so start and end split the row evenly. Their text is
            // cut to five characters.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = timeState.value,
                    onValueChange = TaskEditTimeChange(timeState),
                    modifier = Modifier.weight(1f),
                    label = TaskDialogTexts.timeLabel,
                    placeholder = TaskDialogTexts.timePlaceholder,
                    singleLine = true
                )
                OutlinedTextField(
                    value = endState.value,
                    onValueChange = TaskEditEndChange(endState),
                    modifier = Modifier.weight(1f),
                    label = TaskDialogTexts.endLabel,
                    placeholder = TaskDialogTexts.endPlaceholder,
                    singleLine = true
                )
            }
            OutlinedTextField(
                value = locState.value,
                onValueChange = TaskEditLocationChange(locState),
                modifier = Modifier.fillMaxWidth(),
                label = TaskDialogTexts.locationLabel,
                placeholder = TaskDialogTexts.locationPlaceholder,
                singleLine = true
            )
            OutlinedTextField(
                value = noteState.value,
                onValueChange = TaskEditNoteChange(noteState),
                modifier = Modifier.fillMaxWidth(),
                label = TaskDialogTexts.planLabel,
                placeholder = TaskDialogTexts.planPlaceholder
            )
            OutlinedTextField(
                value = voiceState.value,
                onValueChange = TaskEditVoiceChange(voiceState),
                modifier = Modifier.fillMaxWidth(),
                label = TaskDialogTexts.voiceLabel,
                placeholder = TaskDialogTexts.voicePlaceholder,
                singleLine = true
            )
            // Shown only for meal tasks. When meal is false, any prepMinTextState value is still
            // read on save.
            if (meal) {
                Text(
                    "提前备餐（分钟，0 表示不生成备餐计划）",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The preset chips and the text field below share prepMinTextState. A chip is
                    // selected when the text parses to its number. For example, "30" or "030" both
                    // select the 30 chip, while "25", "" or "abc" select none.
                    for (min in listOf(0, 10, 20, 30, 45, 60)) {
                        FilterChip(
                            selected = prepMinTextState.value.toIntOrNull() == min,
                            onClick = PrepMinutesSet(min, prepMinTextState),
                            label = { Text(if (min == 0) "不备餐" else "提前 $min 分钟") }
                        )
                    }
                }
                // PrepMinutesFilter keeps at most three digits of what is typed.
                OutlinedTextField(
                    value = prepMinTextState.value,
                    onValueChange = PrepMinutesFilter(prepMinTextState),
                    modifier = Modifier.fillMaxWidth(),
                    label = TaskDialogTexts.prepMinutesLabel,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
            Text(
                "重复日（可多选）",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Each weekday chip toggles its own day number in the set independently, allowing any
            // number of days. For example, with {1,3}, tapping day 3 gives {1} and tapping day 5
            // gives {1,3,5}.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                RecoveryDefaults.WEEK_NAMES.forEachIndexed { index, name ->
                    // Days are numbered from 1.
                    val day = index + 1
                    FilterChip(
                        selected = daysState.value.contains(day),
                        onClick = DayToggle(day, daysState),
                        label = dayLabel(name)
                    )
                }
            }
            // Copying the value into a local lets the null check smart-cast it. The property of a
            // MutableState cannot be smart-cast directly.
            val error = errorState.value
            if (error != null) {
                Text(
                    error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The delete button appears only when editing an existing task and a delete
                // callback is present. Clicking it only raises confirmDeleteState. onDelete is not
                // called here.
                if (task != null && onDelete != null) {
                    OutlinedButton(
                        onClick = TaskEditShowDeleteConfirmAction(confirmDeleteState),
                        modifier = Modifier.weight(1f),
                        content = TaskDialogTexts.deleteLabel
                    )
                }
                // All buttons in this row have weight 1f, so they share the width in halves or
                // thirds depending on whether delete is shown.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    content = TaskDialogTexts.cancelLabel
                )
                Button(
                    onClick = TaskEditSaveAction(
                        types, onSave, task, titleState, prepMinTextState, errorState, timeState,
                        endState, daysState, typeState, locState, noteState, voiceState,
                    ),
                    modifier = Modifier.weight(1f),
                    content = TaskDialogTexts.saveLabel
                )
            }
        }
    }
}
