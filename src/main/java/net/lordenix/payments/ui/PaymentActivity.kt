package net.lordenix.payments.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import interfaces.ActivityController
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.data.remote.response.PaymentReceiptResponseModel
import session.SessionManager

/**
 * The SDK's screen, which the merchant's app starts with intent(context, request) for a result:
 * RESULT_OK with the receipt in EXTRA_RECEIPT, RESULT_PAYMENT_FAILED with EXTRA_MESSAGE, or
 * RESULT_SDK_ERROR with EXTRA_ERROR_CODE and EXTRA_MESSAGE. Back on the first screen cancels.
 */
class PaymentActivity : AppCompatActivity(), ActivityController {

    /**
     * Keeps the merchant's request (and its theme) for the session before any screen loads, then
     * hosts the SDK's navigation graph, which starts at the home screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        val request = intent.getSerializableExtra(EXTRA_SERVICE_REQUEST) as ServiceRequestModel?
            ?: throw IllegalArgumentException("PaymentActivity needs a service request")
        if (savedInstanceState == null) SessionManager.startSession(request)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.xml.nav_graph)
            supportFragmentManager.beginTransaction()
                .replace(R.id.navHostContainer, host)
                .setPrimaryNavigationFragment(host)
                .commitNow()
        }
    }

    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    override fun onPaymentSuccess(receipt: PaymentReceiptResponseModel) =
        finishWith(RESULT_OK, Intent().putExtra(EXTRA_RECEIPT, receipt))

    override fun onPaymentFailure(message: String) =
        finishWith(RESULT_PAYMENT_FAILED, Intent().putExtra(EXTRA_MESSAGE, message))

    override fun onError(code: String, message: String) = finishWith(
        RESULT_SDK_ERROR, Intent().putExtra(EXTRA_ERROR_CODE, code).putExtra(EXTRA_MESSAGE, message)
    )

    private fun finishWith(resultCode: Int, data: Intent) {
        setResult(resultCode, data)
        finish()
    }

    companion object {
        const val EXTRA_SERVICE_REQUEST = "service_request"
        const val EXTRA_RECEIPT = "payment_receipt"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_ERROR_CODE = "error_code"
        const val RESULT_PAYMENT_FAILED = RESULT_FIRST_USER
        const val RESULT_SDK_ERROR = RESULT_FIRST_USER + 1

        /** The intent that starts the SDK for this request. */
        fun intent(context: Context, request: ServiceRequestModel): Intent =
            Intent(context, PaymentActivity::class.java).putExtra(EXTRA_SERVICE_REQUEST, request)
    }
}
