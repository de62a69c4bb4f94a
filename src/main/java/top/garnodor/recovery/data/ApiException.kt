/*
 * A non-2xx reply from the backend: the HTTP status and the server's "error" text.
 */
package top.garnodor.recovery.data

class ApiException(val status: Int, message: String) : Exception(message)
