/*
 * Immutable patient record; member and task counts default to one and zero, and the members list
 * may be null.
 */
package top.garnodor.recovery.data

data class Patient(
    val id: String,
    val name: String,
    val note: String? = null,
    val role: String,
    val bindCode: String? = null,
    val ownerName: String = "",
    val memberCount: Int = 1,
    val taskCount: Int = 0,
    val createdAt: String? = null,
    val members: List<Member>? = null,
)
