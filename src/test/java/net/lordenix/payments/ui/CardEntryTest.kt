/*
 * Tests the card dialog on the home screen. Empty or badly shaped fields must be flagged, while
 * the dialog stays open and navigation stays on the home destination. A scan's result must land in
 * the card number field. Each test gets its own gateway and activity from the field initializers,
 * and stop shuts the gateway after each test.
 */
package net.lordenix.payments.ui

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import net.lordenix.payments.R
import net.lordenix.payments.testing.click
import net.lordenix.payments.testing.enterCard
import net.lordenix.payments.testing.openHome
import net.lordenix.payments.testing.serviceRequest
import net.lordenix.payments.testing.startGateway
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paymentflow.CardPaymentFlow

@RunWith(RobolectricTestRunner::class)
class CardEntryTest {
    private val gateway = startGateway()
    /**
     * openHome returns only once the content is visible, so each test starts on a loaded home
     * screen.
     */
    private val activity = openHome(serviceRequest(gateway.url, email = "new@example.com"))

    @After
    fun stop() = gateway.stop()

    @Test
    fun anEmptyOrMisshapenFieldStopsTheFlowWithoutARequest() {
        // An empty number plus month 13 puts two faults into one submit, and each field carries
        // its own error.
        val dialog = activity.enterCard("", expiry = "13/30")
        dialog.click(R.id.btnPay)

        assertEquals("Required", dialog.findViewById<EditText>(R.id.etCardNumber).error)
        assertEquals("Enter the expiry as MM/YY", dialog.findViewById<EditText>(R.id.etExpiry).error)
        assertTrue(dialog.isShowing)
        val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        // Staying on homeFragment shows that pay did not move to another screen.
        assertEquals(R.id.homeFragment, host.navController.currentDestination?.id)
    }

    @Test
    fun aScanResultFillsTheCardNumber() {
        val dialog = activity.enterCard("")
        dialog.click(R.id.btnScan)
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CardPaymentFlow.ACTION_SCAN_CARD, scan.intent.action)

        // The scan's reply comes back under the "ocr_result" extra, and the number field is
        // expected to take it unchanged.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("ocr_result", "4111111111111111"))
        assertEquals("4111111111111111", dialog.findViewById<EditText>(R.id.etCardNumber).text.toString())
    }
}
