/*
 * Closes the delete confirmation without deleting anything, by setting the shared confirmDelete
 * flag back to false.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class ManagePatientDismissDeleteAction(
    val confirmDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
    }
}
