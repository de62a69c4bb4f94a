package top.garnodor.recovery.data

/** 服务器公布的最新版本。 */
data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val notes: String? = null
)
