/*
 * Drives the payment home screen: when the view is created, it runs a chain of nested callbacks,
 * and each step calls the next only on success. The steps run in this order: connectivity, device
 * security, SDK config, minimum OS and SDK versions, merchant settings, amount precision,
 * sub-process methods, customer profiles and saved accounts. Then the payment sections are built.
 * A failure shows a non-cancelable dialog and halts the chain; a timeout below the limit restarts
 * it instead. The loaders fill sdkConfigNonNull and merchantSettingNonNull, which later steps and
 * the per-method flow objects read, and expanding one section dismisses the others through the
 * shared controller fields.
 */
package net.lordenix.payments.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import databinding.FragmentHomeBinding
import paymentflow.CardPaymentFlow
import paymentflow.NetBankingFlow
import paymentflow.ProfileSelectionFlow
import paymentflow.SavedOptionsFlow
import paymentflow.UpiPaymentFlow
import paymentflow.WalletFlow
import java.io.InterruptedIOException
import java.math.BigDecimal
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import di.AppInjector
import interfaces.ActivityController
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.request.CustomerADRequestModel
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.data.remote.request.SettingRequestModel
import net.lordenix.payments.data.remote.response.CustomerADResponseModel
import net.lordenix.payments.data.remote.response.ErrorModel
import net.lordenix.payments.data.remote.response.SdkEndPointsResponseModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import net.lordenix.payments.data.remote.response.SubProcessResponseModel
import net.lordenix.payments.domain.enums.ProcessMethod
import session.SessionManager
import security.DeviceSecurityChecker
import dialogs.IllustrationDialog
import dialogs.MessageDialog
import viewmodel.HomeViewModel
import utils.AnalyticsTracker
import utils.PaymentUtils
import base.BaseFragment
import api.ApiResource

@SuppressLint("SetTextI18n")
class HomeFragment : BaseFragment() {
    /**
     * Assigned in onCreate by the injector; because it is lateinit, reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModel: HomeViewModel
    /**
     * The cast happens only on first access. A host activity that does not implement
     * ActivityController makes that access throw ClassCastException, and access before the
     * fragment is attached throws from requireActivity.
     */
    private val activityControllerLazy by lazy { requireActivity() as ActivityController }
    /**
     * Assigned in onCreateView before the load chain starts, because every dialog, shimmer,
     * section setup and snackbar reaches views through it.
     */
    lateinit var binding: FragmentHomeBinding
    /**
     * Set by loadMerchantSetting. loadActiveCustomerProfiles, loadCustomerAd, showAmount and every
     * flow constructor read it, so in the chain they are only reached after that load has
     * succeeded.
     */
    lateinit var merchantSettingNonNull: SettingResponseModel
    /**
     * Set by loadSdkConfig. loadMerchantSetting reads it for the settings URL, and the card and
     * saved-options flows receive it.
     */
    lateinit var sdkConfigNonNull: SdkEndPointsResponseModel
    /**
     * Counts timeout failures across chain restarts. Nothing in this class resets it, so once it
     * reaches 3 each later timeout shows the retry dialog instead of restarting silently.
     */
    var timeoutCount = 0

    /**
     * Section controllers stay null until their setup or start method runs, which happens only for
     * process methods the server returns or buttons the user taps; the null-safe dismiss calls
     * tolerate a section that was never built. cardController is kept so OCR results can reach it.
     */
    var cardController: CardPaymentFlow? = null
    var netBankingController: NetBankingFlow? = null
    var walletController: WalletFlow? = null
    var savedOptionsController: SavedOptionsFlow? = null

    /**
     * Hands base-class code the lazily cast host through the ActivityController contract.
     */
    override fun getActivityController(): ActivityController {
        return activityControllerLazy
    }

    /**
     * Anchors on binding.root, so it may only be called after onCreateView has assigned binding.
     */
    override fun showSnackbar(message: String) {
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so viewModel is already assigned when any later
        // lifecycle code reads it.
        AppInjector.component().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = FragmentHomeBinding.inflate(layoutInflater, container, false)
        // The chain starts here, so its LiveData observers are bound to this view's lifecycle; a
        // recreated view runs the whole chain again.
        checkConnectionAndProceed()
        return binding.root
    }

