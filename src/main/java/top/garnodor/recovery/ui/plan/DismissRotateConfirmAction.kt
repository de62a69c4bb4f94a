/*
 * Cancels the rotate confirmation by resetting confirmRotate to false without calling any rotate
 * callback.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class DismissRotateConfirmAction(
    val confirmRotate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmRotate.value = false
    }
}
