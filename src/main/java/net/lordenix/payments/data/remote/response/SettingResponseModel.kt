package net.lordenix.payments.data.remote.response

/**
 * A merchant's settings: who the merchant is, the payment form's configuration (with the
 * customer profiles to choose from, if any) and the currency amounts are shown in.
 */
data class SettingResponseModel(
    val merchant: Merchant,
    val paymentFormConfiguration: List<PaymentFormConfiguration>,
    val defaultCurrencyInfo: List<CurrencyInfo>
) {
    data class Merchant(
        val merchantId: String,
        val name: String,
        val logo: String,
        val phone: String,
        val address: Address
    )

    data class Address(
        val addressLine1: String,
        val city: String,
        val state: String,
        val postalCode: String
    )

    data class PaymentFormConfiguration(val customerProfiles: List<CustomerProfile>?)

    /** isActive is the string "true" or "false", as the gateway sends it. */
    data class CustomerProfile(val profileId: String, val name: String, val isActive: String)

    data class CurrencyInfo(val currency: String, val currencyPrecisionInDigits: Int)
}
