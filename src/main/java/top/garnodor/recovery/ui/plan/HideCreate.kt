/*
 * Closes the create view by clearing its shared visibility flag; no other state changes.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class HideCreate(
    private val showCreate: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showCreate.value = false
    }
}
