/*
 * Preset button handler that writes the minute value m as text, replacing whatever the field held.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class PrepMinutesSet(
    private val m: Int,
    private val prepMinTextState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        prepMinTextState.value = m.toString()
    }
}
