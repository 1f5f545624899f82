package net.lordenix.payments.domain.enums

/**
 * The kind of transaction the merchant's app asks the SDK for, by the value the gateway expects.
 */
enum class RequestType(private val value: Int) {
    Sale(1);

    /** Returns the gateway's value for this request type. */
    fun value(): Int = value
}
