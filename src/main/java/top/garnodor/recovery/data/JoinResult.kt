/*
 * Holds a patient id, an optional name and an already-joined flag.
 */
package top.garnodor.recovery.data

data class JoinResult(
    val patientId: String,
    val name: String?,
    val alreadyJoined: Boolean
)
