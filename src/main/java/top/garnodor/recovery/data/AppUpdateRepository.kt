/*
 * Asks the backend for the newest published version; any failure gives null.
 */
package top.garnodor.recovery.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppUpdateRepository {
    suspend fun check(): AppVersion? = withContext(Dispatchers.IO) {
        try {
            ApiClient.gson.fromJson(ApiClient.get("/api/app/version"), AppVersion::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
