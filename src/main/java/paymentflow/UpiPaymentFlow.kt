/*
 * Each call to start builds a new dialog from a new binding, so no earlier entry carries over. The
 * payment goes to onEndToEnd only after the field passes EditText.check. An id of the wrong shape
 * keeps the dialog open and shows the error on the field.
 */
package paymentflow

import android.app.Dialog
import databinding.DialogUpiPaymentBinding
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import net.lordenix.payments.domain.enums.ProcessMethod
import net.lordenix.payments.ui.fragment.HomeFragment
import session.SessionManager

/** UPI payment: asks for the customer's UPI id (name@bank). */
class UpiPaymentFlow(
    private val host: HomeFragment,
    private val serviceRequest: ServiceRequestModel,
    private val merchantSetting: SettingResponseModel,
    private val onEndToEnd: (Double, PaymentRequestModel) -> Unit
) {
    /** Opens the UPI id entry; paying sends nothing until the id has the right shape. */
    fun start() {
        val binding = DialogUpiPaymentBinding.inflate(host.layoutInflater, null, false)
        val dialog = Dialog(host.requireContext()).apply { setContentView(binding.root) }
        binding.btnPay.setOnClickListener {
            // Accepts word characters, dots or hyphens, then @, then letters only. "name.1@bank"
            // passes, while "name@bank1" and "@bank" show the invalid-UPI message.
            if (binding.etUpiId.check(Regex("[\\w.-]+@[A-Za-z]+"), R.string.str_ap_invalid_upi_id)) {
                SessionManager.setSelectedPaymentOption("upi")
                dialog.dismiss()
                // The id is trimmed the same way check trimmed it, so spaces around it neither
                // fail the pattern nor reach the gateway.
                val upiId = binding.etUpiId.text.toString().trim()
                onEndToEnd(
                    serviceRequest.amount,
                    buildPaymentRequest(serviceRequest, merchantSetting, ProcessMethod.UPI, upiId = upiId)
                )
            }
        }
        dialog.show()
    }
}
