package net.lordenix.payments.data.remote.response

import android.content.Context
import net.lordenix.payments.R

/** An error reply of the gateway. */
data class ErrorModel(val code: String?, val message: String?) {
    /** Returns the gateway's message, or the generic one when it sent none. */
    fun getDisplayMessage(context: Context): String =
        message?.takeIf { it.isNotBlank() } ?: context.getString(R.string.str_ap_something_went_wrong)
}
