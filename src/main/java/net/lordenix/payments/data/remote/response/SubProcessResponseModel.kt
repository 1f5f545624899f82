package net.lordenix.payments.data.remote.response

/**
 * One payment method the merchant enabled, by its ProcessMethod code, with its banks or wallets.
 */
data class SubProcessResponseModel(
    val processMethod: Int,
    val subProcessMethod: List<SubProcessMethod>
) {
    data class SubProcessMethod(val code: String, val name: String)
}
