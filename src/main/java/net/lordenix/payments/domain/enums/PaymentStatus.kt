package net.lordenix.payments.domain.enums

/**
 * The transaction states the gateway returns in a receipt. Only Authorized is a success.
 */
enum class PaymentStatus(val code: Int) {
    Authorized(1),
    Declined(2),
    Failed(3)
}
