package utils

import androidx.annotation.DrawableRes
import net.lordenix.payments.R

/** The icons of payment options. */
object PaymentIconProvider {
    /** The card brand's icon (visa, mastercard, rupay), or a generic card for any other option. */
    @DrawableRes
    fun getCardIcon(option: String): Int = when (option.lowercase()) {
        "visa" -> R.drawable.ic_lib_card_visa
        "mastercard" -> R.drawable.ic_lib_card_mastercard
        "rupay" -> R.drawable.ic_lib_card_rupay
        else -> R.drawable.ic_lib_card_generic
    }
}
