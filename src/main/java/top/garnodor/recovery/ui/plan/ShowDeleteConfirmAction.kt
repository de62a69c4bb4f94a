/*
 * Opens the delete confirmation by setting confirmDelete to true; ConfirmDeleteAction and
 * ManagePatientDismissDeleteAction reset it.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class ShowDeleteConfirmAction(
    val confirmDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = true
    }
}
