/*
 * Click handler that selects a task type by writing its key, not its display name, into typeState.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState
import top.garnodor.recovery.data.RecoveryType

internal class TaskEditTypeSelectAction(
    private val t: RecoveryType,
    private val typeState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        typeState.value = t.key
    }
}
