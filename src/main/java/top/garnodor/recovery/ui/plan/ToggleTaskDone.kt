/*
 * Adapts a task-row callback into a view-model call that marks a task done or not done on the
 * currently selected day.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState
import java.util.Calendar
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryTask
import top.garnodor.recovery.ui.RecoveryViewModel

internal class ToggleTaskDone(
    private val dates: List<Calendar>,
    private val vm: RecoveryViewModel,
    private val curDay: MutableState<Int>,
) : (top.garnodor.recovery.data.RecoveryTask, Boolean) -> Unit {
    override operator fun invoke(task: RecoveryTask, done: Boolean) {
        // curDay is one-based, so 1 reads dates[0]; any value outside 1..dates.size throws.
        vm.toggleDone(task.id, RecoveryDefaults.dateKey(dates[curDay.value - 1]), done)
    }
}
