package net.lordenix.payments.data.remote.response

/**
 * The customer's saved accounts. account is the masked card number or the UPI id; cardBrand is
 * set for cards (visa, mastercard, ...).
 */
data class CustomerADResponseModel(val customerAccounts: List<CustomerAccount>) {
    data class CustomerAccount(
        val accountId: String,
        val isActive: Boolean,
        val isUPIId: Boolean,
        val account: String,
        val cardBrand: String?
    )
}
