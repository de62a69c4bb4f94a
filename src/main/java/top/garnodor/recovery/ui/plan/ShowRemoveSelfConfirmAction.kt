/*
 * Lets the current user start leaving by putting their own member into confirmRemove.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState
import top.garnodor.recovery.data.Member

internal class ShowRemoveSelfConfirmAction(
    val self: Member?,
    val confirmRemove: MutableState<Member?>,
) : () -> Unit {
    override fun invoke() {
        // If self is null the call does nothing, and any removal already pending stays as it was.
        self?.let { confirmRemove.value = it }
    }
}
