/*
 * Carries three navigation arguments (an amount string, a process method and an optional payment
 * request) and converts them to and from a Bundle or a SavedStateHandle under the fixed keys
 * "amount", "processMethod" and "paymentRequest". Writing checks at runtime whether each object
 * type is Parcelable or Serializable to choose how it is stored, and throws if it is neither.
 * Reading requires all three keys to be present and rejects a null amount or process method, while
 * the payment request may be null. The same keys are used in both directions, so what toBundle or
 * toSavedStateHandle writes can be read back by fromBundle or fromSavedStateHandle.
 */
package net.lordenix.payments.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.domain.enums.ProcessMethod

/**
 * The amount is held as text, not as a number, so any parsing or formatting happens outside this
 * class.
 */
data class WaitingFragmentArgs(
  val amount: String,
  val processMethod: ProcessMethod,
  val paymentRequest: PaymentRequestModel?,
) : NavArgs {
  
  /**
   * The casts to Parcelable or Serializable cannot be proven at compile time; the isAssignableFrom
   * checks decide at runtime which cast is reached.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("amount", this.amount)
    // Parcelable is tested first, so a type implementing both interfaces is stored with
    // putParcelable, never putSerializable.
    if (Parcelable::class.java.isAssignableFrom(ProcessMethod::class.java)) {
      result.putParcelable("processMethod", this.processMethod as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ProcessMethod::class.java)) {
      result.putSerializable("processMethod", this.processMethod as Serializable)
    } else {
      // When neither check passes, the exception ends the conversion and no partly filled Bundle
      // is returned.
      throw UnsupportedOperationException(ProcessMethod::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(PaymentRequestModel::class.java)) {
      // The nullable cast lets a null payment request be stored as a null value under its key, so
      // the key stays present and fromBundle accepts it.
      result.putParcelable("paymentRequest", this.paymentRequest as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(PaymentRequestModel::class.java)) {
      result.putSerializable("paymentRequest", this.paymentRequest as Serializable?)
    } else {
      throw UnsupportedOperationException(PaymentRequestModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }
  
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    // Uses the same keys and type checks as toBundle, so fromSavedStateHandle can read the values
    // back.
    val result = SavedStateHandle()
    result.set("amount", this.amount)
    if (Parcelable::class.java.isAssignableFrom(ProcessMethod::class.java)) {
      result.set("processMethod", this.processMethod as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ProcessMethod::class.java)) {
      result.set("processMethod", this.processMethod as Serializable)
    } else {
      throw UnsupportedOperationException(ProcessMethod::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(PaymentRequestModel::class.java)) {
      result.set("paymentRequest", this.paymentRequest as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(PaymentRequestModel::class.java)) {
      result.set("paymentRequest", this.paymentRequest as Serializable?)
    } else {
      throw UnsupportedOperationException(PaymentRequestModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }
  
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WaitingFragmentArgs {
      // The class loader is set before any read so that Parcelable values of the app's own classes
      // can be rebuilt from the Bundle.
      bundle.setClassLoader(WaitingFragmentArgs::class.java.classLoader)
      val __amount : String?
      if (bundle.containsKey("amount")) {
        // A missing key and a key holding null both throw, but with different messages, which
        // tells a caller whether the argument was omitted or was passed as null.
        __amount = bundle.getString("amount")
        if (__amount == null) {
          throw IllegalArgumentException("Argument \"amount\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"amount\" is missing and does not have an android:defaultValue")
      }
      val __processMethod : ProcessMethod?
      if (bundle.containsKey("processMethod")) {
        if (Parcelable::class.java.isAssignableFrom(ProcessMethod::class.java) ||
            Serializable::class.java.isAssignableFrom(ProcessMethod::class.java)) {
          // Bundle.get returns an untyped value, so a stored value of another type fails here with
          // a ClassCastException rather than with the argument messages below.
          __processMethod = bundle.get("processMethod") as ProcessMethod?
        } else {
          throw UnsupportedOperationException(ProcessMethod::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__processMethod == null) {
          throw IllegalArgumentException("Argument \"processMethod\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"processMethod\" is missing and does not have an android:defaultValue")
      }
      val __paymentRequest : PaymentRequestModel?
      if (bundle.containsKey("paymentRequest")) {
        if (Parcelable::class.java.isAssignableFrom(PaymentRequestModel::class.java) ||
            Serializable::class.java.isAssignableFrom(PaymentRequestModel::class.java)) {
          // Unlike the other two arguments, no null check follows: a present key holding null
          // yields a null payment request, and only an absent key throws.
          __paymentRequest = bundle.get("paymentRequest") as PaymentRequestModel?
        } else {
          throw UnsupportedOperationException(PaymentRequestModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"paymentRequest\" is missing and does not have an android:defaultValue")
      }
      return WaitingFragmentArgs(__amount, __processMethod, __paymentRequest)
    }
    
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WaitingFragmentArgs {
      val __amount : String?
      if (savedStateHandle.contains("amount")) {
        // The stored type is taken from the declared variable type, so a value of a different type
        // fails when it is used as a String.
        __amount = savedStateHandle["amount"]
        if (__amount == null) {
          throw IllegalArgumentException("Argument \"amount\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"amount\" is missing and does not have an android:defaultValue")
      }
      val __processMethod : ProcessMethod?
      if (savedStateHandle.contains("processMethod")) {
        if (Parcelable::class.java.isAssignableFrom(ProcessMethod::class.java) ||
            Serializable::class.java.isAssignableFrom(ProcessMethod::class.java)) {
          __processMethod = savedStateHandle["processMethod"]
        } else {
          throw UnsupportedOperationException(ProcessMethod::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__processMethod == null) {
          throw IllegalArgumentException("Argument \"processMethod\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"processMethod\" is missing and does not have an android:defaultValue")
      }
      val __paymentRequest : PaymentRequestModel?
      if (savedStateHandle.contains("paymentRequest")) {
        if (Parcelable::class.java.isAssignableFrom(PaymentRequestModel::class.java) ||
            Serializable::class.java.isAssignableFrom(PaymentRequestModel::class.java)) {
          // As in fromBundle, null is accepted here, and only a missing key is an error.
          __paymentRequest = savedStateHandle["paymentRequest"]
        } else {
          throw UnsupportedOperationException(PaymentRequestModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"paymentRequest\" is missing and does not have an android:defaultValue")
      }
      return WaitingFragmentArgs(__amount, __processMethod, __paymentRequest)
    }
  }
}
