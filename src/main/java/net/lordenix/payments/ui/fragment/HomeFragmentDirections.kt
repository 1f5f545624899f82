/*
 * Describes the navigation step from the home screen to the waiting screen. The companion factory
 * wraps an amount, a process method and an optional payment request in a NavDirections value. That
 * value pairs the action id, which selects the route, with an arguments Bundle rebuilt from the
 * three stored fields on every read.
 */
package net.lordenix.payments.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.domain.enums.ProcessMethod

class HomeFragmentDirections {
  companion object {
    fun actionHomeToPayment(
      amount: String,
      processMethod: ProcessMethod,
      paymentRequest: PaymentRequestModel?
    ): NavDirections = ActionHomeFragmentToWaitingFragment(amount, processMethod, paymentRequest)
  }

  data class ActionHomeFragmentToWaitingFragment(
    val amount: String,
    val processMethod: ProcessMethod,
    val paymentRequest: PaymentRequestModel?
  ) : NavDirections {
    override val actionId: Int = R.id.action_homeFragment_to_WaitingFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("amount", this.amount)
        // Parcelable is tested before Serializable, so a type that implements both is stored as
        // Parcelable. The test is on the declared class, not on the runtime value, so every call
        // takes the same branch.
        if (Parcelable::class.java.isAssignableFrom(ProcessMethod::class.java)) {
          result.putParcelable("processMethod", this.processMethod as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ProcessMethod::class.java)) {
          result.putSerializable("processMethod", this.processMethod as Serializable)
        } else {
          throw UnsupportedOperationException(ProcessMethod::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(PaymentRequestModel::class.java)) {
          // The nullable cast lets a null request be stored under the key. The receiver then finds
          // the key present with a null value rather than absent.
          result.putParcelable("paymentRequest", this.paymentRequest as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(PaymentRequestModel::class.java)) {
          result.putSerializable("paymentRequest", this.paymentRequest as Serializable?)
        } else {
          throw UnsupportedOperationException(PaymentRequestModel::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }
}
