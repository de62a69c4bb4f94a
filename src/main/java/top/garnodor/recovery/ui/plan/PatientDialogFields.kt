/*
 * Reads and writes the create and join dialogs' fields, each kept in a MutableState that the
 * dialog owns.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal fun createPatientName(state: MutableState<String>): String = state.value

internal fun setCreatePatientName(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun createPatientNote(state: MutableState<String>): String = state.value

internal fun setCreatePatientNote(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setCreatePatientError(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun joinPatientCode(state: MutableState<String>): String = state.value

internal fun setJoinPatientError(state: MutableState<String>, value: String) {
    state.value = value
}
