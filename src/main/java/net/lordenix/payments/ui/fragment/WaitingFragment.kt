/*
 * Sends the payment between the home screen and the receipt. The fragment gets its view model from
 * AppInjector, then reads the amount and the payment request from its navigation arguments. It
 * posts the payment to the payment URL in the session's SDK config. The base fragment's observers
 * turn gateway and network errors into dialogs, and a success navigates on with the receipt.
 */
package net.lordenix.payments.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import api.ApiResource
import base.BaseFragment
import databinding.FragmentWaitingBinding
import di.AppInjector
import interfaces.ActivityController
import javax.inject.Inject
import net.lordenix.payments.R
import session.SessionManager
import utils.PaymentUtils
import viewmodel.HomeViewModel

/**
 * The waiting screen: shows the amount while the payment goes to the gateway, then opens the
 * receipt. A gateway error or a network failure shows its dialog and ends the SDK.
 */
class WaitingFragment : BaseFragment() {
    @Inject
    lateinit var viewModel: HomeViewModel
    private lateinit var binding: FragmentWaitingBinding

    override fun getActivityController(): ActivityController = requireActivity() as ActivityController

    override fun showSnackbar(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injecting before anything else sets viewModel before onCreateView, which uses it.
        AppInjector.component().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWaitingBinding.inflate(layoutInflater, container, false)
        val args = WaitingFragmentArgs.fromBundle(requireArguments())
        val settings = SessionManager.getMerchantSettings()
        // When the session holds no merchant settings, the amount argument is shown exactly as
        // passed.
        binding.tvAmount.text = settings?.let { PaymentUtils.formatAmount(args.amount.toDouble(), it) } ?: args.amount
        // Only a first creation pays. When the view is rebuilt from saved state, the payment is
        // not sent a second time.
        if (savedInstanceState == null) pay(args)
        return binding.root
    }

    /** Sends the payment once; the receipt replaces this screen. */
    private fun pay(args: WaitingFragmentArgs) {
        val request = args.paymentRequest
        val paymentUrl = SessionManager.getSdkConfig()?.urls?.payment
        // If the request argument or the config's payment URL is missing, nothing is sent, and the
        // failure goes to logEvent as APE0014.
        if (request == null || paymentUrl == null) {
            logEvent("APE0014", getString(R.string.str_ap_unsupported_payment_method))
            return
        }
        // The error observers are attached before the call, so an error from this payment reaches
        // them.
        observeNetworkError(viewModel.networkErrorLiveData)
        observeApiError(viewModel.apiErrorLiveData)
        viewModel.clearState()
        viewModel.makePayment(paymentUrl, request).observe(viewLifecycleOwner) { result ->
            if (result is ApiResource.ApiSuccess) {
                // A success that carries no data leaves this screen as it is.
                result.data()?.let {
                    findNavController().navigate(WaitingFragmentDirections.actionToPaymentReceipt(it))
                }
            }
        }
    }
}
