package top.garnodor.recovery.data

/**
 * 成员的精简视图。
 */
data class Member(
    val id: String,
    val name: String,
    val role: String,
    val isSelf: Boolean = false,
    val joinedAt: String? = null
)
