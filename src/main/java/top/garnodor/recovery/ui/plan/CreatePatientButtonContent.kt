/*
 * Supplies the content of the create button: a small 16 dp spinner with a 2 dp stroke while busy,
 * and the create label otherwise.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * busy is fixed at construction, so a new instance is needed when the busy state changes.
 */
internal class CreatePatientButtonContent(
    private val busy: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        if (busy) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text("创建")
        }
    }
}
