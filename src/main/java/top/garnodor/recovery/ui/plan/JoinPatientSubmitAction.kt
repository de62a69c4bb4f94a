/*
 * Validates the join form when invoked. A blank code stores an error message through
 * setJoinPatientError. Otherwise onSubmit receives the code with surrounding whitespace trimmed.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class JoinPatientSubmitAction(
    private val onSubmit: (String) -> Unit,
    private val codeState: MutableState<String>,
    private val errorState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        when {
            joinPatientCode(codeState).isBlank() -> setJoinPatientError(errorState, "请输入绑定码")
            else -> onSubmit(joinPatientCode(codeState).trim())
        }
    }
}
