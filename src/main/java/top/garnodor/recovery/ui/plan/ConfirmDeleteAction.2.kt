/*
 * Closes the delete confirmation by clearing its flag, then runs the onDelete callback.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class ConfirmDeleteAction(
    private val onDelete: () -> Unit,
    private val confirmDeleteState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmDeleteState.value = false
        onDelete()
    }
}
