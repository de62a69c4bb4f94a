/*
 * Returns a copy of types without the entry at index and passes it to onChange; if index is out of
 * range, nothing is dropped.
 */
package top.garnodor.recovery.ui.plan

import top.garnodor.recovery.data.RecoveryType

// 删除类型：去掉该行
class RemoveTypeAction(
    private val onChange: (List<RecoveryType>) -> Unit,
    private val types: List<RecoveryType>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        var arr = types.filterIndexed { i, _ -> i != index };
        onChange(arr)
    }
}
