/*
 * Accepts the delete confirmation: confirmDelete is reset to false before onDelete runs, so the
 * dialog state closes first.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class ConfirmDeleteAction(
    val onDelete: () -> Unit,
    val confirmDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
        onDelete()
    }
}
