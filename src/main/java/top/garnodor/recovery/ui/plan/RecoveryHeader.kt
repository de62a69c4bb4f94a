/*
 * Draws the screen header: a bold title over a smaller, slightly see-through white subtitle that
 * describes the current state.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.ui.RecoveryViewModel

@Composable
internal fun RecoveryHeader(title: String, vm: RecoveryViewModel, state: PatientState?) {
    Column {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // Saving takes priority; with a patient it shows the member count, the creator and an
        // optional note; without one it shows a fixed tagline.
        val sub = when {
            vm.saving -> "保存中…"
            // Uses the size of members when that list is present, else memberCount; for example,
            // members null, memberCount 3 and no note give "3 人管理 · 创建人 " followed by the owner
            // name.
            state != null -> "${state.patient.members?.size ?: state.patient.memberCount} 人管理 · 创建人 ${state.patient.ownerName}${
                state.patient.note?.let { " · $it" } ?: ""
            }"
            else -> "以病人为中心 · 多人协作"
        }
        Text(sub, style = MaterialTheme.typography.labelSmall, color = Color.White.copy(alpha = 0.85f))
    }
}
