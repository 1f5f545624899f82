/*
 * Describes the single navigation step from the waiting screen to the receipt screen. The
 * companion factory wraps a required receipt in a NavDirections value that pairs the action id
 * with a Bundle rebuilt on each read. That Bundle holds the receipt under the key paymentReceipt,
 * which ReceiptFragmentArgs.fromBundle expects.
 */
package net.lordenix.payments.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.response.PaymentReceiptResponseModel

class WaitingFragmentDirections {
    companion object {
        fun actionToPaymentReceipt(
            paymentReceipt: PaymentReceiptResponseModel
        ): NavDirections = ActionWaitingFragmentToPaymentReceiptFragment(paymentReceipt)
    }

    data class ActionWaitingFragmentToPaymentReceiptFragment(
        val paymentReceipt: PaymentReceiptResponseModel
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_WaitingFragment_to_paymentReceiptFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Uses the same Parcelable-first choice as ReceiptFragmentArgs.toBundle, so both
                // produce a Bundle of the same shape for the receipt screen.
                if (Parcelable::class.java.isAssignableFrom(PaymentReceiptResponseModel::class.java)) {
                    result.putParcelable("paymentReceipt", this.paymentReceipt as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(PaymentReceiptResponseModel::class.java)) {
                    result.putSerializable("paymentReceipt", this.paymentReceipt as Serializable)
                } else {
                    throw UnsupportedOperationException(PaymentReceiptResponseModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }
}
