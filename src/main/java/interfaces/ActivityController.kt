package interfaces

import net.lordenix.payments.data.remote.response.PaymentReceiptResponseModel

/**
 * What the SDK's screens ask of the activity that hosts them: the progress view, and ending the
 * SDK with its result for the merchant's app.
 */
interface ActivityController {
    fun showProgress()

    fun hideProgress()

    /** Ends the SDK: the payment was authorized. */
    fun onPaymentSuccess(receipt: PaymentReceiptResponseModel)

    /** Ends the SDK: the payment was not authorized, for this reason. */
    fun onPaymentFailure(message: String)

    /** Ends the SDK: it could not take a payment, with this error code and message. */
    fun onError(code: String, message: String)
}
