/*
 * Normalizes typed join codes before they are stored in the shared code state.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class JoinPatientCodeChangeHandler(
    val code: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Uppercasing runs before truncation, so a 14-character input keeps only its first 12
        // uppercased characters.
        code.value = text.uppercase().take(12)
    }
}
