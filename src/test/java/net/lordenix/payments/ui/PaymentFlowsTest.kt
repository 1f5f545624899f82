/*
 * Each row of cases runs one payment from the home screen to its receipt. It picks a method by its
 * button or the saved list, fills the dialog if one opens, and presses pay. It then waits for the
 * success or failure receipt layout and compares one text field with the expected value. The
 * helpers click views directly and idle the main looper, so dialogs and lists exist before the
 * next step.
 */
package net.lordenix.payments.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import net.lordenix.payments.R
import net.lordenix.payments.testing.idleUntil
import net.lordenix.payments.testing.openHome
import net.lordenix.payments.testing.serviceRequest
import net.lordenix.payments.testing.startGateway
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Each method, chosen and paid on the home screen, reaches the receipt the gateway decides. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class PaymentFlowsTest(
    private val case: String,
    private val receipt: Int,
    private val field: Int,
    private val expected: String
) {
    private val gateway = startGateway()

    @After
    fun stop() = gateway.stop()

    /**
     * Idling after the click lets a dialog or list opened by the click exist before the next
     * lookup.
     */
    private fun PaymentActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Writes into the most recent dialog, so it must run after the click that opened it.
     */
    private fun enter(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) ->
        ShadowDialog.getLatestDialog().findViewById<EditText>(id).setText(text)
    }

    /**
     * Opens the list, selects its first entry, then presses the same button again with that entry
     * chosen.
     */
    private fun PaymentActivity.pick(list: Int, button: Int) {
        click(button)
        findViewById<RadioGroup>(list).getChildAt(0).performClick()
        click(button)
    }

    @Test
    fun paysThroughToItsReceipt() {
        // The saved case needs the customer whose saved options include a UPI id; the other cases
        // use a customer without them.
        val email = if (case == "saved UPI id") "asha@example.com" else "new@example.com"
        val activity = openHome(serviceRequest(gateway.url, email = email))
        when (case) {
            "UPI" -> activity.click(R.id.upiButton).also { enter(R.id.etUpiId to "ravi.k@okhdfc") }
            "net banking" -> activity.pick(R.id.bankList, R.id.netBankingButton)
            "wallet" -> activity.pick(R.id.walletList, R.id.walletButton)
            "saved UPI id" -> activity.findViewById<RadioGroup>(R.id.savedList).getChildAt(0).performClick()
            else -> activity.click(R.id.cardButton).also {
                // The two numbers differ only in the last digit, so the first passes the Luhn
                // check and the second fails it.
                val number = if (case == "card") "4111 1111 1111 1111" else "4111 1111 1111 1112"
                enter(R.id.etCardNumber to number, R.id.etExpiry to "12/39", R.id.etCvv to "123", R.id.etHolderName to "Ravi K")
            }
        }
        // The saved case pays with a button on the home screen. The others use the pay button of a
        // dialog that is still showing, and get null when none is showing.
        val pay = if (case == "saved UPI id") activity.findViewById(R.id.btnPaySaved) else ShadowDialog.getLatestDialog()
            ?.takeIf { it.isShowing }?.findViewById<View>(R.id.btnPay)
        // When pay is null nothing is clicked here, and the wait below relies on the earlier
        // clicks to have started the payment.
        pay?.performClick()
        // The receipt comes from a background call, so the looper is run until the row's layout
        // becomes visible.
        idleUntil { activity.findViewById<View>(receipt)?.visibility == View.VISIBLE }

        // In the card row, the masked number keeps only the last four digits: "XXXX XXXX XXXX
        // 1111".
        assertEquals(expected, activity.findViewById<View>(receipt).findViewById<TextView>(field).text.toString())
    }

    companion object {
        /**
         * Each row holds the name, the receipt layout, the field inside it and that field's
         * expected text.
         */
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun cases(): List<Array<Any>> = listOf(
            arrayOf("UPI", R.id.layoutSuccessReceipt, R.id.tvPaymentDetail, "ravi.k@okhdfc"),
            arrayOf("card", R.id.layoutSuccessReceipt, R.id.tvMaskAccount, "XXXX XXXX XXXX 1111"),
            arrayOf("net banking", R.id.layoutSuccessReceipt, R.id.tvPaymentDetail, "HDFC Bank"),
            arrayOf("wallet", R.id.layoutSuccessReceipt, R.id.tvPaymentDetail, "Paytm"),
            arrayOf("saved UPI id", R.id.layoutSuccessReceipt, R.id.tvPaymentDetail, "asha@okbank"),
            arrayOf("card failing Luhn", R.id.layoutFailureReceipt, R.id.tvReasonMessage, "Invalid card number")
        )
    }
}
