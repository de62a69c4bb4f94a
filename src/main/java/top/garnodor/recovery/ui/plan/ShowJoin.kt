/*
 * Callable that sets the shared showJoin flag to true and never clears it.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class ShowJoin(
    val showJoin: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showJoin.value = true
    }
}
