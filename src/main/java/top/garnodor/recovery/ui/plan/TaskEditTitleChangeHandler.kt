/*
 * Stores each edit of the task title exactly as typed, with no trimming or length limit.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class TaskEditTitleChangeHandler(
    val title: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        title.value = text
    }
}
