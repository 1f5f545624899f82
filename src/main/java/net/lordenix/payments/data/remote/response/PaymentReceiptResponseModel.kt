/*
 * The receipt and every nested type are Serializable, so the whole receipt can travel as a
 * navigation argument to the receipt screen and as the EXTRA_RECEIPT extra of the SDK's result.
 * transactionStatus holds a PaymentStatus code.
 */
package net.lordenix.payments.data.remote.response

import java.io.Serializable

/**
 * The gateway's answer to a payment. transactionDate is "yyyy-MM-dd HH:mm:ss"; the reason fields
 * are set only when the payment was not authorized.
 */
data class PaymentReceiptResponseModel(
    val transactionStatus: Int,
    val processMethod: Int,
    val transactionId: String,
    val transactionDate: String,
    val reasonCode: String?,
    val reasonMessage: String?,
    val isConvenienceFeeEnable: Boolean,
    val result: Result,
    val tenderInfo: TenderInfo,
    val billingContact: BillingContact
) : Serializable {
    data class Result(val authCode: String) : Serializable

    /**
     * The amounts break down the money the gateway took. The account fields are nullable, and a
     * receipt sets only some of them.
     */
    data class TenderInfo(
        val amount: Double,
        val captureAmount: Double,
        val commission: Double,
        val discountAmount: Double,
        val taxAmount: Double,
        val accountHolderName: String?,
        val maskAccount: String?,
        val upiId: String?,
        val bankName: String?,
        val walletProvider: String?
    ) : Serializable

    data class BillingContact(val name: Name, val email: String, val phone: String) : Serializable

    data class Name(val firstName: String, val lastName: String) : Serializable
}
