package paymentflow

import android.view.View
import android.widget.RadioButton
import databinding.LayoutSavedOptionsBinding
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.data.remote.response.CustomerADResponseModel
import net.lordenix.payments.data.remote.response.SdkEndPointsResponseModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import net.lordenix.payments.domain.enums.ProcessMethod
import net.lordenix.payments.ui.fragment.HomeFragment
import session.SessionManager

/**
 * The customer's saved cards and UPI ids, in their home-screen section (hidden when there are
 * none). Choosing one expands the section with its pay button; paying sends the saved account.
 */
class SavedOptionsFlow(
    host: HomeFragment,
    private val binding: LayoutSavedOptionsBinding,
    private val serviceRequest: ServiceRequestModel,
    private val merchantSetting: SettingResponseModel,
    private val sdkConfig: SdkEndPointsResponseModel,
    customerAccounts: List<CustomerADResponseModel.CustomerAccount>,
    private val onEndToEnd: (Double, PaymentRequestModel, ProcessMethod) -> Unit,
    private val onUiExpanded: () -> Unit
) {
    init {
        binding.root.visibility = if (customerAccounts.isEmpty()) View.GONE else View.VISIBLE
        customerAccounts.forEach { account ->
            binding.savedList.addView(RadioButton(host.requireContext()).apply {
                id = View.generateViewId()
                text = if (account.isUPIId) account.account else "${account.cardBrand ?: "card"} ${account.account}"
                tag = account
            })
        }
        binding.savedList.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId != View.NO_ID) {
                binding.btnPaySaved.visibility = View.VISIBLE
                onUiExpanded()
            }
        }
        binding.btnPaySaved.setOnClickListener { pay() }
    }

    /** Pays with the chosen account: a UPI id by UPI, a card as a card not present. */
    private fun pay() {
        val account = binding.savedList.findViewById<RadioButton>(binding.savedList.checkedRadioButtonId)
            ?.tag as? CustomerADResponseModel.CustomerAccount ?: return
        val method = if (account.isUPIId) ProcessMethod.UPI else ProcessMethod.CardNotPresent
        SessionManager.setSelectedPaymentOption(if (account.isUPIId) "upi" else account.cardBrand ?: "card")
        val request = buildPaymentRequest(
            serviceRequest, merchantSetting, method, customerAccountId = account.accountId
        )
        onEndToEnd(serviceRequest.amount, request, method)
    }

    /** Collapses the section: nothing chosen, no pay button. */
    fun dismiss() {
        binding.savedList.clearCheck()
        binding.btnPaySaved.visibility = View.GONE
    }
}
