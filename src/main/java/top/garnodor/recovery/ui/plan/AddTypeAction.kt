/*
 * Appends a new type whose color cycles through palette and whose shade is derived from that
 * color, then passes the grown list to onChange.
 */
package top.garnodor.recovery.ui.plan

import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryType

class AddTypeAction(
    private val palette: List<String>,
    private val types: List<RecoveryType>,
    private val onChange: (List<RecoveryType>) -> Unit,
) : () -> Unit {
    override fun invoke() {
                // The palette is picked by the current count: with 5 colors and 7 types, 7 % 5 = 2
                // selects palette[2]. An empty palette throws on modulo by zero.
                val color = palette[types.size % palette.size]
                // The name is numbered from size + 1, so a list of 2 yields 新类型3.
                onChange(
                    types + RecoveryType(
                        key = "ty" + System.currentTimeMillis(),
                        name = "新类型" + (types.size + 1),
                        color = color,
                        shade = RecoveryDefaults.shade(color, 0.93)
                    )
                )
            };
}
