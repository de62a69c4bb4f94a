/*
 * The full-screen reminder: the type's colour as background, the time, title, location and plan
 * of the task, and the 完成 / 稍后 / 跳过 buttons. A null task still shows the buttons, so the screen
 * can always be closed.
 */
package top.garnodor.recovery.alarm

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import top.garnodor.recovery.data.RecoveryTask
import top.garnodor.recovery.data.RecoveryType
import top.garnodor.recovery.ui.plan.typeColor

@Composable
fun AlarmFullScreen(
    task: RecoveryTask?,
    type: RecoveryType,
    isHourly: Boolean,
    onDone: () -> Unit,
    onLater: () -> Unit,
    onSkip: () -> Unit,
) {
    val color = typeColor(type.color)
    Column(
        Modifier.fillMaxSize().background(color).padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "${type.name} · ${if (isHourly) "整点提醒" else "到点提醒"}",
            color = Color.White.copy(alpha = 0.85f),
            style = MaterialTheme.typography.titleMedium,
        )
        if (task != null) {
            Text(task.time, color = Color.White, style = MaterialTheme.typography.displayLarge)
            Text(task.title, color = Color.White, style = MaterialTheme.typography.headlineMedium)
            task.loc?.takeIf { it.isNotBlank() }?.let { Text("📍 $it", color = Color.White) }
            task.plan?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.White.copy(alpha = 0.9f)) }
        }
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = onDone,
            colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = color),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("完成") }
        OutlinedButton(onClick = onLater, modifier = Modifier.fillMaxWidth()) {
            Text("稍后5分钟", color = Color.White)
        }
        OutlinedButton(onClick = onSkip, modifier = Modifier.fillMaxWidth()) {
            Text("跳过", color = Color.White)
        }
    }
}
