/*
 * Draws the body of a recovery reminder alarm as a centered column. It shows a header with the
 * recovery type and reminder kind, the task time, the title, an optional location and note, and
 * then a row of three buttons. All data and callbacks come in through the constructor, so the
 * content only reflects what it was built with. The buttons just forward clicks to the snooze,
 * skip and finish callbacks the caller supplies.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryType

/**
 * Implements the composable function type so an instance can be passed anywhere a composable
 * content lambda is expected. The color parameter tints only the finish button's text.
 */
internal class AlarmDialogContent(
    private val type: RecoveryType,
    private val info: AlarmInfo,
    private val onSnooze: () -> Unit,
    private val onSkip: () -> Unit,
    private val onFinish: () -> Unit,
    private val color: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The header's suffix is one of two fixed labels, chosen by info.hourly.
            Text(
                "${type.name} · ${if (info.hourly) "整点提醒" else "到点提醒"}",
                color = Color.White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.labelLarge,
            )
            // The result of hm12 is destructured into hour and minute and zero-padded, so 7 and 5
            // render as 07:05.
            Text(
                RecoveryDefaults.hm12(info.task.time).let { (h, m) -> "%02d:%02d".format(h, m) },
                color = Color.White,
                style = MaterialTheme.typography.displayMedium,
            )
            Text(
                info.task.title,
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
            )
            // A null, empty or whitespace-only location produces no row at all.
            info.task.loc?.takeIf { it.isNotBlank() }?.let {
                Text("📍 $it", color = Color.White.copy(alpha = 0.9f))
            }
            // A note is shown only for reminders that are not hourly, and, as with the location,
            // only when it is not blank.
            if (!info.hourly) {
                info.task.plan?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = Color.White.copy(alpha = 0.9f), style = MaterialTheme.typography.bodySmall)
                }
            }
            Spacer(Modifier.height(6.dp))
            // Each button has weight 1f, so the three buttons split the row width equally.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Button(
                    onClick = onSnooze,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White.copy(alpha = 0.2f),
                        contentColor = Color.White,
                    ),
                    modifier = Modifier.weight(1f),
                ) { Text("推迟") }
                Button(
                    onClick = onSkip,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White.copy(alpha = 0.2f),
                        contentColor = Color.White,
                    ),
                    modifier = Modifier.weight(1f),
                ) { Text("跳过") }
                // The finish button inverts the colour scheme, with a white container and the
                // caller's color as text, which sets it apart from the two translucent buttons.
                Button(
                    onClick = onFinish,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White,
                        contentColor = color,
                    ),
                    modifier = Modifier.weight(1f),
                ) { Text("完成") }
            }
        }
    }
}
