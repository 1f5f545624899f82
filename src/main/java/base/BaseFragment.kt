package base

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import dialogs.IllustrationDialog
import dialogs.MessageDialog
import interfaces.ActivityController
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.data.remote.response.ErrorModel
import net.lordenix.payments.data.remote.response.SdkEndPointsResponseModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import session.SessionManager
import utils.AnalyticsTracker

/** What the SDK's screens share: the session's request, progress, errors and ending the SDK. */
abstract class BaseFragment : Fragment() {

    abstract fun getActivityController(): ActivityController

    abstract fun showSnackbar(message: String)

    /** The request the merchant's app started the SDK with. */
    val serviceRequest: ServiceRequestModel
        get() = SessionManager.getServiceRequest()

    /** Reports the error and ends the SDK with it. */
    fun logEvent(code: String, message: String) {
        AnalyticsTracker.trackEvent("SdkError $code", message)
        getActivityController().onError(code, message)
    }

    fun hideProgress() = getActivityController().hideProgress()

    fun onSdkConfigLoaded(config: SdkEndPointsResponseModel) {
        AnalyticsTracker.log("BaseFragment", "SDK config loaded, versions ${config.sdkVersion}")
    }

    /** Keeps the merchant's settings for the later screens. */
    fun onMerchantSettingLoaded(setting: SettingResponseModel) {
        SessionManager.saveMerchantSettings(setting)
    }

    fun observeMessage(message: LiveData<String?>) =
        message.observe(viewLifecycleOwner) { text -> text?.let { showSnackbar(it) } }

    /** Shows the progress view while a call is loading. */
    fun observeState(state: LiveData<Boolean>) = state.observe(viewLifecycleOwner) { loading ->
        if (loading) getActivityController().showProgress() else hideProgress()
    }

    /** A call that got no reply ends the SDK after the customer reads why. */
    fun observeNetworkError(error: LiveData<Throwable?>) = error.observe(viewLifecycleOwner) { exception ->
        exception ?: return@observe
        IllustrationDialog(requireContext()).apply {
            setTitle(getString(R.string.str_ap_network_connection_error))
            setCancelable(false)
            setMessage(getString(R.string.str_ap_we_are_facing_technical_issues))
            setAnimation(R.raw.connection_error)
            setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                dialog.dismiss()
                logEvent("APE0010", getString(R.string.str_ap_we_are_facing_technical_issues))
            }
        }.show()
    }

    /** A gateway error ends the SDK after the customer reads its message. */
    fun observeApiError(error: LiveData<ErrorModel?>) = error.observe(viewLifecycleOwner) { model ->
        model ?: return@observe
        MessageDialog(requireContext()).apply {
            setTitle(getString(R.string.str_ap_something_went_wrong))
            setMessage(model.getDisplayMessage(requireContext()))
            setCancelable(false)
            setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                dialog.dismiss()
                logEvent("APE0009", getString(R.string.str_ap_something_went_wrong))
            }
        }.show()
    }
}
