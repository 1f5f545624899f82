package net.lordenix.payments.domain.enums

/**
 * The payment methods the gateway knows, by the code it sends and expects. Callers read the code
 * both as a property and through code().
 */
enum class ProcessMethod(val code: Int) {
    NetBanking(1),
    UPI(2),
    CardNotPresent(3),
    CardPresent(4),
    Wallets(5);

    /** Returns the gateway's code for this method. */
    fun code(): Int = code
}
