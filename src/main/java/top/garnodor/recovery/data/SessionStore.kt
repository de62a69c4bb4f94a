/*
 * Keeps the signed-in user's id, the session cookie and the last opened patient in
 * SharedPreferences, so a restart stays signed in.
 */
package top.garnodor.recovery.data

import android.content.Context
import android.content.SharedPreferences

object SessionStore {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    }

    val userId: String? get() = prefs.getString("userId", null)

    var cookie: String?
        get() = prefs.getString("cookie", null)
        set(value) = prefs.edit().putString("cookie", value).apply()

    var lastPatientId: String?
        get() = prefs.getString("lastPatientId", null)
        set(value) = prefs.edit().putString("lastPatientId", value).apply()

    fun saveUser(user: User) {
        prefs.edit().putString("userId", user.id).putString("email", user.email)
            .putString("name", user.name).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
