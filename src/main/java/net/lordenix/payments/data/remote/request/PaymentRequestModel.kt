package net.lordenix.payments.data.remote.request

import java.io.Serializable

/**
 * What the gateway needs to take a payment: the amount, the method's code, who pays whom, and the
 * details of the one method used (a card, a UPI id, a bank or wallet code, or a saved account),
 * and the customer profile chosen for it, if the merchant has profiles.
 */
data class PaymentRequestModel(
    val amount: Double,
    val processMethod: Int,
    val merchantId: String,
    val email: String,
    val phone: String,
    val card: Card? = null,
    val upiId: String? = null,
    val subProcessCode: String? = null,
    val customerAccountId: String? = null,
    val customerProfileId: String? = null
) : Serializable {
    data class Card(
        val number: String,
        val expiry: String,
        val cvv: String,
        val holderName: String
    ) : Serializable
}
