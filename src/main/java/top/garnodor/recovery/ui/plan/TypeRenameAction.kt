/*
 * Copies types, replaces the entry at index with t renamed to value, and passes the new list to
 * onChange; types itself stays unchanged.
 */
package top.garnodor.recovery.ui.plan

import top.garnodor.recovery.data.RecoveryType

internal class TypeRenameAction(
    private val onChange: (List<RecoveryType>) -> Unit,
    private val types: List<RecoveryType>,
    private val index: Int,
    private val t: RecoveryType
) : (String) -> Unit {
    override fun invoke(value: String) {
        onChange(types.toMutableList().also { list -> list[index] = t.copy(name = value) })
    }
}
