/*
 * Wraps a weekday name as composable text for a day chip.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun dayLabel(name: String): @Composable () -> Unit = {
    Text(name)
}
