/*
 * Renders one entry of a lazy plan list. It shows an optional time heading, then a task card whose
 * checked state comes from the patient state's done map.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.data.RecoveryTask

@Composable
internal fun LazyItemScope.PlanTabContent(
    items: List<Triple<RecoveryTask, String, Boolean>>,
    s: PatientState,
    dateKey: String,
    index: Int,
    onToggle: (String, Boolean) -> Unit,
    onEdit: (RecoveryTask) -> Unit,
    onShowAlarm: (RecoveryTask) -> Unit,
) {
    // Each item holds a task, its time text and whether it opens a time slot; index must be within
    // the bounds of items.
    val (t, timeStr, isFirst) = items[index]
    Column {
        // Time label shown only above the first task of each time slot
        if (isFirst) {
            Text(
                timeStr,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
            )
        }
        // Done is keyed as dateKey, underscore, task id: dateKey "d1" and id "t7" read
        // s.done["d1_t7"]. An absent key counts as not done, and onToggle receives the opposite of
        // the current value.
        TaskCard(
            t, s.types, s.done["${dateKey}_${t.id}"] == true,
            onToggle = { onToggle(t.id, s.done["${dateKey}_${t.id}"] != true) },
            onEdit = { onEdit(t) },
            onShowAlarm = { onShowAlarm(t) },
        )
    }
}
