/*
 * Builds the composable label for a type chip, using the key when the name is blank.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.garnodor.recovery.data.RecoveryType

internal fun taskEditTypeLabel(t: RecoveryType): @Composable () -> Unit = {
    Text(t.name.ifBlank { t.key })
}
