/*
 * Connects net banking to a SubProcessSection built from this section's views and the enabled
 * banks. The section owns the list and its expand-then-pay button, and this class only supplies
 * what happens when a bank is chosen. dismiss just collapses the section.
 */
package paymentflow

import databinding.LayoutNetBankingCardBinding
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import net.lordenix.payments.data.remote.response.SubProcessResponseModel
import net.lordenix.payments.domain.enums.ProcessMethod
import net.lordenix.payments.ui.fragment.HomeFragment
import session.SessionManager

/**
 * Net banking: the merchant's enabled banks, in their home-screen section. Paying keeps the
 * bank's code for the receipt and sends it with the payment.
 */
class NetBankingFlow(
    host: HomeFragment,
    binding: LayoutNetBankingCardBinding,
    serviceRequest: ServiceRequestModel,
    merchantSetting: SettingResponseModel,
    enabledBanksList: List<SubProcessResponseModel.SubProcessMethod>,
    onEndToEnd: (Double, PaymentRequestModel) -> Unit,
    onUiExpanded: () -> Unit
) {
    /**
     * The section is created with the flow, so the banks are listed and the button is wired as
     * soon as NetBankingFlow is constructed.
     */
    private val section = SubProcessSection(
        host, binding.root, binding.netBankingSubtitle, binding.bankList, binding.netBankingButton, enabledBanksList, onUiExpanded
    ) { bank ->
        SessionManager.setSelectedPaymentOption(bank.code)
        // The amount is passed beside the request, and it is the same serviceRequest.amount that
        // buildPaymentRequest puts inside it.
        onEndToEnd(
            serviceRequest.amount,
            buildPaymentRequest(serviceRequest, merchantSetting, ProcessMethod.NetBanking, subProcessCode = bank.code)
        )
    }

    /** Collapses the section. */
    fun dismiss() = section.collapse()
}
