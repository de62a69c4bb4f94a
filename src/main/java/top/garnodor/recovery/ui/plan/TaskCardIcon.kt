/*
 * Draws a task card's completion icon, picking its vector, accessibility label and tint from the
 * single done flag.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun TaskCardIcon(done: Boolean) {
    val imageVector =
        if (done) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked
    // The label switches on the same flag as the icon, so screen readers hear text matching the
    // shown state.
    val description = if (done) "\u6807\u8bb0\u672a\u5b8c\u6210" else "\u6807\u8bb0\u5b8c\u6210"
    // The undone tint comes from the theme, while done uses a fixed ARGB value.
    val tint =
        if (done) Color(0xFF16A34A) else MaterialTheme.colorScheme.outline

    Icon(
        imageVector = imageVector,
        contentDescription = description,
        tint = tint
    )
}
