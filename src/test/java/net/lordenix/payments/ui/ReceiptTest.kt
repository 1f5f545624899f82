/*
 * Runs the payment screen under Robolectric against a local gateway and checks how each receipt
 * outcome ends the activity: authorized, declined, an unknown status, and missing merchant
 * settings. Tests either pay with a card or navigate straight to the receipt destination, wait for
 * the receipt layout or dialog, act on it, then read the result code and extras.
 */
package net.lordenix.payments.ui

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import java.time.LocalDate
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.response.PaymentReceiptResponseModel
import net.lordenix.payments.testing.click
import net.lordenix.payments.testing.enterCard
import net.lordenix.payments.testing.idleUntil
import net.lordenix.payments.testing.openHome
import net.lordenix.payments.testing.sampleReceipt
import net.lordenix.payments.testing.serviceRequest
import net.lordenix.payments.testing.startGateway
import net.lordenix.payments.ui.fragment.ReceiptFragmentArgs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import session.SessionManager

@RunWith(RobolectricTestRunner::class)
class ReceiptTest {
    private val gateway = startGateway()
    private val activity = openHome(serviceRequest(gateway.url, email = "new@example.com"))

    @After
    fun stop() = gateway.stop()

    private fun text(layout: Int, id: Int) =
        activity.findViewById<View>(layout).findViewById<TextView>(id).text.toString()

    private fun pay(number: String, layout: Int, expiry: String = "12/39") {
        activity.enterCard(number, expiry).click(R.id.btnPay)
        // Payment and navigation finish asynchronously, so this waits until the expected receipt
        // layout is visible; the safe call keeps waiting while that layout isn't in the view tree
        // yet.
        idleUntil { activity.findViewById<View>(layout)?.visibility == View.VISIBLE }
    }

    @Test
    fun authorizedReceiptShowsThePaymentCopiesSharesAndEndsWithSuccess() {
        val success = R.id.layoutSuccessReceipt
        // This number passes the Luhn check and the default expiry 12/39 lies ahead, so the
        // payment is expected to be authorized.
        pay("5555 5555 5555 4444", success)
        assertEquals("Lotus Books", text(success, R.id.tvMerchantName))
        assertEquals("INR 250.50", text(success, R.id.tvAmount))
        // Capture amount is the amount plus the convenience fee: 250.50 + 5.00 = 255.50.
        assertEquals("INR 255.50", text(success, R.id.tvCaptureAmount))
        assertEquals("INR 5.00", text(success, R.id.tvConvenienceFee))
        assertEquals(LocalDate.now().toString(), text(success, R.id.tvTransactionDate))
        // Only the shape of the time is checked, since its value depends on when the test runs.
        assertTrue(text(success, R.id.tvTransactionTime).matches(Regex("at \\d\\d:\\d\\d [AP]M")))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvDiscountLabel).visibility)

        activity.findViewById<View>(R.id.btnCopyTransactionId).performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        // The clipboard holds the bare id, which the label shows after "Txn ID: ".
        assertEquals("Txn ID: $clipboard", text(success, R.id.tvTransactionId))

        activity.findViewById<View>(R.id.btnShare).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val image = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared image is read from the stream URI of the intent wrapped by the chooser and
        // must use the app's FileProvider authority.
        assertEquals("net.lordenix.payments.fp_ap_fileprovider", image.authority)

        activity.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("DEPRECATION")
        val receipt = shadowOf(activity).resultIntent.getSerializableExtra(PaymentActivity.EXTRA_RECEIPT) as PaymentReceiptResponseModel
        assertEquals(clipboard, receipt.transactionId)
    }

    @Test
    fun declinedReceiptShowsTheReasonAndBackEndsWithTheFailure() {
        val failure = R.id.layoutFailureReceipt
        // The number is valid but 01/20 is a past month, so expiry is the expected decline reason,
        // with code 54.
        pay("4111 1111 1111 1111", failure, expiry = "01/20")
        assertEquals("54", text(failure, R.id.tvReasonCode))
        assertEquals("Expired card", text(failure, R.id.tvReasonMessage))

        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(PaymentActivity.RESULT_PAYMENT_FAILED, shadowOf(activity).resultCode)
        assertEquals("Expired card", shadowOf(activity).resultIntent.getStringExtra(PaymentActivity.EXTRA_MESSAGE))
    }

    private fun openReceipt(receipt: PaymentReceiptResponseModel): Dialog {
        val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        // Opens the receipt destination directly with a locally built receipt, skipping payment
        // entry, so any status can be fed to it.
        host.navController.navigate(R.id.paymentReceiptFragment, ReceiptFragmentArgs(receipt).toBundle())
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun unknownStatusShowsTheUnsupportedDialogAndEndsWithItsError() {
        val dialog = openReceipt(sampleReceipt.copy(transactionStatus = 99))
        assertEquals(
            activity.getString(R.string.str_ap_unsupported_payment_method),
            dialog.findViewById<TextView>(R.id.tvDialogMessage).text.toString()
        )

        dialog.click(R.id.btnDialogPositive)
        assertEquals(PaymentActivity.RESULT_SDK_ERROR, shadowOf(activity).resultCode)
        assertEquals("APE0012", shadowOf(activity).resultIntent.getStringExtra(PaymentActivity.EXTRA_ERROR_CODE))
    }

    @Test
    fun missingMerchantSettingsShowTheirDialogAndEndWithItsError() {
        // Restarting the session from the same service request is expected to leave no merchant
        // settings, which the receipt screen reports in a dialog.
        SessionManager.startSession(SessionManager.getServiceRequest())
        openReceipt(sampleReceipt).click(R.id.btnDialogPositive)
        assertEquals("APE0013", shadowOf(activity).resultIntent.getStringExtra(PaymentActivity.EXTRA_ERROR_CODE))
    }
}
