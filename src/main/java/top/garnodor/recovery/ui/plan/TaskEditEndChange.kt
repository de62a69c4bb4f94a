/*
 * Applies the same five-character cap to the optional end time; its format is checked only on
 * save.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class TaskEditEndChange(
    private val endState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        endState.value = text.take(5)
    }
}
