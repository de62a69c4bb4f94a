/*
 * Closes the join view by setting its shared visibility flag to false.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class HideJoin(
    private val showJoin: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showJoin.value = false
    }
}
