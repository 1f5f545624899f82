/*
 * The merchant's side, as a host app runs the SDK (Robolectric is the Android host here): builds a
 * service request, starts the SDK's payment screen against the gateway at -Dgateway.url (the
 * stand-in gateway of stubs/, started here, when none is given), prints what the home screen shows,
 * then leaves it and prints the result the SDK ends with.
 */
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.squareup.picasso.PicassoProvider
import gateway.GatewayStub
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.domain.enums.RequestType
import net.lordenix.payments.testing.idleUntil
import net.lordenix.payments.ui.PaymentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Robolectric supplies the Android framework on the JVM, so the SDK's activity, views and dialogs
 * run without a device.
 */
@RunWith(RobolectricTestRunner::class)
class MerchantExample {
    /**
     * The only test here; it prints what happened rather than asserting, so it fails only when a
     * call throws.
     */
    @Test
    fun run() {
        val gatewayUrl = System.getProperty("gateway.url") ?: GatewayStub().start().url
        // The arguments are positional; the last one is the gateway URL chosen on the line above,
        // and it is handed to the SDK with the request.
        val request = ServiceRequestModel(
            "sk_test_9d0e11", "ak_test_c3f8a2", 499.0, RequestType.Sale, "M2002",
            "asha@example.com", "9876543210", gatewayUrl
        )
        Robolectric.setupContentProvider(PicassoProvider::class.java, "net.lordenix.payments.com.squareup.picasso")
        val intent = PaymentActivity.intent(ApplicationProvider.getApplicationContext(), request)
        // setup() moves the activity through create, start and resume, so its views exist before
        // they are looked up.
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        val content = activity.findViewById<View>(R.id.contentView)
        // Either of two outcomes ends the wait: the home content has become visible, or a dialog
        // is showing. The branch below handles each one.
        idleUntil { content.visibility == View.VISIBLE || ShadowDialog.getLatestDialog()?.isShowing == true }

        if (content.visibility == View.VISIBLE) {
            // Keeps only the sections whose view is visible, in the map's insertion order; with
            // just UPI and card shown, the line reads "pay by UPI, card".
            val sections = mapOf(
                R.id.layoutSavedOptions to "saved options", R.id.layoutUpiCard to "UPI",
                R.id.layoutCardPayment to "card", R.id.layoutNetBankingCard to "net banking",
                R.id.layoutWalletCard to "wallets"
            ).filterKeys { activity.findViewById<View>(it).visibility == View.VISIBLE }.values
            println("Home screen: ${activity.findViewById<TextView>(R.id.amountText).text}, pay by ${sections.joinToString()}")
            // Backs out the way a customer would; how the activity responds decides the result
            // that is read below.
            activity.onBackPressedDispatcher.onBackPressed()
        } else {
            // The dialog that ended the wait; its title is printed in place of the home screen.
            val dialog = ShadowDialog.getLatestDialog()
            println("Home screen: ${dialog.findViewById<TextView>(R.id.tvDialogTitle).text}")
            dialog.findViewById<View>(R.id.btnDialogPositive).performClick()
        }
        val result = shadowOf(activity)
        // Any code other than the two known ones is printed as a bare number.
        val ended = when (result.resultCode) {
            Activity.RESULT_CANCELED -> "cancelled by the customer"
            // The error code and the message are read from the extras of the result intent.
            PaymentActivity.RESULT_SDK_ERROR ->
                "error ${result.resultIntent.getStringExtra(PaymentActivity.EXTRA_ERROR_CODE)}: " +
                    result.resultIntent.getStringExtra(PaymentActivity.EXTRA_MESSAGE)
            else -> "result code ${result.resultCode}"
        }
        println("SDK ended: $ended")
    }
}
