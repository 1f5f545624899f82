package session

import android.graphics.Color
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.data.remote.response.SdkEndPointsResponseModel
import net.lordenix.payments.data.remote.response.SettingResponseModel

/**
 * What one run of the SDK keeps between its screens: the merchant's service request and theme,
 * the SDK config and merchant settings from the gateway, and the customer's choices.
 */
object SessionManager {

    /** The merchant's colours as colour ints. */
    data class ThemeConfig(val primaryColor: Int, val onPrimaryColor: Int)

    private var serviceRequest: ServiceRequestModel? = null
    private var themeConfig: ThemeConfig? = null
    private var sdkConfig: SdkEndPointsResponseModel? = null
    private var merchantSettings: SettingResponseModel? = null
    private var selectedPaymentOption: String? = null
    private var selectedProfileId: String? = null

    /**
     * Starts a new run with the merchant's request: what an earlier run kept is dropped, and the
     * theme is read from the request's colours (none when the merchant gave no primary colour).
     */
    fun startSession(request: ServiceRequestModel) {
        serviceRequest = request
        themeConfig = request.primaryColor?.let {
            ThemeConfig(Color.parseColor(it), Color.parseColor(request.onPrimaryColor ?: "#FFFFFF"))
        }
        sdkConfig = null
        merchantSettings = null
        selectedPaymentOption = null
        selectedProfileId = null
    }

    fun getServiceRequest(): ServiceRequestModel =
        serviceRequest ?: throw IllegalStateException("The SDK was started without a service request")

    fun getThemeConfig(): ThemeConfig? = themeConfig

    fun saveSdkConfig(config: SdkEndPointsResponseModel) {
        sdkConfig = config
    }

    fun getSdkConfig(): SdkEndPointsResponseModel? = sdkConfig

    fun saveMerchantSettings(settings: SettingResponseModel) {
        merchantSettings = settings
    }

    fun getMerchantSettings(): SettingResponseModel? = merchantSettings

    fun isMerchantSettingAvailable(): Boolean = merchantSettings != null

    /** Keeps what the customer paid with (a card brand, "upi", a bank or wallet code). */
    fun setSelectedPaymentOption(option: String) {
        selectedPaymentOption = option
    }

    fun getSelectedPaymentOption(): String? = selectedPaymentOption

    fun setSelectedProfileId(profileId: String) {
        selectedProfileId = profileId
    }

    fun getSelectedProfileId(): String? = selectedProfileId
}
