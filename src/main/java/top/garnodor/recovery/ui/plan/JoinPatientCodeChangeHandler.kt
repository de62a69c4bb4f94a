/*
 * Normalizes typed join codes before they are stored in the shared code state.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class JoinPatientCodeChangeHandler(
    val code: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        val upper = p1.uppercase()
        // Uppercasing runs before truncation, so a 14-character input keeps only its first 12
        // uppercased characters.
        val limited = upper.take(12)
        code.value = limited
    }
}