    /**
     * Entry point of the load chain and the restart target for timeout retries, so a retry repeats
     * every check and request from the connectivity test onward. Each nested lambda is the success
     * continuation of the step that receives it; a failing step shows its own dialog and never
     * calls it.
     */
    fun checkConnectionAndProceed() {
        // When offline, no request is sent and nothing resumes the chain after the dialog is
        // dismissed.
        if (PaymentUtils.isConnected(requireContext()).not()) {
            hideShimmers()
            MessageDialog(requireContext()).apply {
                setTitle(getString(R.string.str_ap_connection_error))
                setMessage(getString(R.string.str_ap_unable_to_connect_to_server))
                setCancelable(false)
                setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                    dialog.dismiss()
                    logEvent("APE0003", getString(R.string.str_ap_unable_to_connect_to_server))
                }
            }.show()
        } else {
            // Shimmers and theme are applied before the security checks, so even a blocked device
            // sees the themed loading state.
            showShimmers()
            applyTheme()
            checkDeviceSecurity {
                loadSdkConfig { sdkConfig ->
                    checkMinOsVersion(sdkConfig) {
                        checkSdkDeprecated(sdkConfig) {
                            // Only logs, then always continues to loading merchant settings.
                            logSdkUpdateAvailable(sdkConfig)
                            loadMerchantSetting { merchantSetting ->
                                validateAmountPrecision(merchantSetting) {
                                    // The merchant id comes from the settings just loaded, not
                                    // from serviceRequest.
                                    loadSubProcessMethods(merchantSetting.merchant.merchantId) { processMethods ->
                                        loadActiveCustomerProfiles {
                                            // From here on all loads have succeeded, so
                                            // merchantSettingNonNull and sdkConfigNonNull are both
                                            // set for the flows created in setupPaymentMethods.
                                            loadCustomerAd { customerAccountDetail ->
                                                setupPaymentMethods(
                                                    processMethods,
                                                    customerAccountDetail
                                                )

                                                // ── Observers ──
                                                observeMessage(viewModel.messageLiveData)
                                                // The view model's shared LiveData is observed only
                                                // at the end of the chain; each loader above handles
                                                // its own result directly.
                                                observeState(viewModel.stateLiveData)
                                                observeNetworkError(viewModel.networkErrorLiveData)
                                                observeApiError(viewModel.apiErrorLiveData)

                                                // ── UI Setup ──
                                                setupClickListeners()
                                                showAmount()
                                                // Final step: replaces the loading container with
                                                // the content view.
                                                showContent()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks OS minimum requirement.
     * If not supported, show blocking dialog.
     */
    fun checkMinOsVersion(sdkConfigModel: SdkEndPointsResponseModel, onValid: () -> Unit) {
        // A false result from isOsSupported stops the chain here, because onValid is never called.
        if (PaymentUtils.isOsSupported(sdkConfigModel.sdkVersion.minOSVersion)) {
            onValid()
        } else {
            hideShimmers()
            // The formatted minimum OS version is substituted into the resource string, and the
            // same text is later passed to logEvent.
            val message = String.format(
                getString(R.string.str_ap_unsupported_os_desc),
                PaymentUtils.formatOsVersion(sdkConfigModel.sdkVersion.minOSVersion)
            )
            IllustrationDialog(requireContext()).apply {
                setTitle(getString(R.string.str_ap_update_needed))
                // The dialog is non-cancelable, so OK is the only way out, and it only dismisses
                // and logs without resuming the flow.
                setCancelable(false)
                setMessage(message)
                setIcon(R.drawable.ic_lib_update_required)
                setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                    dialog.dismiss()
                    logEvent("APE0004", message)
                }
            }.show()
        }
    }

    /**
     * Compares SDK integrated version with the server min version.
     * If SDK version is older — deprecated, block the flow.
     */
    fun checkSdkDeprecated(sdkConfigModel: SdkEndPointsResponseModel, onValid: () -> Unit) {
        // The integrated version is this literal, and logSdkUpdateAvailable repeats the same
        // literal, so a version change must update both.
        val consumerSdkVersion = "1.2.3"
        // A negative compareVersion result blocks with the update dialog; zero or positive
        // continues through onValid.
        if (PaymentUtils.compareVersion(
                consumerSdkVersion,
                sdkConfigModel.sdkVersion.minVersion
            ) < 0
        ) {
            hideShimmers()
            IllustrationDialog(requireContext()).apply {
                setTitle(getString(R.string.str_ap_update_needed))
                setCancelable(false)
                setMessage(getString(R.string.str_ap_sdk_deprecated_desc))
                setIcon(R.drawable.ic_lib_update_required)
                setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                    dialog.dismiss()
                    logEvent("APE0005", getString(R.string.str_ap_sdk_deprecated_desc))
                }
            }.show()
        } else {
            onValid()
        }
    }

    /**
     * Logs an info message if the integrated SDK version is below the server max version.
     * Does not block the flow.
     */
    fun logSdkUpdateAvailable(sdkConfigModel: SdkEndPointsResponseModel) {
        val consumerSdkVersion = "1.2.3"
        // Uses compareMaxVersion, a separate helper from the minimum check. A negative result only
        // writes an info log and never stops the chain.
        if (PaymentUtils.compareMaxVersion(
                consumerSdkVersion,
                sdkConfigModel.sdkVersion.maxVersion
            ) < 0
        ) {
            Log.i("net.lordenix.payments", getString(R.string.str_ap_sdk_update_available_desc))
        }
    }

    /**
     * Runs device security checks: emulator, root, and debugging.
     * Calls the success callback only if all checks pass.
     */
    fun checkDeviceSecurity(onValid: () -> Unit) {
        // All three checks are evaluated before any branch, so each one runs even when an earlier
        // one would already block.
        val checker = DeviceSecurityChecker()
        val isEmulator = checker.isEmulator(requireContext())
        val isRooted = checker.isRooted()
        val isDevModeActive = checker.isDebuggerAttached(requireContext())
        // Checks run in emulator, root, debugger order, and only the first match shows a dialog; a
        // rooted emulator gets the emulator dialog only.
        if (isEmulator) {
            hideShimmers()
            MessageDialog(requireContext()).apply {
                setTitle(getString(R.string.str_ap_emulator_detected))
                setMessage(getString(R.string.str_ap_emulator_detected_desc))
                setCancelable(false)
                setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                    dialog.dismiss()
                    logEvent("APE0006", getString(R.string.str_ap_emulator_detected))
                }
            }.show()
            // Returning here keeps onValid from running after a blocking dialog.
            return
        }
        if (isRooted) {
            hideShimmers()
            MessageDialog(requireContext()).apply {
                setTitle(getString(R.string.str_ap_rooted_device))
                setMessage(getString(R.string.str_ap_rooted_device_desc))
                setCancelable(false)
                setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                    dialog.dismiss()
                    logEvent("APE0007", getString(R.string.str_ap_rooted_device))
                }
            }.show()
            return
        }
        if (isDevModeActive) {
            hideShimmers()
            MessageDialog(requireContext()).apply {
                setTitle(getString(R.string.str_ap_debugging_detected))
                setMessage(getString(R.string.str_ap_debugging_detected_desc))
                setCancelable(false)
                setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                    dialog.dismiss()
                    logEvent("APE0008", getString(R.string.str_ap_debugging_detected))
                }
            }.show()

            return
        }
        // Reached only when none of the three checks matched.
        onValid()
    }

    /**
     * Loads active customer profiles.
     * Profiles are stored in merchantSetting, so we filter them locally without hitting an API.
     * If profiles exist, shows the profile selection flow, which continues with onCompletion.
     * If the merchant has none, or merchant settings are not available, proceeds directly.
     */
    fun loadActiveCustomerProfiles(onCompletion: () -> Unit) {
        // The branch depends on SessionManager, while the read below uses merchantSettingNonNull;
        // in the chain that property has already been set by loadMerchantSetting.
        if (SessionManager.isMerchantSettingAvailable()) {
            // Only the first payment form configuration is examined, and first() throws
            // NoSuchElementException when it is empty.
            val config = PaymentUtils.getCustomerProfiles(merchantSettingNonNull.paymentFormConfiguration.first())
            if (config != null) {
                // Shimmers are hidden while the picker is up and turned back on in its completion
                // callback.
                hideShimmers()
                // isActive is compared with the string "true", so any other value, such as "True",
                // drops the profile. An empty result still opens the picker.
                val profiles = config.filter { it.isActive == "true" }
                ProfileSelectionFlow(this, profiles) {
                    // onCompletion starts the saved-account request, and showShimmers then
                    // restores the loading look until showContent runs.
                    onCompletion()
                    showShimmers()
                }.show()
            } else {
                // With no profile configuration, the picker is skipped and the chain continues at
                // once.
                onCompletion()
            }
        } else {
            // Without stored merchant settings, the chain continues without reading profiles at
            // all.
            onCompletion()
        }
    }

    /**
     * Fetches the SDK config from the server using the merchant's secret key and access key.
     * Stores the result in sdkConfigNonNull and the session.
     */
    fun loadSdkConfig(onCompletion: (SdkEndPointsResponseModel) -> Unit) {
        viewModel.clearState()
        // Credentials come from serviceRequest. Observing with viewLifecycleOwner means results
        // arriving after the view is destroyed are not delivered.
        viewModel.fetchSdkConfig(serviceRequest.secretKey, serviceRequest.accessKey)
            .observe(viewLifecycleOwner) { result ->
                when (result) {
                    is ApiResource.ApiError -> showError(result.error())
                    is ApiResource.NetworkFailure -> handleNetworkError(result.exception())
                    is ApiResource.ApiSuccess -> {
                        // A success with null data calls nothing, so the chain stops here with the
                        // shimmers still running.
                        result.data()?.let { config ->
                            this.sdkConfigNonNull = config
                            SessionManager.saveSdkConfig(config)
                            onSdkConfigLoaded(config)
                            onCompletion(config)
                        }
                    }
                }
            }
    }

    /**
     * Fetches merchant-specific settings using the requestType and merchantID from the service request.
     * Stores the result in merchantSettingNonNull.
     */
    fun loadMerchantSetting(onCompletion: (SettingResponseModel) -> Unit) {
        // The request carries the value of serviceRequest's request type and its merchant ID.
        val request = SettingRequestModel(
            serviceRequest.requestType.value(),
            serviceRequest.merchantID
        )
        viewModel.clearState()
        // Needs sdkConfigNonNull for the settings URL, so this must never run before loadSdkConfig
        // has succeeded.
        viewModel.fetchSettings(sdkConfigNonNull.urls.settings, request)
            .observe(viewLifecycleOwner) { result ->
                when (result) {
                    is ApiResource.ApiError -> showError(result.error())
                    is ApiResource.NetworkFailure -> handleNetworkError(result.exception())
                    is ApiResource.ApiSuccess -> {
                        // Null data stops the chain the same way as in loadSdkConfig.
                        result.data()?.let { setting ->
                            this.merchantSettingNonNull = setting
                            onMerchantSettingLoaded(merchantSettingNonNull)
                            onCompletion(merchantSettingNonNull)
                        }
                    }
                }
            }
    }

    /**
     * Loads saved customer accounts (cards/UPI).
     */
    fun loadCustomerAd(onCompletion: (CustomerADResponseModel?) -> Unit) {
        // The URL is built from the merchant id in the loaded settings, and the customer is
        // identified by serviceRequest's email and phone.
        val url = PaymentUtils.buildCustomerAdUrl(merchantSettingNonNull.merchant.merchantId)
        viewModel.clearState()
        // Unlike the other loaders, success passes the data on even when it is null;
        // setupPaymentMethods then treats it as a customer with no saved accounts.
        viewModel.fetchCustomerAd(
            url,
            CustomerADRequestModel(serviceRequest.email, serviceRequest.phone)
        ).observe(viewLifecycleOwner) { result ->
            when (result) {
                is ApiResource.ApiError -> showError(result.error())
                is ApiResource.NetworkFailure -> handleNetworkError(result.exception())
                is ApiResource.ApiSuccess -> onCompletion(result.data())
            }
        }
    }

    /**
     * Fetches the available payment sub-methods (NetBanking banks, Wallet options, etc.) from the server.
     * Returns the list to the caller via callback.
     */
    fun loadSubProcessMethods(
        merchantID: String,
        onCompletion: (List<SubProcessResponseModel>) -> Unit
    ) {
        viewModel.clearState()
        // The sub-process URL is built from the merchant id passed in by the chain.
        viewModel.fetchSubProcessMethods(PaymentUtils.buildSubProcessUrl(merchantID))
            .observe(viewLifecycleOwner) { result ->
                when (result) {
                    is ApiResource.ApiError -> showError(result.error())
                    is ApiResource.NetworkFailure -> handleNetworkError(result.exception())
                    is ApiResource.ApiSuccess -> {
                        // An empty list still continues; only null data stops the chain.
                        result.data()?.let { onCompletion(it) }
                    }
                }
            }
    }

    /**
     * Validates the transaction amount against the merchant's allowed decimal precision.
     * If amount validation fails, shows an error dialog.
     */
    fun validateAmountPrecision(merchantSetting: SettingResponseModel, onCompletion: () -> Unit) {
        // Worked example: amount 10.5 gives the plain string "10.5" and the decimal part "5". With
        // precision 0 this fails, because "5" is not all zeros, while 10.0 gives "0", which is
        // empty after removing zeros and passes. With precision 2, 10.125 fails because "125" has
        // 3 digits.
        var isValid = true
        var message = ""
        // Going through BigDecimal.toPlainString removes exponent notation: a toString of "1.0E-7"
        // becomes "0.00000010" before the digits are counted.
        val amount = BigDecimal(serviceRequest.amount.toString()).toPlainString()
        // An amount with no decimal point gives an empty decimal part, which passes both checks.
        val decimalPart = amount.substringAfter(".", "")
        // Only the first default currency entry sets the allowed digits, and index 0 of an empty
        // collection throws.
        val precision = merchantSetting.defaultCurrencyInfo[0].currencyPrecisionInDigits
        // With zero precision, trailing zeros such as "10.00" are still accepted because only
        // non-zero digits count.
        if (precision == 0 && decimalPart.replace("0", "").isNotEmpty()) {
            message = getString(R.string.str_ap_decimal_amount_is_not_supported)
            isValid = false
        } else if (precision != 0 && decimalPart.length > precision) {
            message =
                getString(R.string.str_ap_amount_with_decimal_point_is_supported, precision.toString())
            isValid = false
        }

        if (isValid) {
            onCompletion()
        } else {
            hideShimmers()
            MessageDialog(requireContext()).apply {
                setTitle(getString(R.string.str_ap_something_went_wrong))
                setMessage(message)
                setCancelable(false)
                setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                    dialog.dismiss()
                    logEvent("", "")
                }
            }.show()
        }
    }

    /**
     * Shows an error dialog when the API returns an error response.
     */
    fun showError(errorModel: ErrorModel) {
        // Every loader uses this for API error results. It ends the chain, since no retry is
        // offered.
        hideShimmers()
        MessageDialog(requireContext()).apply {
            setTitle(getString(R.string.str_ap_something_went_wrong))
            // The text comes from the error model's getDisplayMessage, using the current context.
            setMessage(errorModel.getDisplayMessage(requireContext()))
            setCancelable(false)
            setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                dialog.dismiss()
                logEvent("APE0009", getString(R.string.str_ap_something_went_wrong))
            }
        }.show()
    }

    /**
     * Handles different types of network failures with appropriate user-facing messages:
     * - UnknownHostException → server error dialog, no retry
     * - SocketTimeoutException/InterruptedIOException → retries automatically until 3 timeouts,
     *   then shows a dialog with a retry option
     * - Any other failure → generic network error, no retry
     */
    fun handleNetworkError(exception: Throwable) {
        // Shimmers are hidden for every failure type, including timeouts that restart the chain;
        // checkConnectionAndProceed turns them back on.
        hideShimmers()
        when (exception) {
            is UnknownHostException -> {
                // A failed host lookup is not retried; OK only dismisses and logs.
                IllustrationDialog(requireContext()).apply {
                    setTitle(getString(R.string.str_ap_server_error))
                    setCancelable(false)
                    setMessage(getString(R.string.str_ap_we_are_facing_technical_issues))
                    setAnimation(R.raw.server_error)
                    setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                        dialog.dismiss()
                        logEvent(
                            "APE0010",
                            getString(R.string.str_ap_we_are_facing_technical_issues)
                        )
                    }
                }.show()
            }

            is SocketTimeoutException, is InterruptedIOException -> {
                // SocketTimeoutException is itself an InterruptedIOException, so this branch
                // covers both. Trace: the first timeout makes the count 1 and restarts silently,
                // the second makes 2 and restarts again, and the third makes 3 and shows the
                // dialog.
                timeoutCount++
                AnalyticsTracker.trackEvent(
                    "HomeFragment: MerchantSettingApiTimeoutCount",
                    timeoutCount.toString()
                )
                if (timeoutCount >= 3) {
                    IllustrationDialog(requireContext()).apply {
                        setTitle(getString(R.string.str_ap_network_connection_error))
                        setCancelable(false)
                        setMessage(getString(R.string.str_ap_server_is_taking_too_long))
                        setAnimation(R.raw.connection_error)
                        setPositiveButton(getString(R.string.str_ap_retry)) { dialog ->
                            dialog.dismiss()
                            // Retry restarts the full chain, but timeoutCount stays at 3 or more,
                            // so the next timeout shows this dialog again at once.
                            checkConnectionAndProceed()
                        }
                        setNegativeButton(getString(R.string.str_ap_dismiss)) { dialog ->
                            dialog.dismiss()
                            logEvent(
                                "APE0011",
                                getString(R.string.str_ap_server_is_taking_too_long)
                            )
                        }
                    }.show()
                } else {
                    // Below the limit, the whole chain restarts without user input, re-running the
                    // device checks and every earlier request.
                    checkConnectionAndProceed()
                }
            }

            else -> {
                // Any other exception gets the same title and message as the timeout limit, but
                // only an OK button and no retry.
                IllustrationDialog(requireContext()).apply {
                    setTitle(getString(R.string.str_ap_network_connection_error))
                    setCancelable(false)
                    setMessage(getString(R.string.str_ap_server_is_taking_too_long))
                    setAnimation(R.raw.connection_error)
                    setPositiveButton(getString(R.string.str_ap_ok)) { dialog ->
                        dialog.dismiss()
                        logEvent(
                            "APE0011",
                            getString(R.string.str_ap_server_is_taking_too_long)
                        )
                    }
                }.show()
            }
        }
    }

    /**
     * Hides shimmer loading animations and reveals the actual home content.
     * Called after all config APIs (SDK config, merchant settings, sub-processes) are loaded.
     */
    fun showContent() {
        // Unlike hideShimmers, this also replaces loadingContainer with contentView. It is called
        // only at the end of a fully successful chain.
        hideProgress()
        with(binding) {
            shimmerHeader.hideShimmer()
            layoutUpiShimmer.upiShimmer.stopShimmer()
            layoutCardShimmer.cardShimmer.stopShimmer()
            layoutNetBankingShimmer.netBankingShimmer.stopShimmer()
            layoutWalletShimmer.walletShimmer.stopShimmer()
            loadingContainer.visibility = View.GONE
            contentView.visibility = View.VISIBLE
        }
    }

    /**
     * Hides all shimmer loading animations across the home screen.
     */
    fun hideShimmers() {
        // Only the shimmer effect is hidden; loadingContainer stays visible and contentView stays
        // hidden, which is the state every error dialog leaves behind.
        binding.shimmerHeader.hideShimmer()
        binding.layoutUpiShimmer.upiShimmer.hideShimmer()
        binding.layoutCardShimmer.cardShimmer.hideShimmer()
        binding.layoutNetBankingShimmer.netBankingShimmer.hideShimmer()
        binding.layoutWalletShimmer.walletShimmer.hideShimmer()
    }

    /**
     * Shows all shimmer loading animations while config APIs are being fetched.
     */
    fun showShimmers() {
        // showShimmer(true) both shows and starts the animation. checkConnectionAndProceed and the
        // profile picker's callback call this.
        binding.shimmerHeader.showShimmer(true)
        binding.layoutUpiShimmer.upiShimmer.showShimmer(true)
        binding.layoutCardShimmer.cardShimmer.showShimmer(true)
        binding.layoutNetBankingShimmer.netBankingShimmer.showShimmer(true)
        binding.layoutWalletShimmer.walletShimmer.showShimmer(true)
    }

    /**
     * Shows the appropriate payment method views based on what the merchant has enabled.
     * Iterates over each enabled process method (NetBanking, UPI, Card, Wallet) and shows
     * its UI. For UPI and Card, active saved accounts are collected for the saved options section.
     */
    fun setupPaymentMethods(
        processMethods: List<SubProcessResponseModel>,
        customerAccountDetail: CustomerADResponseModel?
    ) {
        // Collects the saved accounts to display. UPI or card entries are added only when the
        // server enabled that method, so active accounts of a disabled method are left out.
        val activeCustomerAccounts = mutableListOf<CustomerADResponseModel.CustomerAccount>()
        // A null response or account list makes both filtered lists null, which isNullOrEmpty
        // treats the same as empty.
        val activeAccounts = customerAccountDetail?.customerAccounts?.filter { it.isActive }
        val upiCustomerAccount = activeAccounts?.filter { it.isUPIId }
        // Every active account that is not a UPI id is treated as a card.
        val cardCustomerAccount = activeAccounts?.filter { it.isUPIId.not() }

        // Codes not matched below are ignored. NetBanking and Wallets are built whether or not the
        // customer has saved accounts.
        processMethods.forEach { processMethod ->
            when (processMethod.processMethod) {
                // ── NetBanking ──
                ProcessMethod.NetBanking.code() -> setupNetBanking(processMethod.subProcessMethod)
                // ── UPI ──
                ProcessMethod.UPI.code() -> {
                    // A method with saved accounts is offered through the saved options section
                    // instead of its own card. For example, two active UPI ids leave the UPI card
                    // at its layout visibility and add both ids to the saved list.
                    if (upiCustomerAccount.isNullOrEmpty()) {
                        // No active UPI accounts — show the UPI card
                        binding.layoutUpiCard.root.visibility = View.VISIBLE
                    } else {
                        activeCustomerAccounts.addAll(upiCustomerAccount)
                    }
                }
                // ── Card ──
                ProcessMethod.CardNotPresent.code() -> {
                    if (cardCustomerAccount.isNullOrEmpty()) {
                        // No active card accounts — show the card payment section
                        binding.layoutCardPayment.root.visibility = View.VISIBLE
                    } else {
                        activeCustomerAccounts.addAll(cardCustomerAccount)
                    }
                }

                // ── Wallet ──
                ProcessMethod.Wallets.code() -> setupWallets(processMethod.subProcessMethod)
            }
        }
        // Runs even when the list is empty, so savedOptionsController is always created once this
        // method runs.
        setupSavedOptions(activeCustomerAccounts)
    }

    /**
     * Displays the formatted payment amount from the service request on the screen.
     */
    fun showAmount() {
        // Formatting depends on the merchant settings, so this runs only after loadMerchantSetting
        // has set them.
        binding.amountText.text =
            PaymentUtils.formatAmount(serviceRequest.amount, merchantSettingNonNull)
    }

    /**
     * Only the UPI and card buttons get listeners here; the NetBanking, wallet and saved sections
     * receive their bindings in their setup methods.
     */
    fun setupClickListeners() {
        // ── UPI button click → UPI payment flow ──
        binding.layoutUpiCard.upiButton.setOnClickListener {
           startUpiPayment()
        }
        // ── Card button click → card payment flow ──
        binding.layoutCardPayment.cardButton.setOnClickListener {
            startCardPayment()
        }

    }

    fun startCardPayment(){
        // Each click builds a new CardPaymentFlow that replaces the stored one, so ocrLauncher
        // results always go to the latest flow.
        cardController = CardPaymentFlow(
            host = this,
            serviceRequest = serviceRequest,
            merchantSetting = merchantSettingNonNull,
            sdkConfig = sdkConfigNonNull,
            onEndToEnd = { amount, paymentRequest ->
                navigateToCardPayment(amount, paymentRequest)
            }
        )
        // The other expandable sections are dismissed before the card flow starts.
        savedOptionsController?.dismiss()
        netBankingController?.dismiss()
        walletController?.dismiss()

        cardController?.start()
    }
    fun startUpiPayment(){
        // The UPI flow is held only in this local, so nothing else in the fragment can reach or
        // dismiss it later.
        val upiController = UpiPaymentFlow(
            host = this,
            serviceRequest = serviceRequest,
            merchantSetting = merchantSettingNonNull,
            onEndToEnd = { amount, paymentRequest ->
                navigateToUpiPayment(amount, paymentRequest)
            }
        )
        savedOptionsController?.dismiss()
        netBankingController?.dismiss()
        walletController?.dismiss()
        upiController.start()
    }
    /**
     * The amount is passed to the navigation action as a string, so 150.0 becomes "150.0".
     */
    fun navigateToCardPayment(amount: Double, paymentRequest: PaymentRequestModel) {
        findNavController().navigate(
            HomeFragmentDirections.actionHomeToPayment(
                amount.toString(),
                ProcessMethod.CardNotPresent,
                paymentRequest
            )
        )
    }

    fun navigateToUpiPayment(amount: Double, paymentRequest: PaymentRequestModel) {
        findNavController().navigate(
            HomeFragmentDirections.actionHomeToPayment(
                amount.toString(),
                ProcessMethod.UPI,
                paymentRequest
            )
        )
    }

    /**
     * Sets up saved card/UPI option cards from the customer accounts returned by the customerAD API.
     * Creates a controller instance that owns the bind/UI logic for that section.
     */
    fun setupSavedOptions(customerAccounts: List<CustomerADResponseModel.CustomerAccount>) {
        // The payment method for navigation comes from the flow, because saved entries may be UPI
        // or card. onUiExpanded dismisses the wallet and NetBanking sections; each of the three
        // expandable flows dismisses the other two the same way.
        savedOptionsController = SavedOptionsFlow(
            host = this,
            binding = binding.layoutSavedOptions,
            serviceRequest = serviceRequest,
            merchantSetting = merchantSettingNonNull,
            sdkConfig = sdkConfigNonNull,
            customerAccounts = customerAccounts,
            onEndToEnd = { amount, paymentRequest, method ->
                findNavController().navigate(
                    HomeFragmentDirections.actionHomeToPayment(amount.toString(), method, paymentRequest)
                )
            },
            onUiExpanded = {
                walletController?.dismiss()
                netBankingController?.dismiss()
            }
        )
        }

    /**
     * Sets up the NetBanking section with the list of enabled banks fetched from the server.
     * Creates a controller instance that owns the UI + bind logic for that section.
     */
    fun setupNetBanking(enabledBanksList: List<SubProcessResponseModel.SubProcessMethod>) {
        // Called only from setupPaymentMethods when the server returns the NetBanking code;
        // enabledBanksList is that method's sub-process list.
        netBankingController = NetBankingFlow(
            host = this,
            binding = binding.layoutNetBankingCard,
            serviceRequest = serviceRequest,
            merchantSetting = merchantSettingNonNull,
            enabledBanksList = enabledBanksList,
            onEndToEnd = { amount, paymentRequest ->
                findNavController().navigate(
                    HomeFragmentDirections.actionHomeToPayment(
                        amount.toString(),
                        ProcessMethod.NetBanking,
                        paymentRequest
                    )
                )
            },
            onUiExpanded = {
                savedOptionsController?.dismiss()
                walletController?.dismiss()
            }
        )
    }

    /**
     * Sets up the Wallet section with the list of enabled wallets fetched from the server.
     * Creates a controller instance that owns the UI + bind logic for that section.
     */
    fun setupWallets(enabledWalletList: List<SubProcessResponseModel.SubProcessMethod>) {
        // Called only from setupPaymentMethods for the Wallets code; expanding this section
        // dismisses the saved-options and NetBanking sections.
        walletController = WalletFlow(
            host = this,
            binding = binding.layoutWalletCard,
            serviceRequest = serviceRequest,
            merchantSetting = merchantSettingNonNull,
            enabledWalletList = enabledWalletList,
            onEndToEnd = { amount, paymentRequest ->
                findNavController().navigate(
                    HomeFragmentDirections.actionHomeToPayment(
                        amount.toString(),
                        ProcessMethod.Wallets,
                        paymentRequest
                    )
                )
            },
            onUiExpanded = {
                savedOptionsController?.dismiss()
                netBankingController?.dismiss()
            }
        )
    }

    /**
     * Applies merchant's theme colors to the home screen UI elements.
     */
    fun applyTheme() {
        // With no theme config stored, the layout's default colours stay in place.
        val theme = SessionManager.getThemeConfig() ?: return
        binding.layoutUpiCard.upiIcon.setColorFilter(theme.primaryColor)
        binding.layoutUpiCard.upiLabel.setTextColor(theme.primaryColor)

        binding.layoutCardPayment.cardIcon.setColorFilter(theme.primaryColor)
        binding.layoutCardPayment.cardLabel.setTextColor(theme.primaryColor)

        //NetBanking
        binding.layoutNetBankingCard.netBankingTitle.setTextColor(theme.primaryColor)
        // Buttons use primaryColor as the background and onPrimaryColor for text and icon, while
        // titles, labels and subtitles use primaryColor directly.
        binding.layoutNetBankingCard.netBankingButton.setBackgroundTint(theme.primaryColor)
        binding.layoutNetBankingCard.netBankingButton.setTextColor(theme.onPrimaryColor)
        binding.layoutNetBankingCard.netBankingButton.setIconTint(theme.onPrimaryColor)
        binding.layoutNetBankingCard.netBankingSubtitle.setTextColor(theme.primaryColor)

        //Wallets
        binding.layoutWalletCard.walletTitle.setTextColor(theme.primaryColor)
        binding.layoutWalletCard.walletButton.setBackgroundTint(theme.primaryColor)
        binding.layoutWalletCard.walletButton.setTextColor(theme.onPrimaryColor)
        binding.layoutWalletCard.walletButton.setIconTint(theme.onPrimaryColor)
        binding.layoutWalletCard.walletSubtitle.setTextColor(theme.primaryColor)
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. Nothing in this class launches it.
     */
    var ocrLauncher: ActivityResultLauncher<Intent>? =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing extra becomes an empty string and blank results are dropped; a result
                // code other than RESULT_OK is ignored entirely.
                val cardNumber = result.data?.getStringExtra("ocr_result") ?: ""
                if (cardNumber.isNotBlank()) {
                    // The result goes only to the current card flow; if no card flow has been
                    // started, it is discarded.
                    cardController?.onScanResult(cardNumber)
                }
            }
        }

}
