/*
 * Shared no-op for string callbacks whose input is simply discarded.
 */
package top.garnodor.recovery.ui.plan

private object IgnoreString : (String) -> Unit {
    override operator fun invoke(text: String) = Unit
}
