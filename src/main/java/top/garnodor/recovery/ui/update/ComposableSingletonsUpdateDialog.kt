/*
 * Holds two Text lambdas for a dialog's button-row slots, one for the postpone label and one for
 * the update label, as shared, reassignable fields.
 */
package top.garnodor.recovery.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsUpdateDialog {
  @JvmField var lambda1: @Composable RowScope.() -> Unit = { Text(text = "以后再说") }

  @JvmField var lambda2: @Composable RowScope.() -> Unit = { Text(text = "立即更新") }
}
