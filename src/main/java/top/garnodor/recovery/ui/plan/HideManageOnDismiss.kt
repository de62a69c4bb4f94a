/*
 * Clears the manage view's visibility flag, the same single write that HideManage makes.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class HideManageOnDismiss(
    private val showManage: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showManage.value = false
    }
}
