/*
 * Builds the home screen's wallet section by handing SubProcessSection the card layout's root,
 * subtitle, list and button, the enabled wallets and onUiExpanded. Its trailing lambda is called
 * with a wallet. It stores that wallet's code in SessionManager, then passes the request's amount
 * and a Wallets payment request carrying the same code to onEndToEnd. dismiss only forwards to the
 * section's collapse.
 */
package paymentflow

import databinding.LayoutWalletCardBinding
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import net.lordenix.payments.data.remote.response.SubProcessResponseModel
import net.lordenix.payments.domain.enums.ProcessMethod
import net.lordenix.payments.ui.fragment.HomeFragment
import session.SessionManager

/**
 * Wallets: the merchant's enabled wallets, in their home-screen section. Paying keeps the
 * wallet's code for the receipt and sends it with the payment.
 */
class WalletFlow(
    host: HomeFragment,
    binding: LayoutWalletCardBinding,
    serviceRequest: ServiceRequestModel,
    merchantSetting: SettingResponseModel,
    enabledWalletList: List<SubProcessResponseModel.SubProcessMethod>,
    onEndToEnd: (Double, PaymentRequestModel) -> Unit,
    onUiExpanded: () -> Unit
) {
    /**
     * The section is built once, with the object, and this lambda is the only path in this class
     * from a wallet to a payment.
     */
    private val section = SubProcessSection(
        host, binding.root, binding.walletSubtitle, binding.walletList, binding.walletButton, enabledWalletList, onUiExpanded
    ) { wallet ->
        SessionManager.setSelectedPaymentOption(wallet.code)
        // The code is saved before onEndToEnd runs, so anything that reads
        // getSelectedPaymentOption during or after the payment finds this wallet.
        onEndToEnd(
            serviceRequest.amount,
            buildPaymentRequest(serviceRequest, merchantSetting, ProcessMethod.Wallets, subProcessCode = wallet.code)
        )
    }

    /** Collapses the section. */
    fun dismiss() = section.collapse()
}
