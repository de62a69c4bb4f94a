package top.garnodor.recovery.data

/** 当前登录的账号。 */
data class User(
    val id: String,
    val email: String,
    val name: String? = null
)
