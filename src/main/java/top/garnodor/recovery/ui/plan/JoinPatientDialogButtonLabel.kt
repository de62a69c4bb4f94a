/*
 * Shows either a small progress spinner or the 加入 text as a button's content, so the same button
 * shows progress without needing different layout code.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class JoinPatientDialogButtonLabel(
    val busy: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // While busy, a 16 dp spinner with a 2 dp stroke replaces the text; the RowScope argument
        // is never used.
        if (busy) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text(text = "加入")
        }
    }
}
