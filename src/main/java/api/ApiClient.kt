package api

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import net.lordenix.payments.data.remote.response.ErrorModel

/**
 * JSON over HTTP to the payment gateway. Each call blocks, so callers run it off the main thread;
 * the timeouts make a gateway that doesn't answer end in SocketTimeoutException.
 */
class ApiClient(private val timeoutMillis: Int) {
    private val gson = Gson()

    /**
     * Sends body as JSON (a GET when it is null) and reads the reply as type: a 2xx reply is
     * ApiSuccess, any other an ApiError with the gateway's ErrorModel, and a thrown exception a
     * NetworkFailure.
     */
    fun <T> call(url: String, body: Any?, type: Type): ApiResource<T> = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = timeoutMillis
        connection.readTimeout = timeoutMillis
        connection.setRequestProperty("Accept", "application/json")
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        }
        val status = connection.responseCode
        val stream = if (status in 200..299) connection.inputStream else connection.errorStream
        val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
        connection.disconnect()
        if (status in 200..299) {
            ApiResource.ApiSuccess(gson.fromJson<T>(text, type))
        } else {
            val error = try {
                gson.fromJson(text, ErrorModel::class.java)
            } catch (e: JsonParseException) {
                null
            }
            ApiResource.ApiError(error ?: ErrorModel(status.toString(), null))
        }
    } catch (e: Exception) {
        ApiResource.NetworkFailure(e)
    }
}
