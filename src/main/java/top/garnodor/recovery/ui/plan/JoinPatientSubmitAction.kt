/*
 * Validates the join form when invoked. A blank code stores an error message through
 * setJoinPatientError. Otherwise onSubmit receives the code with surrounding whitespace trimmed.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class JoinPatientSubmitAction(
    private val onSubmit: (String) -> Unit,
    private var codeDelegate: MutableState<String>,
    private var errorDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        when {
            joinPatientCode(codeDelegate).isBlank() -> setJoinPatientError(errorDelegate, "请输入绑定码")
            else -> onSubmit(joinPatientCode(codeDelegate).trim())
        }
    }
}
