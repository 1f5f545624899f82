package api

import net.lordenix.payments.data.remote.response.ErrorModel

/** The outcome of one gateway call. */
sealed class ApiResource<out T> {
    /** A 2xx reply; its body may be empty. */
    class ApiSuccess<T>(private val data: T?) : ApiResource<T>() {
        fun data(): T? = data
    }

    /** A reply that isn't 2xx, with the gateway's error. */
    class ApiError(private val error: ErrorModel) : ApiResource<Nothing>() {
        fun error(): ErrorModel = error
    }

    /** No reply: unknown host, refused connection, timeout and the like. */
    class NetworkFailure(private val exception: Throwable) : ApiResource<Nothing>() {
        fun exception(): Throwable = exception
    }
}
