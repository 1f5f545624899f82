package paymentflow

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import databinding.DialogCardPaymentBinding
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.data.remote.response.SdkEndPointsResponseModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import net.lordenix.payments.domain.enums.ProcessMethod
import net.lordenix.payments.ui.fragment.HomeFragment
import session.SessionManager

/**
 * Card payment: the card entry (number, expiry MM/YY, CVV, name on card), with a scan button that
 * asks a card-scanner app for the number. Only the form's shape is checked here; whether the card
 * is valid is the gateway's decision.
 */
class CardPaymentFlow(
    private val host: HomeFragment,
    private val serviceRequest: ServiceRequestModel,
    private val merchantSetting: SettingResponseModel,
    private val sdkConfig: SdkEndPointsResponseModel,
    private val onEndToEnd: (Double, PaymentRequestModel) -> Unit
) {
    private var dialog: Dialog? = null
    private var binding: DialogCardPaymentBinding? = null

    /** Opens the card entry. */
    fun start() {
        val binding = DialogCardPaymentBinding.inflate(host.layoutInflater, null, false)
        binding.btnScan.setOnClickListener { scan() }
        binding.btnPay.setOnClickListener { pay(binding) }
        this.binding = binding
        dialog = Dialog(host.requireContext()).apply {
            setContentView(binding.root)
            show()
        }
    }

    /** Puts a scanned card number in the number field. */
    fun onScanResult(cardNumber: String) {
        binding?.etCardNumber?.setText(cardNumber)
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    private fun scan() {
        try {
            host.ocrLauncher?.launch(Intent(ACTION_SCAN_CARD))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(host.requireContext(), R.string.str_ap_no_card_scanner, Toast.LENGTH_SHORT).show()
        }
    }

    /** Sends nothing while a field is empty or of the wrong shape; each such field shows why. */
    private fun pay(binding: DialogCardPaymentBinding) {
        val valid = listOf(
            binding.etCardNumber.check(Regex("(\\d\\s?){11,18}\\d"), R.string.str_ap_invalid_card_number),
            binding.etExpiry.check(Regex("(0[1-9]|1[0-2])/\\d{2}"), R.string.str_ap_invalid_expiry),
            binding.etCvv.check(Regex("\\d{3,4}"), R.string.str_ap_invalid_cvv),
            binding.etHolderName.check(Regex(".+"), R.string.str_ap_required)
        ).all { it }
        if (!valid) return
        val number = binding.etCardNumber.text.toString().filter { it.isDigit() }
        val card = PaymentRequestModel.Card(
            number,
            binding.etExpiry.text.toString().trim(),
            binding.etCvv.text.toString().trim(),
            binding.etHolderName.text.toString().trim()
        )
        SessionManager.setSelectedPaymentOption(brand(number))
        dismiss()
        onEndToEnd(
            serviceRequest.amount,
            buildPaymentRequest(serviceRequest, merchantSetting, ProcessMethod.CardNotPresent, card = card)
        )
    }

    /** The card brand by the number's leading digits. */
    private fun brand(number: String): String = when {
        number.startsWith("4") -> "visa"
        number.take(2).toInt() in 51..55 || number.take(4).toInt() in 2221..2720 -> "mastercard"
        listOf("60", "65", "81", "82", "508").any { number.startsWith(it) } -> "rupay"
        else -> "card"
    }

    companion object {
        /** The action a card-scanner app answers, with the number in the "ocr_result" extra. */
        const val ACTION_SCAN_CARD = "net.lordenix.payments.action.SCAN_CARD"
    }
}
