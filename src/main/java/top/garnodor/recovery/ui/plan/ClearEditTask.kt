/*
 * Opens the editor for a new task by clearing editTask before setting editOpen to true.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState
import top.garnodor.recovery.data.RecoveryTask

internal class ClearEditTask(
    val editTask: MutableState<RecoveryTask?>,
    val editOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editTask.value = null
        editOpen.value = true
    }
}
