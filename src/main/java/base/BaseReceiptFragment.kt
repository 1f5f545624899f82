package base

import androidx.fragment.app.Fragment
import interfaces.ActivityController
import net.lordenix.payments.data.remote.response.PaymentReceiptResponseModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import session.SessionManager
import utils.AnalyticsTracker

/** The receipt screen's frame: its binding steps, and ending the SDK with the payment's result. */
abstract class BaseReceiptFragment : Fragment() {

    abstract fun getActivityController(): ActivityController

    abstract fun bindSuccessLayout()

    abstract fun bindFailureLayout()

    abstract fun bindSuccessPaymentDetails()

    abstract fun bindFailurePaymentDetails()

    abstract fun setSuccessClickListeners()

    abstract fun setFailureClickListeners()

    abstract fun navigateOnPaymentResult()

    abstract fun loadMerchantSettings()

    /** The merchant's settings kept for this session, or null when none were loaded. */
    fun getMerchantSettings(): SettingResponseModel? = SessionManager.getMerchantSettings()

    /** Reports the error and ends the SDK with it. */
    fun sendErrorEvent(code: String, message: String) {
        AnalyticsTracker.trackEvent("SdkError $code", message)
        getActivityController().onError(code, message)
    }

    fun onPaymentSuccess(receipt: PaymentReceiptResponseModel) =
        getActivityController().onPaymentSuccess(receipt)

    fun onPaymentFailure(message: String) = getActivityController().onPaymentFailure(message)
}
