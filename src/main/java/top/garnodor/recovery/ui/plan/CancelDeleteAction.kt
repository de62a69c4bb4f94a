/*
 * Dismisses the delete confirmation by clearing its flag, without calling any deletion.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class CancelDeleteAction(
    private val confirmDeleteState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmDeleteState.value = false
    }
}
