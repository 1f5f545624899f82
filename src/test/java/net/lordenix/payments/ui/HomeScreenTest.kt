/*
 * Tests what the home screen shows after start-up. For the merchant with profiles it checks the
 * chosen profile, the formatted amount, the saved options and which method sections appear. For a
 * merchant without profiles it checks that only that merchant's methods show. For a gateway that
 * accepts connections and never answers, it expects three attempts, then the network error dialog
 * and APE0011.
 */
package net.lordenix.payments.ui

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import gateway.GatewayStub
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import net.lordenix.payments.R
import net.lordenix.payments.testing.awaitDialog
import net.lordenix.payments.testing.click
import net.lordenix.payments.testing.idleUntil
import net.lordenix.payments.testing.launch
import net.lordenix.payments.testing.serviceRequest
import net.lordenix.payments.testing.startGateway
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import session.SessionManager

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val gateway: GatewayStub = startGateway()

    @After
    fun stop() = gateway.stop()

    /**
     * Reads a view's visibility by id for the assertions below.
     */
    private fun PaymentActivity.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun chosenProfileThenAmountSavedOptionsAndEnabledSections() {
        val activity = launch(serviceRequest(gateway.url)).get()
        // The profile chooser is an AlertDialog, so the test waits for it to show before clicking.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val profiles = ShadowAlertDialog.getLatestAlertDialog()
        // The default merchant's data holds two profiles, and index 1 is expected to store P2 in
        // the session.
        assertEquals(2, profiles.listView.adapter.count)
        shadowOf(profiles).clickOnItem(1)
        idleUntil { activity.visibility(R.id.contentView) == View.VISIBLE }

        assertEquals("P2", SessionManager.getSelectedProfileId())
        // 250.5 at a precision of 2 gives "INR 250.50" under formatAmount's "%s %,.Nf" pattern.
        assertEquals("INR 250.50", activity.findViewById<TextView>(R.id.amountText).text.toString())
        // This customer email has two saved options in the gateway data.
        assertEquals(2, activity.findViewById<RadioGroup>(R.id.savedList).childCount)
        assertEquals(View.VISIBLE, activity.visibility(R.id.layoutSavedOptions))
        // For this merchant, UPI and card are hidden while net banking and wallets show; M2002
        // below is the reverse.
        assertEquals(View.GONE, activity.visibility(R.id.layoutUpiCard))
        assertEquals(View.GONE, activity.visibility(R.id.layoutCardPayment))
        assertEquals(View.VISIBLE, activity.visibility(R.id.layoutNetBankingCard))
        assertEquals(View.VISIBLE, activity.visibility(R.id.layoutWalletCard))
    }

    @Test
    fun merchantWithoutProfilesShowsOnlyItsMethods() {
        // This merchant has no profiles, so no chooser appears and the content shows directly.
        val activity = launch(serviceRequest(gateway.url, "M2002", 10000000.0, "new@example.com")).get()
        idleUntil { activity.visibility(R.id.contentView) == View.VISIBLE }

        // At a precision of 0, 10000000.0 prints with grouping and no decimals: "INR 10,000,000".
        assertEquals("INR 10,000,000", activity.findViewById<TextView>(R.id.amountText).text.toString())
        assertEquals(View.VISIBLE, activity.visibility(R.id.layoutUpiCard))
        assertEquals(View.VISIBLE, activity.visibility(R.id.layoutCardPayment))
        assertEquals(View.GONE, activity.visibility(R.id.layoutNetBankingCard))
        assertEquals(View.GONE, activity.visibility(R.id.layoutWalletCard))
        assertEquals(View.GONE, activity.visibility(R.id.layoutSavedOptions))
    }

    @Test
    fun silentGatewayRetriesTheChainTwiceThenAsks() {
        // Port 0 takes any free port. The socket accepts connections but never replies, so each
        // call can only time out.
        val silent = ServerSocket(0)
        val connections = AtomicInteger()
        thread(isDaemon = true) {
            // Accepted sockets are kept in this list so they are not dropped while the client
            // waits.
            val held = mutableListOf<java.net.Socket>()
            // The count rises only after a successful accept. Once silent is closed, accept
            // throws, runCatching absorbs it and the loop ends.
            while (!silent.isClosed) runCatching { held += silent.accept(); connections.incrementAndGet() }
        }
        // A one-second timeout keeps the three waits short.
        val controller = launch(serviceRequest("http://127.0.0.1:${silent.localPort}", timeoutSeconds = 1))
        val activity = controller.get()
        val dialog = awaitDialog(activity.getString(R.string.str_ap_network_connection_error))
        // Three connections means the first attempt plus two retries of the chain, as the test's
        // name states.
        assertEquals(3, connections.get())

        // The negative button gives up and ends the activity with the network error code.
        dialog.click(R.id.btnDialogNegative)
        assertEquals(PaymentActivity.RESULT_SDK_ERROR, shadowOf(activity).resultCode)
        assertEquals("APE0011", shadowOf(activity).resultIntent.getStringExtra(PaymentActivity.EXTRA_ERROR_CODE))
        silent.close()
    }
}
