/*
 * Emits a short fixed Chinese label as Text within a RowScope slot.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CancelResetLabel() { Text("取消") }
