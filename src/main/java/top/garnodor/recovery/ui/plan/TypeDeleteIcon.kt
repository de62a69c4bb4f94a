/*
 * Draws the close icon on a type row. The accessibility label says the type is in use whenever
 * used is above zero, but the tint depends only on canDelete, so the two inputs are set
 * independently.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
internal fun TypeDeleteIcon(used: Int, canDelete: Boolean) {
    val tip = if (used > 0) "使用中不可删除" else "删除"
    Icon(Icons.Filled.Close, contentDescription = tip, tint = if (canDelete) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.outline)
}
