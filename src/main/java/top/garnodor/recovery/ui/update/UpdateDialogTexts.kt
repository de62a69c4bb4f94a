/*
 * Holds two Text lambdas for a dialog's button-row slots, one for the postpone label and one for
 * the update label, as shared, reassignable fields.
 */
package top.garnodor.recovery.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object UpdateDialogTexts {
  @JvmField var laterLabel: @Composable RowScope.() -> Unit = { Text(text = "以后再说") }

  @JvmField var updateNowLabel: @Composable RowScope.() -> Unit = { Text(text = "立即更新") }
}
