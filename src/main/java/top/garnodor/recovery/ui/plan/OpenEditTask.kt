/*
 * Opens task editing by storing the chosen task in shared state, then setting the flag that shows
 * the editor.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState
import top.garnodor.recovery.data.RecoveryTask

internal class OpenEditTask(
    private val editTask: MutableState<RecoveryTask?>,
    private val editOpen: MutableState<Boolean>,
) : (RecoveryTask) -> Unit {
    override operator fun invoke(task: RecoveryTask) {
        editTask.value = task
        editOpen.value = true
    }
}
