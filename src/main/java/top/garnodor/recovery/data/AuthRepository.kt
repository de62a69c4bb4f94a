/*
 * Wraps the backend's auth endpoints and runs each call on the IO dispatcher. login and register
 * serialise their fields with ApiClient.gson and POST them. They then read the "user" member of
 * the JSON reply into a User and store it through SessionStore.saveUser before returning it. me
 * does the same with a GET, but returns null and saves nothing when "user" is absent or JSON null;
 * once its caller is cancelled, as a sign-out cancels the start's check, it saves nothing either.
 */
package top.garnodor.recovery.data

import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

object AuthRepository {

    /**
     * 登录。成功后保存用户并返回该用户。
     */
    suspend fun login(email: String, password: String): User = withContext(Dispatchers.IO) {
        val payload = ApiClient.gson.toJson(
            mapOf("email" to email.trim(), "password" to password)
        )
        val raw = ApiClient.post("/api/auth/login", payload)
        // Parsing throws if the reply is not a JSON object, so nothing is saved and the error
        // reaches the caller.
        val obj = JsonParser.parseString(raw).asJsonObject
        val user = ApiClient.gson.fromJson(obj.get("user"), User::class.java)
        SessionStore.saveUser(user)
        user
    }

    suspend fun register(email: String, password: String, name: String?): User = withContext(Dispatchers.IO) {
        val payload = ApiClient.gson.toJson(
            buildMap {
                put("email", email.trim())
                put("password", password)
                // A blank name is left out of the body rather than sent as an empty string.
                if (!name.isNullOrBlank()) put("name", name.trim())
            }
        )
        val raw = ApiClient.post("/api/auth/register", payload)
        val obj = JsonParser.parseString(raw).asJsonObject
        val user = ApiClient.gson.fromJson(obj.get("user"), User::class.java)
        SessionStore.saveUser(user)
        user
    }

    suspend fun me(): User? = withContext(Dispatchers.IO) {
        val raw = ApiClient.get("/api/auth/me")
        val obj = JsonParser.parseString(raw).asJsonObject
        val el = obj.get("user")
        if (el == null || el.isJsonNull) return@withContext null
        val user = ApiClient.gson.fromJson(el, User::class.java)
        // A check that a sign-out cancelled meanwhile must not store the user again.
        ensureActive()
        SessionStore.saveUser(user)
        user
    }

    suspend fun logout(): Any = withContext(Dispatchers.IO) {
        // 先用一个空 POST 通知后端；请求失败时忽略，最后总是清除本地 session
        try { ApiClient.post("/api/auth/logout", "{}") } catch (_: Exception) { Unit } finally { SessionStore.clear() }
    }
}
