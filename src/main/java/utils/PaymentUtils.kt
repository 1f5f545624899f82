package utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.annotation.DrawableRes
import java.text.SimpleDateFormat
import java.util.Locale
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.response.PaymentReceiptResponseModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import net.lordenix.payments.domain.enums.ProcessMethod
import session.SessionManager

/** Helpers the SDK's screens share: device checks, versions, gateway URLs and formatting. */
object PaymentUtils {

    /** True when the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** True when the device's API level is at least the gateway's minimum. */
    fun isOsSupported(minOSVersion: Int): Boolean = Build.VERSION.SDK_INT >= minOSVersion

    /** The minimum OS as the user reads it. */
    fun formatOsVersion(minOSVersion: Int): String = "Android API level $minOSVersion"

    /**
     * Compares dotted numeric versions part by part, a missing part counting as 0: below 0 when a
     * is older than b, 0 when equal, above 0 when newer.
     */
    fun compareVersion(a: String, b: String): Int {
        val left = a.split('.').map { it.toInt() }
        val right = b.split('.').map { it.toInt() }
        for (i in 0 until maxOf(left.size, right.size)) {
            val diff = left.getOrElse(i) { 0 } - right.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }

    /** Compares the SDK's version with the newest one the gateway offers, as compareVersion does. */
    fun compareMaxVersion(a: String, b: String): Int = compareVersion(a, b)

    /** The merchant's customer profiles in this form configuration, or null when it has none. */
    fun getCustomerProfiles(
        configuration: SettingResponseModel.PaymentFormConfiguration
    ): List<SettingResponseModel.CustomerProfile>? = configuration.customerProfiles?.takeIf { it.isNotEmpty() }

    fun buildSubProcessUrl(merchantId: String): String =
        sdkUrls().subProcessMethods.replace("{merchantId}", merchantId)

    fun buildCustomerAdUrl(merchantId: String): String =
        sdkUrls().customerAccounts.replace("{merchantId}", merchantId)

    /** The gateway's URL of an image, such as a bank's or wallet's logo. */
    fun getImageUrl(name: String): String = "${sdkUrls().images}/$name"

    private fun sdkUrls() = SessionManager.getSdkConfig()?.urls
        ?: throw IllegalStateException("The SDK config is not loaded")

    /** The amount in the merchant's currency with its precision, such as "INR 1,250.50". */
    fun formatAmount(amount: Double, setting: SettingResponseModel): String {
        val currency = setting.defaultCurrencyInfo[0]
        return String.format(
            Locale.US, "%s %,.${currency.currencyPrecisionInDigits}f", currency.currency, amount
        )
    }

    @DrawableRes
    fun getPlaceholder(): Int = R.drawable.ic_lib_placeholder

    /** The name of a payment method by its code, or "Other" for one the SDK doesn't know. */
    fun getProcessMethodName(code: Int): String = when (ProcessMethod.values().find { it.code == code }) {
        ProcessMethod.NetBanking -> "Net Banking"
        ProcessMethod.UPI -> "UPI"
        ProcessMethod.CardNotPresent, ProcessMethod.CardPresent -> "Card"
        ProcessMethod.Wallets -> "Wallet"
        null -> "Other"
    }

    /** "HH:mm:ss" as a 12-hour time with am/pm, such as "09:05 PM". */
    fun formatTime(time: String): String {
        val parsed = SimpleDateFormat("HH:mm:ss", Locale.US).parse(time)
        return SimpleDateFormat("hh:mm a", Locale.US).format(parsed!!)
    }

    /** The transaction id a customer copies from a success receipt. */
    fun getSuccessTransactionId(receipt: PaymentReceiptResponseModel, setting: SettingResponseModel): String =
        receipt.transactionId

    /** The transaction id a customer copies from a failure receipt. */
    fun getFailureTransactionId(receipt: PaymentReceiptResponseModel, setting: SettingResponseModel): String =
        receipt.transactionId
}
