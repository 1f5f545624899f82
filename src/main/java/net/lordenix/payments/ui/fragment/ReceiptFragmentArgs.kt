/*
 * Carries the single required receipt argument of the receipt screen and converts it to and from
 * the two containers the navigation library uses, a Bundle and a SavedStateHandle. The to-methods
 * store the value under the key paymentReceipt, picking the Parcelable or Serializable form from
 * the declared type. The companion readers look up the same key and reject a missing or null value
 * with IllegalArgumentException. They also reject a type that is neither Parcelable nor
 * Serializable with UnsupportedOperationException before building a new instance.
 */
package net.lordenix.payments.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import kotlin.jvm.JvmStatic
import net.lordenix.payments.data.remote.response.PaymentReceiptResponseModel

data class ReceiptFragmentArgs(
    val paymentReceipt: PaymentReceiptResponseModel
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(PaymentReceiptResponseModel::class.java)) {
            result.putParcelable("paymentReceipt", this.paymentReceipt as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PaymentReceiptResponseModel::class.java)) {
            result.putSerializable("paymentReceipt", this.paymentReceipt as Serializable)
        } else {
            throw UnsupportedOperationException(PaymentReceiptResponseModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    /**
     * Mirrors toBundle but writes into a SavedStateHandle, so fromSavedStateHandle can read the
     * value back under the same key.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(PaymentReceiptResponseModel::class.java)) {
            result.set("paymentReceipt", this.paymentReceipt as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PaymentReceiptResponseModel::class.java)) {
            result.set("paymentReceipt", this.paymentReceipt as Serializable)
        } else {
            throw UnsupportedOperationException(PaymentReceiptResponseModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReceiptFragmentArgs {
            // The class loader is set before reading so that a Parcelable receipt can be
            // unmarshalled with the app's own classes. Without it, reading a custom Parcelable can
            // fail.
            bundle.classLoader = ReceiptFragmentArgs::class.java.classLoader
            val __paymentReceipt : PaymentReceiptResponseModel
            // A missing key is reported before the type check, so an absent argument always gives
            // the missing-argument message.
            if (bundle.containsKey("paymentReceipt")) {
                if (Parcelable::class.java.isAssignableFrom(PaymentReceiptResponseModel::class.java) ||
                    Serializable::class.java.isAssignableFrom(PaymentReceiptResponseModel::class.java)) {
                    // A stored value of another type fails this cast with ClassCastException; only
                    // a null value reaches the elvis branch.
                    __paymentReceipt = bundle.get("paymentReceipt") as PaymentReceiptResponseModel?
                        ?: throw IllegalArgumentException("Argument \"paymentReceipt\" is marked as non-null but was passed a null value.")
                } else {
                    throw UnsupportedOperationException(PaymentReceiptResponseModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"paymentReceipt\" is missing and does not have an android:defaultValue")
            }
            return ReceiptFragmentArgs(__paymentReceipt)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
            ReceiptFragmentArgs {
            // Declared nullable because the handle's getter can return null. After the null check
            // below, the smart cast lets it be passed to the non-null constructor parameter.
            val __paymentReceipt : PaymentReceiptResponseModel?
            if (savedStateHandle.contains("paymentReceipt")) {
                if (Parcelable::class.java.isAssignableFrom(PaymentReceiptResponseModel::class.java) ||
                    Serializable::class.java.isAssignableFrom(PaymentReceiptResponseModel::class.java)) {
                    __paymentReceipt = savedStateHandle["paymentReceipt"]
                    if (__paymentReceipt == null) {
                        throw IllegalArgumentException("Argument \"paymentReceipt\" is marked as non-null but was passed a null value")
                    }
                } else {
                    throw UnsupportedOperationException(PaymentReceiptResponseModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"paymentReceipt\" is missing and does not have an android:defaultValue")
            }
            return ReceiptFragmentArgs(__paymentReceipt)
        }
    }
}
