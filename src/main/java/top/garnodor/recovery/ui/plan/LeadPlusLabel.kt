/*
 * Emits a single full-width plus sign as Text inside a RowScope.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.LeadPlusLabel() { Text("＋") }
