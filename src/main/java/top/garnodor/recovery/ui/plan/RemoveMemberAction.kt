/*
 * Starts removing one member by storing that member in confirmRemove; a non-null value there marks
 * which member is waiting for confirmation.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState
import top.garnodor.recovery.data.Member

internal class RemoveMemberAction(
    val member: Member,
    val confirmRemove: MutableState<Member?>,
) : () -> Unit {
    override fun invoke() {
        confirmRemove.value = member
    }
}
