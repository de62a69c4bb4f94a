/*
 * A task category: the key tasks refer to, its name, its colour and a light shade of it.
 */
package top.garnodor.recovery.data

data class RecoveryType(
    val key: String,
    val name: String,
    val color: String,
    val shade: String
)
