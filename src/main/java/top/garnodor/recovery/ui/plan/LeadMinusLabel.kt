/*
 * Emits a single minus sign as Text for a Row-scoped content slot.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.LeadMinusLabel() { Text("−") }
