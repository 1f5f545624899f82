package paymentflow

import android.widget.EditText
import androidx.annotation.StringRes
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import net.lordenix.payments.domain.enums.ProcessMethod
import session.SessionManager

/**
 * The payment for the merchant's request paid with this method and these details, for the
 * customer profile chosen on the home screen.
 */
internal fun buildPaymentRequest(
    serviceRequest: ServiceRequestModel,
    merchantSetting: SettingResponseModel,
    method: ProcessMethod,
    card: PaymentRequestModel.Card? = null,
    upiId: String? = null,
    subProcessCode: String? = null,
    customerAccountId: String? = null
) = PaymentRequestModel(
    amount = serviceRequest.amount,
    processMethod = method.code(),
    merchantId = merchantSetting.merchant.merchantId,
    email = serviceRequest.email,
    phone = serviceRequest.phone,
    card = card,
    upiId = upiId,
    subProcessCode = subProcessCode,
    customerAccountId = customerAccountId,
    customerProfileId = SessionManager.getSelectedProfileId()
)

/**
 * Checks the field's trimmed text against pattern: an empty field shows "Required" and one of the
 * wrong shape shows the invalid message on the field. Returns true when it matches.
 */
internal fun EditText.check(pattern: Regex, @StringRes invalid: Int): Boolean {
    val value = text.toString().trim()
    error = when {
        value.isEmpty() -> context.getString(R.string.str_ap_required)
        !value.matches(pattern) -> context.getString(invalid)
        else -> null
    }
    return error == null
}
