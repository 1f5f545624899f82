package net.lordenix.payments.data.remote.request

import java.io.Serializable
import net.lordenix.payments.domain.enums.RequestType

/**
 * What the merchant's app hands to the SDK when it starts the payment screen. gatewayUrl is the
 * payment gateway's base address (a setting of the merchant's app, never fixed in the SDK); the
 * theme colours are "#RRGGBB" strings, or null to keep the SDK's own colours.
 */
data class ServiceRequestModel(
    val secretKey: String,
    val accessKey: String,
    val amount: Double,
    val requestType: RequestType,
    val merchantID: String,
    val email: String,
    val phone: String,
    val gatewayUrl: String,
    val primaryColor: String? = null,
    val onPrimaryColor: String? = null,
    val timeoutSeconds: Int = 30
) : Serializable
