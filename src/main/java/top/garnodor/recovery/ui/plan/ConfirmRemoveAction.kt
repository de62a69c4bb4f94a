/*
 * Accepts a pending removal: confirmRemove is cleared to null first, then onRemove gets the id of
 * the member captured here, not whatever confirmRemove held.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState
import top.garnodor.recovery.data.Member

internal class ConfirmRemoveAction(
    val onRemove: (String) -> Unit,
    val member: Member,
    val confirmRemove: MutableState<Member?>,
) : () -> Unit {
    override fun invoke() {
        confirmRemove.value = null
        onRemove(member.id)
    }
}
