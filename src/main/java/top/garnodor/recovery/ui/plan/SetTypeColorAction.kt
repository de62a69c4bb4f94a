/*
 * Replaces the entry at index with a copy of type that carries the new hex color and a shade
 * recomputed from it, then passes the new list to onChange.
 */
package top.garnodor.recovery.ui.plan

import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryType

class SetTypeColorAction(
    private val onChange: (List<RecoveryType>) -> Unit,
    private val types: List<RecoveryType>,
    private val index: Int,
    private val type: RecoveryType,
    private val hex: String,
) : () -> Unit {
    override fun invoke() {
            val arr = types.toMutableList()
            // The shade is rebuilt from hex with the same 0.93 factor AddTypeAction uses, so color
            // and shade stay paired. An index outside types throws here.
            arr[index] = type.copy(color = hex, shade = RecoveryDefaults.shade(hex, 0.93))
            onChange(arr)
        };
}
