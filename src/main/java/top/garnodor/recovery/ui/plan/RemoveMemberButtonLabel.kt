/*
 * Labels a member's remove button in the theme's error color, with wording chosen per member.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.garnodor.recovery.data.Member

internal class RemoveMemberButtonLabel(
    val member: Member,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // isSelf decides the text: 退出 for the current user's own entry, 移除 for anyone else, so
        // one button covers both cases.
        Text(
            text = if (member.isSelf) {
                "退出"
            } else {
                "移除"
            },
            color = MaterialTheme.colorScheme.error,
        )
    }
}
