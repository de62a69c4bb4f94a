/*
 * Opens the rotate confirmation by setting confirmRotate to true; ConfirmRotateAction and
 * DismissRotateConfirmAction set it back to false.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class ShowRotateConfirmAction(
    val confirmRotate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmRotate.value = true
    }
}
