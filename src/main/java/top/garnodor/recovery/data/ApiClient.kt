/*
 * Plain HTTP calls to the backend. The base address comes from the system property
 * "recovery.api" and defaults to the stand-in on this machine. The session cookie the server
 * sets is kept in SessionStore and sent back on every call; a non-2xx reply throws ApiException
 * with the server's "error" text.
 */
package top.garnodor.recovery.data

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

object ApiClient {
    val gson = Gson()

    var baseUrl: String = System.getProperty("recovery.api") ?: "http://127.0.0.1:8787"

    fun get(path: String): String = call("GET", path, null)

    fun post(path: String, body: String): String = call("POST", path, body)

    private fun call(method: String, path: String, body: String?): String {
        val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = 10_000
            conn.readTimeout = 15_000
            SessionStore.cookie?.let { conn.setRequestProperty("Cookie", it) }
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val status = conn.responseCode
            conn.getHeaderField("Set-Cookie")?.let { SessionStore.cookie = it.substringBefore(';') }
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            if (status !in 200..299) {
                val error = try {
                    JsonParser.parseString(text).asJsonObject.get("error")?.asString
                } catch (e: Exception) {
                    null
                }
                throw ApiException(status, error ?: "请求失败（$status）")
            }
            return text
        } finally {
            conn.disconnect()
        }
    }
}
