/*
 * Callback with no arguments that sets the shared flag showing the types view.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class ShowTypes(
    private val showTypes: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showTypes.value = true
    }
}
