/*
 * Label for a preset preparation-minutes button; 0 gets its own wording instead of a count.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun prepMinutesLabel(m: Int): @Composable () -> Unit = {
    Text(if (m == 0) "不备餐" else "$m 分钟")
}
