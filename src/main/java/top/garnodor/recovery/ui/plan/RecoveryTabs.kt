/*
 * Draws three tabs and selects the one whose position equals the shared tab index. Clicking a tab
 * stores its position.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RecoveryTabs(
    val tab: MutableState<Int>,
) {
    @Composable
    internal fun RecoveryTabs() {
        // A tab's index is its position in this list, 0 to 2, so reordering the titles changes
        // what each stored index selects.
        listOf("今日计划", "执行记录", "设置").forEachIndexed { i, title ->
            Tab(
                tab.value == i,
                {
                    tab.value = i
                },
                text = {
                    Text(title)
                },
            )
        }
    }
}
