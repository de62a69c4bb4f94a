/*
 * Closes the manage view by clearing its shared visibility flag.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class HideManage(
    private val showManage: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showManage.value = false
    }
}
