/*
 * Opens the task edit delete confirmation by setting the shared confirmDelete flag to true.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class TaskEditShowDeleteConfirmAction(
    val confirmDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = true
    }
}
