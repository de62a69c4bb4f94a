/*
 * Accepts the rotate confirmation: the flag is cleared first, so the dialog closes even if
 * onRotate then throws.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class ConfirmRotateAction(
    val onRotate: () -> Unit,
    val confirmRotate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmRotate.value = false
        onRotate()
    }
}
