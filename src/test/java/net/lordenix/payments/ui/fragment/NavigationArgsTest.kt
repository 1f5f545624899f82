/*
 * Checks that the Safe Args classes for the waiting and receipt screens survive a round trip
 * through a Bundle or a SavedStateHandle, and that a required argument missing from a Bundle is
 * rejected with IllegalArgumentException.
 */
package net.lordenix.payments.ui.fragment

import android.os.Bundle
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.domain.enums.ProcessMethod
import net.lordenix.payments.testing.sampleReceipt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationArgsTest {
    private val request = PaymentRequestModel(250.5, 2, "M1", "a@b.in", "9000000000", upiId = "ann@bank")

    @Test
    fun waitingArgsRoundTripKeepingANullRequest() {
        val args = WaitingFragmentArgs("250.5", ProcessMethod.UPI, request)
        assertEquals(args, WaitingFragmentArgs.fromSavedStateHandle(args.toSavedStateHandle()))
        val empty = WaitingFragmentArgs("1.0", ProcessMethod.Wallets, null)
        // A null request is a legal value and must come back as null from both a Bundle and a
        // SavedStateHandle.
        assertNull(WaitingFragmentArgs.fromBundle(empty.toBundle()).paymentRequest)
        assertNull(WaitingFragmentArgs.fromSavedStateHandle(empty.toSavedStateHandle()).paymentRequest)
        // Removing the key differs from storing null: fromBundle needs the key present and throws
        // when it is absent.
        val missing = empty.toBundle().apply { remove("paymentRequest") }
        assertThrows(IllegalArgumentException::class.java) { WaitingFragmentArgs.fromBundle(missing) }
    }

    @Test
    fun receiptArgsRoundTripAndRejectAMissingReceipt() {
        val args = ReceiptFragmentArgs(sampleReceipt)
        assertEquals(args, ReceiptFragmentArgs.fromSavedStateHandle(args.toSavedStateHandle()))
        assertThrows(IllegalArgumentException::class.java) { ReceiptFragmentArgs.fromBundle(Bundle()) }
    }
}
