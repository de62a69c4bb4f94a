/*
 * Emits one fixed Chinese label as Text inside a RowScope, and nothing else.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ResetDefaultsLabel() { Text("恢复默认计划与设置") }
