/*
 * Keeps only digits, then the first three of them, so "1a2b34" becomes "123"; the save step clamps
 * the value further.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class PrepMinutesFilter(
    private val prepMinTextState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        prepMinTextState.value = text.filter { ch -> ch.isDigit() }.take(3)
    }
}
