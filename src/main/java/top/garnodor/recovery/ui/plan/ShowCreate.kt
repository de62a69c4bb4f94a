/*
 * Callable that sets the shared showCreate flag to true and never clears it.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class ShowCreate(
    val showCreate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCreate.value = true
    }
}
