/*
 * Cancels a pending member removal by setting confirmRemove back to null; no removal callback is
 * called.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState
import top.garnodor.recovery.data.Member

internal class DismissRemoveConfirmAction(
    val confirmRemove: MutableState<Member?>,
) : () -> Unit {
    override fun invoke() {
        confirmRemove.value = null
    }
}
