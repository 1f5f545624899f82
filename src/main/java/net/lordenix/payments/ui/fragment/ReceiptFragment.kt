/*
 * Shows the result screen of a payment by filling one of two receipt layouts, success or failure,
 * from a receipt in the fragment arguments and merchant settings supplied by the base class.
 * onCreateView loads the settings first. Only when they exist does populateReceipt read the
 * arguments, turn the status and process-method codes into enums, and run the layout-bind,
 * payment-details and click-listener steps for the chosen layout, in that order. The fields
 * paymentReceipt, merchantSettingNonNull, paymentStatus and processMethod are shared by every
 * later method, so the binders and handlers depend on populateReceipt having set them. Buttons
 * copy identifiers, share a PNG snapshot of the receipt, or finish; finishing and the back button
 * both hand the result to the base class through navigateOnPaymentResult.
 */
package net.lordenix.payments.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import databinding.FragmentReceiptBinding
import databinding.ReceiptSuccessBinding
import java.io.File
import java.io.FileOutputStream
import interfaces.ActivityController
import session.SessionManager
import dialogs.MessageDialog
import base.BaseReceiptFragment
import utils.AnalyticsTracker
import utils.PaymentIconProvider
import utils.PaymentUtils
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.response.PaymentReceiptResponseModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import net.lordenix.payments.domain.enums.PaymentStatus
import net.lordenix.payments.domain.enums.ProcessMethod

class ReceiptFragment : BaseReceiptFragment() {

    /**
     * Casts the host activity on first access and caches it. The host must implement
     * ActivityController or the first access throws ClassCastException. It must not be read before
     * the fragment is attached, because requireActivity throws then.
     */
    private val activityControllerLazy by lazy { requireActivity() as ActivityController }
    override fun getActivityController(): ActivityController = activityControllerLazy

    /**
     * Assigned in onCreateView; every binder and click handler reads views through it.
     */
    private lateinit var binding: FragmentReceiptBinding
    /**
     * Set only inside populateReceipt. The click handlers and the back callback that read it are
     * registered after that assignment.
     */
    lateinit var paymentReceipt: PaymentReceiptResponseModel
    /**
     * Assigned only when getMerchantSettings returns non-null; onCreateView checks isInitialized
     * before anything reads it.
     */
    lateinit var merchantSettingNonNull: SettingResponseModel
    /**
     * Stays null when transactionStatus matches no PaymentStatus code; populateReceipt then stops
     * after its dialog.
     */
    private var paymentStatus: PaymentStatus? = null
    /**
     * Null when the receipt's processMethod code is unknown. Unlike a missing status this does not
     * stop rendering; only the icon and detail branches are skipped.
     */
    private var processMethod: ProcessMethod? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated before the settings load so that binding.root can be returned even when the
        // settings error dialog is showing and nothing gets populated.
        binding = FragmentReceiptBinding.inflate(layoutInflater, container, false)
        loadMerchantSettings()
        // If loadMerchantSettings showed its error dialog, the property is still uninitialized, so
        // no layout is bound, no listeners are set and no back callback is registered.
        if (::merchantSettingNonNull.isInitialized) populateReceipt()
        return binding.root
    }

    private fun populateReceipt() {
        // Reads the receipt through the generated navigation-args class; requireArguments throws
        // IllegalStateException if the fragment was created without arguments.
        paymentReceipt =
            ReceiptFragmentArgs.fromBundle(requireArguments()).paymentReceipt
        // Scans the enum values for a matching code; the first match wins and no match yields
        // null.
        paymentStatus =
            PaymentStatus.values().find { it.code == paymentReceipt.transactionStatus }
        processMethod =
            ProcessMethod.values()
                .find { it.code == paymentReceipt.processMethod }
        // An unknown status shows a dialog the user cannot cancel. The APE0012 error event is sent
        // only when OK is tapped. The return leaves both layouts unbound, with no listeners and no
        // back callback.
        if (paymentStatus == null) {

            MessageDialog(requireContext()).apply {
                setMessage(getString(R.string.str_ap_unsupported_payment_method))
                setCancelable(false)
                setPositiveButton(getString(R.string.str_ap_ok)) {
                    it.dismiss()
                    sendErrorEvent(
                        "APE0012",
                        getString(R.string.str_ap_unsupported_payment_method)
                    )
                }
                show()
            }

            return
        }

        // Only Authorized counts as success; every other known status takes the failure branch. In
        // each branch the layout binder runs before the details binder, which matters in the
        // failure branch because both write the convenience-fee text.
        if (paymentStatus == PaymentStatus.Authorized) {
            bindSuccessLayout()
            bindSuccessPaymentDetails()
            setSuccessClickListeners()
            binding.layoutSuccessReceipt.root.visibility = View.VISIBLE

            // Fades the receipt card from fully transparent to opaque over 1000 ms;
            // setListener(null) clears any listener left on the view's animator.
            binding.layoutSuccessReceipt.layoutReceipt.apply {
                alpha = 0f
                animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .setListener(null)
            }
        } else {
            bindFailureLayout()
            bindFailurePaymentDetails()
            setFailureClickListeners()
            binding.layoutFailureReceipt.root.visibility = View.VISIBLE

            binding.layoutFailureReceipt.layoutReceipt.apply {
                alpha = 0f
                animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .setListener(null)
            }
        }
        // Registered only once a status has resolved, so from then on a back press goes through
        // navigateOnPaymentResult instead of ordinary back navigation.
        registerBackCallback()
    }

    /**
     * Fills the merchant header, transaction identity, amounts and customer block of the success
     * layout; fee, discount, tax and payment-method details are left to bindSuccessPaymentDetails.
     */
    override fun bindSuccessLayout() {
        val successView = binding.layoutSuccessReceipt

        // Picasso loads the logo asynchronously and shows the placeholder drawable until the image
        // arrives.
        Picasso.get()
            .load(merchantSettingNonNull.merchant.logo)
            .placeholder(PaymentUtils.getPlaceholder())
            .into(successView.imgMerchantLogo)

        loadHeaderImages(successView.imgHeader, successView.imgBody)

        successView.tvMerchantName.text = merchantSettingNonNull.merchant.name
        // Builds two lines from the address parts: with parts A, B, C and D in field order, the
        // text reads "A, B", then a newline, then "C - D".
        successView.tvMerchantAddress.text = merchantSettingNonNull.merchant
            .address
            .run { "$addressLine1, $city\n$state - $postalCode" }
        successView.tvMerchantPhone.text = merchantSettingNonNull.merchant.phone
        successView.tvPaymentMethod.text =
            PaymentUtils.getProcessMethodName(paymentReceipt.processMethod)
        successView.tvMerchantId.text =
            merchantSettingNonNull.merchant.merchantId
        successView.tvAuthCode.text =
            paymentReceipt.result.authCode
        // transactionDate must contain a space: the part before the first space is shown as the
        // date and the part after it goes to formatTime. With no space, index 1 throws
        // IndexOutOfBoundsException.
        val transactionDateTime = paymentReceipt.transactionDate.split(" ")
        val transactionDate = transactionDateTime[0]
        // The formatted time gets an "at " prefix, and lowercase am/pm is uppercased, so a
        // formatTime result ending in "pm" is shown ending in "PM".
        val transactionTime = "at ${PaymentUtils.formatTime(transactionDateTime[1])}"
        successView.tvTransactionDate.text = transactionDate
        successView.tvTransactionTime.text = transactionTime
            .replace("pm", "PM")
            .replace("am", "AM")
        // Prefixes the raw transaction id with the localized label string and a single space.
        successView.tvTransactionId.text =
            "${getString(R.string.str_ap_txn_id)} ${paymentReceipt.transactionId}"

        // Both the tender amount and the capture amount are formatted with the merchant settings,
        // so they follow the same display rules as the fee, discount and tax figures.
        successView.tvAmount.text = PaymentUtils.formatAmount(
            paymentReceipt.tenderInfo.amount,
            merchantSettingNonNull
        )
        successView.tvCaptureAmount.text = PaymentUtils.formatAmount(
            paymentReceipt.tenderInfo.captureAmount,
            merchantSettingNonNull
        )

        // Joins first and last name with one space, as given in the billing contact.
        successView.tvCustomerName.text =
            "${paymentReceipt.billingContact.name.firstName} ${paymentReceipt.billingContact.name.lastName}"
        successView.tvCustomerEmail.text =
            paymentReceipt.billingContact.email
        successView.tvCustomerPhone.text =
            paymentReceipt.billingContact.phone
    }

    /**
     * Fills the failure layout much like bindSuccessLayout. It differs in showing a reason code
     * (or "-" when null) and a reason message (or the generic error string), in having no auth
     * code or payment-method name, and in deciding the convenience-fee visibility itself.
     */
    override fun bindFailureLayout() {

        val failureView = binding.layoutFailureReceipt

        Picasso.get()
            .load(merchantSettingNonNull.merchant.logo)
            .placeholder(PaymentUtils.getPlaceholder())
            .into(failureView.imgMerchantLogo)

        loadHeaderImages(failureView.imgHeader, failureView.imgBody)

        failureView.tvMerchantName.text =
            merchantSettingNonNull.merchant.name
        failureView.tvMerchantAddress.text =
            merchantSettingNonNull.merchant.address.run {
                "$addressLine1, $city\n$state - $postalCode"
            }
        failureView.tvMerchantPhone.text =
            merchantSettingNonNull.merchant.phone
        failureView.tvMerchantId.text =
            merchantSettingNonNull.merchant.merchantId
        failureView.tvReasonCode.text =
            paymentReceipt.reasonCode ?: "-"
        failureView.tvReasonMessage.text =
            paymentReceipt.reasonMessage ?: getString(R.string.str_ap_something_went_wrong)
        val transactionDateTime = paymentReceipt.transactionDate.split(" ")
        val transactionDate = transactionDateTime[0]
        val transactionTime = "at ${PaymentUtils.formatTime(transactionDateTime[1])}"
        failureView.tvTransactionDate.text = transactionDate
        failureView.tvTransactionTime.text =
            transactionTime
                .replace("pm", "PM")
                .replace("am", "AM")
        failureView.tvTransactionId.text =
            "${getString(R.string.str_ap_txn_id)} ${paymentReceipt.transactionId}"
        failureView.tvAmount.text =
            PaymentUtils.formatAmount(
                paymentReceipt.tenderInfo.amount,
                merchantSettingNonNull
            )
        failureView.tvCaptureAmount.text =
            PaymentUtils.formatAmount(
                paymentReceipt.tenderInfo.captureAmount,
                merchantSettingNonNull
            )

        // The fee row is visible only when the fee is enabled and the commission is above zero. If
        // enabled with commission 0, or disabled with any commission, both label and value are set
        // to GONE.
        if (paymentReceipt.isConvenienceFeeEnable) {
            if (paymentReceipt.tenderInfo.commission > 0) {
                failureView.tvConvenienceFeeLabel.visibility = View.VISIBLE
                failureView.tvConvenienceFee.visibility = View.VISIBLE
                failureView.tvConvenienceFee.text = PaymentUtils.formatAmount(
                    paymentReceipt.tenderInfo.commission,
                    merchantSettingNonNull
                )
            } else {
                failureView.tvConvenienceFeeLabel.visibility = View.GONE
                failureView.tvConvenienceFee.visibility = View.GONE
            }
        } else {
            failureView.tvConvenienceFeeLabel.visibility = View.GONE
            failureView.tvConvenienceFee.visibility = View.GONE
        }

        failureView.tvCustomerName.text =
            "${paymentReceipt.billingContact.name.firstName} ${paymentReceipt.billingContact.name.lastName}"
        failureView.tvCustomerEmail.text =
            paymentReceipt.billingContact.email
        failureView.tvCustomerPhone.text =
            paymentReceipt.billingContact.phone
    }

    /**
     * Sets fee, discount and tax rows, then the payment-method icon, then the method-specific
     * detail line of the success layout.
     */
    override fun bindSuccessPaymentDetails() {

        val successView = binding.layoutSuccessReceipt

        // Same visibility rule as the failure layout, but the text is set only in the visible
        // case.
        if (paymentReceipt.isConvenienceFeeEnable) {
            if (paymentReceipt.tenderInfo.commission > 0) {
                successView.tvConvenienceFeeLabel.visibility = View.VISIBLE
                successView.tvConvenienceFee.visibility = View.VISIBLE
                successView.tvConvenienceFee.text = PaymentUtils.formatAmount(
                    paymentReceipt.tenderInfo.commission, merchantSettingNonNull
                )
            } else {
                successView.tvConvenienceFeeLabel.visibility = View.GONE
                successView.tvConvenienceFee.visibility = View.GONE
            }
        } else {
            successView.tvConvenienceFeeLabel.visibility = View.GONE
            successView.tvConvenienceFee.visibility = View.GONE
        }
        // A discount of zero or below hides both value and label; a positive one is formatted into
        // the value and leaves visibility as the layout defines it.
        if (paymentReceipt.tenderInfo.discountAmount > 0) {
            successView.tvDiscount.text = PaymentUtils.formatAmount(
                paymentReceipt.tenderInfo.discountAmount, merchantSettingNonNull
            )
        } else {
            successView.tvDiscount.visibility = View.GONE
            successView.tvDiscountLabel.visibility = View.GONE
        }
        // Tax follows the same rule as the discount: positive values are shown, anything else
        // hides the row.
        if (paymentReceipt.tenderInfo.taxAmount > 0) {
            successView.tvTax.text = PaymentUtils.formatAmount(
                paymentReceipt.tenderInfo.taxAmount, merchantSettingNonNull
            )
        } else {
            successView.tvTax.visibility = View.GONE
            successView.tvTaxLabel.visibility = View.GONE
        }

        // The icon needs both a known process method and a payment option held in SessionManager;
        // if either is missing, imgPaymentMethod keeps whatever the layout gives it.
        if (processMethod != null && SessionManager.getSelectedPaymentOption() != null) {
            when (processMethod) {
                ProcessMethod.CardNotPresent,
                ProcessMethod.CardPresent -> {
                    successView.imgPaymentMethod.setImageResource(
                        PaymentIconProvider.getCardIcon(
                            SessionManager.getSelectedPaymentOption()!!
                        )
                    )
                }
                ProcessMethod.UPI -> {
                    successView.imgPaymentMethod.setImageResource(R.drawable.ic_lib_upi)
                }
                ProcessMethod.NetBanking,
                ProcessMethod.Wallets -> {
                    // The icon URL is built from the selected option plus ".png"; an option value
                    // X asks getImageUrl for "X.png".
                    Picasso
                        .get()
                        .load(PaymentUtils.getImageUrl("${SessionManager.getSelectedPaymentOption()!!}.png"))
                        .placeholder(PaymentUtils.getPlaceholder())
                        .into(successView.imgPaymentMethod)
                }
                else -> AnalyticsTracker.log("ReceiptFragment", getString(R.string.str_ap_unsupported_payment_method))
            }
        }

        // Unlike the icon, the detail text depends only on processMethod. Cards show holder name
        // and masked account; UPI, NetBanking and Wallets each put one field into tvPaymentDetail
        // when that field is non-null.
        when (processMethod) {
            ProcessMethod.CardNotPresent,
            ProcessMethod.CardPresent -> {
                paymentReceipt.tenderInfo.accountHolderName?.let {
                    successView.tvAccountHolderName.visibility = View.VISIBLE
                    successView.tvAccountHolderName.text = it
                }

                // A null masked account ends the method here, leaving tvMaskAccount as the layout
                // set it.
                paymentReceipt.tenderInfo.maskAccount?.let {
                    successView.tvMaskAccount.visibility = View.VISIBLE
                    successView.tvMaskAccount.text = it
                } ?: return
            }

            ProcessMethod.UPI -> {
                paymentReceipt.tenderInfo.upiId?.let {
                    successView.tvPaymentDetail.visibility = View.VISIBLE
                    successView.tvPaymentDetail.text = it
                }
            }

            ProcessMethod.NetBanking -> {
                paymentReceipt.tenderInfo.bankName?.let {
                    successView.tvPaymentDetail.visibility = View.VISIBLE
                    successView.tvPaymentDetail.text = it
                }
            }

            ProcessMethod.Wallets -> {
                paymentReceipt.tenderInfo.walletProvider?.let {
                    successView.tvPaymentDetail.visibility = View.VISIBLE
                    successView.tvPaymentDetail.text = it
                }

            }
            // A null method is ignored without logging; only other unhandled enum values are
            // logged as unsupported.
            null -> {}
            else -> AnalyticsTracker.log("ReceiptFragment", getString(R.string.str_ap_unsupported_payment_method))
        }

    }

    /**
     * Mirrors bindSuccessPaymentDetails for the failure layout, except that the convenience-fee
     * visibility has already been decided by bindFailureLayout.
     */
    override fun bindFailurePaymentDetails() {
        val failureView = binding.layoutFailureReceipt

        // Always overwrites the fee text set in bindFailureLayout. When the fee is disabled it
        // writes a formatted 0.0, which stays hidden because bindFailureLayout set the row to
        // GONE.
        failureView.tvConvenienceFee.text = PaymentUtils.formatAmount(
            if (paymentReceipt.isConvenienceFeeEnable) paymentReceipt.tenderInfo.commission else 0.0,
            merchantSettingNonNull
        )

        if (paymentReceipt.tenderInfo.discountAmount > 0) {
            failureView.tvDiscount.text = PaymentUtils.formatAmount(
                paymentReceipt.tenderInfo.discountAmount,
                merchantSettingNonNull
            )
        } else {
            failureView.tvDiscount.visibility = View.GONE
            failureView.tvDiscountLabel.visibility = View.GONE
        }

        if (paymentReceipt.tenderInfo.taxAmount > 0) {
            failureView.tvTax.text = PaymentUtils.formatAmount(
                paymentReceipt.tenderInfo.taxAmount,
                merchantSettingNonNull
            )
        } else {
            failureView.tvTax.visibility = View.GONE
            failureView.tvTaxLabel.visibility = View.GONE
        }

        // Same icon selection as the success layout, with the same requirement that both
        // processMethod and the session's payment option are non-null.
        if (processMethod != null && SessionManager.getSelectedPaymentOption() != null) {
            when (processMethod) {
                ProcessMethod.CardNotPresent,
                ProcessMethod.CardPresent -> {
                    failureView.imgPaymentMethod.setImageResource(PaymentIconProvider.getCardIcon(SessionManager.getSelectedPaymentOption()!!))
                }
                ProcessMethod.UPI -> {
                    failureView.imgPaymentMethod.setImageResource(R.drawable.ic_lib_upi)
                }
                ProcessMethod.NetBanking,
                ProcessMethod.Wallets -> {
                    Picasso
                        .get()
                        .load(
                            PaymentUtils
                                .getImageUrl("${SessionManager.getSelectedPaymentOption()!!}.png")
                        )
                        .placeholder(PaymentUtils.getPlaceholder())
                        .into(failureView.imgPaymentMethod)
                }
                else -> AnalyticsTracker.log("ReceiptFragment", getString(R.string.str_ap_unsupported_payment_method))
            }
        }

        when (processMethod) {
            ProcessMethod.CardNotPresent,
            ProcessMethod.CardPresent -> {
                paymentReceipt.tenderInfo.accountHolderName?.let {
                    failureView.tvAccountHolderName.visibility = View.VISIBLE
                    failureView.tvAccountHolderName.text = it
                }

                // Sets the text before making the view visible; a null masked account returns from
                // the method.
                paymentReceipt.tenderInfo.maskAccount
                    ?.let {
                        failureView.tvMaskAccount.text = it
                        failureView.tvMaskAccount.visibility = View.VISIBLE
                    } ?: return
            }

            ProcessMethod.UPI -> {
                paymentReceipt.tenderInfo.upiId?.let {
                    failureView.tvPaymentDetail.visibility = View.VISIBLE
                    failureView.tvPaymentDetail.text = it
                }
            }

            ProcessMethod.NetBanking -> {
                paymentReceipt.tenderInfo.bankName?.let {
                    failureView.tvPaymentDetail.visibility = View.VISIBLE
                    failureView.tvPaymentDetail.text = it
                }
            }

            ProcessMethod.Wallets -> {
                paymentReceipt.tenderInfo.walletProvider?.let {
                    failureView.tvPaymentDetail.visibility = View.VISIBLE
                    failureView.tvPaymentDetail.text = it
                }
            }
            // Null is ignored; any other enum value not listed above is logged.
            null -> {}
            else -> AnalyticsTracker.log("ReceiptFragment", getString(R.string.str_ap_unsupported_payment_method))
        }

    }

    /**
     * btnShare and btnDone belong to the outer binding, so they are shared by both layouts.
     * populateReceipt calls only one of the two listener setters, so those buttons act for
     * whichever layout was bound.
     */
    override fun setSuccessClickListeners() {

        val successView = binding.layoutSuccessReceipt

        binding.btnShare.setOnClickListener {
            onSuccessShareClick(it)
        }

        successView
            .btnCopyTransactionId
            .setOnClickListener {
                copySuccessTransactionId(it)
            }

        successView
            .layoutTransactionId
            .setOnClickListener {
                copySuccessTransactionIdAlt(it)
            }

        binding.btnDone.setOnClickListener {
            onSuccessDoneClick(it)
        }

        successView
            .btnCopyAuthCode
            .setOnClickListener {
                // Passes the success binding so the handler can read the auth code straight from
                // its TextView.
                copyAuthCode(successView, it)
            }
    }

    /**
     * Same wiring as the success listeners without the auth-code button, which the failure layout
     * does not wire.
     */
    override fun setFailureClickListeners() {

        val failureView = binding.layoutFailureReceipt

        binding.btnShare.setOnClickListener {
            onFailureShareClick(it)
        }

        failureView
            .btnCopyTransactionId
            .setOnClickListener {
                copyFailureTransactionId(it)
            }

        failureView
            .layoutTransactionId
            .setOnClickListener {
                copyFailureTransactionIdAlt(it)
            }

        binding.btnDone.setOnClickListener {
            onFailureDoneClick(it)
        }
    }

    // Hide the copy button, then capture and share once the layout has updated
    private fun onSuccessShareClick(view: View) {
        binding.layoutSuccessReceipt.btnCopyTransactionId.visibility = View.GONE

        // post queues the capture behind the pending layout pass, so the snapshot is drawn without
        // the hidden button.
        binding.layoutSuccessReceipt.btnCopyTransactionId.post { shareSuccessReceipt() }

    }

    /**
     * Same hide-then-post sequence as the success share, applied to the failure layout's copy
     * button.
     */
    private fun onFailureShareClick(view: View) {

        binding.layoutFailureReceipt.btnCopyTransactionId.visibility = View.GONE

        binding.layoutFailureReceipt.btnCopyTransactionId.post { shareFailureReceipt() }

    }

    /**
     * The capture inside shareReceiptAsImage is synchronous, so the button can be shown again
     * immediately after it returns.
     */
    private fun shareSuccessReceipt(){
        shareReceiptAsImage(binding.layoutSuccessReceipt.root)

        binding.layoutSuccessReceipt.btnCopyTransactionId.visibility = View.VISIBLE
    }

    private fun shareFailureReceipt(){
        shareReceiptAsImage(binding.layoutFailureReceipt.root)
        binding.layoutFailureReceipt.btnCopyTransactionId.visibility = View.VISIBLE
    }

    /**
     * Renders the given layout into an ARGB_8888 bitmap, writes it as a PNG in the app cache, and
     * offers it to other apps through a FileProvider content URI. Any exception along the way is
     * caught and logged.
     */
    fun shareReceiptAsImage(view: ConstraintLayout) {
        try {
            // Uses the view's current measured size. A view with zero width or height makes
            // createBitmap throw IllegalArgumentException, which lands in the catch below.
            val bitmap = Bitmap.createBitmap(
                view.width,
                 view.height,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)

            // Paints the background first, or solid white when there is none, so transparent parts
            // of the layout are not transparent in the PNG.
            view.background?.draw(canvas)
                ?: canvas.drawColor(Color.WHITE)

            view.draw(canvas)

            val cachePath = File(requireContext().cacheDir, "images")
            cachePath.mkdirs()
            // Uses a fixed file name, so each share overwrites the previous snapshot in
            // cache/images.
            val fOut = FileOutputStream("$cachePath/image.png")
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            bitmap.compress(
                Bitmap.CompressFormat.PNG,
                100,
                fOut
            )
            fOut.close()

            val newFile = File(cachePath, "image.png")
            val contentUri: Uri? =
                FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fp_ap_fileprovider", newFile)

            if (contentUri != null) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // temp permission for receiving app to read this file
                // The MIME type comes from the FileProvider, which derives it from the .png
                // extension.
                shareIntent.setDataAndType(contentUri, requireContext().contentResolver.getType(contentUri))
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                startActivity(Intent.createChooser(shareIntent, "Choose an app"))
            }
        } catch (e: Exception) {
            // Only the exception message is logged; the user gets no feedback on failure.
            AnalyticsTracker.log("ReceiptFragment",e.message.toString())
        }
    }

    /**
     * Copies the id returned by PaymentUtils for the success case rather than the displayed text,
     * which carries a label prefix.
     */
    private fun copySuccessTransactionId(view: View) {
        val transactionId = PaymentUtils
            .getSuccessTransactionId(
                paymentReceipt,
                merchantSettingNonNull
            )

        // The cast is nullable. If the clipboard service is missing, nothing is copied, but the
        // toast is still shown.
        val clipboard =
            requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(
            getString(R.string.str_lbl_ap_transaction_id),
            transactionId
        )
        clipboard?.setPrimaryClip(clip)
        Toast.makeText(
            requireContext(),
            getString(R.string.str_ap_transaction_id_copied),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Same copy behavior as copySuccessTransactionId, attached to the whole transaction-id row
     * instead of the button.
     */
    private fun copySuccessTransactionIdAlt(view: View) {
        val transactionId = PaymentUtils
            .getSuccessTransactionId(
                paymentReceipt,
                merchantSettingNonNull
            )

        val clipboard =
            requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(
            getString(R.string.str_lbl_ap_transaction_id),
            transactionId
        )
        clipboard?.setPrimaryClip(clip)
        Toast.makeText(
            requireContext(),
            getString(R.string.str_ap_transaction_id_copied),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun onSuccessDoneClick(view: View) {
        navigateOnPaymentResult()
    }

    /**
     * Reads the auth code from the TextView filled by bindSuccessLayout and prefixes it, so an
     * auth code Z is copied as "Auth Code: Z".
     */
    private fun copyAuthCode(successView: ReceiptSuccessBinding, view: View) {
        val authCode = "Auth Code: ${successView.tvAuthCode.text}"
        val clipboard =
            requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(getString(R.string.str_ap_auth_code), authCode)
        clipboard?.setPrimaryClip(clip)
        Toast.makeText(
            requireContext(),
            getString(R.string.str_ap_auth_code_copied),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Uses the failure variant of the transaction-id helper; otherwise identical to the success
     * copy.
     */
    private fun copyFailureTransactionId(view: View) {
        val transactionId = PaymentUtils
            .getFailureTransactionId(
                paymentReceipt,
                merchantSettingNonNull
            )

        val clipboard =
            requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(
            getString(R.string.str_lbl_ap_transaction_id),
            transactionId
        )
        clipboard?.setPrimaryClip(clip)
        Toast.makeText(
            requireContext(),
            getString(R.string.str_ap_transaction_id_copied),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Row-click counterpart of copyFailureTransactionId with the same result.
     */
    private fun copyFailureTransactionIdAlt(view: View) {
        val transactionId = PaymentUtils
            .getFailureTransactionId(
                paymentReceipt,
                merchantSettingNonNull
            )

        val clipboard =
            requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(
            getString(R.string.str_lbl_ap_transaction_id),
            transactionId
        )
        clipboard?.setPrimaryClip(clip)
        Toast.makeText(
            requireContext(),
            getString(R.string.str_ap_transaction_id_copied),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun onFailureDoneClick(view: View) {
        navigateOnPaymentResult()
    }

    /**
     * Maps the status to the base-class callback: Authorized passes the whole receipt to
     * onPaymentSuccess. Null sends the generic error string. Any other status sends the receipt's
     * reasonMessage, or the generic string when that is null.
     */
    override fun navigateOnPaymentResult() {
        when (paymentStatus) {

            PaymentStatus.Authorized -> {
                onPaymentSuccess(paymentReceipt)
            }
            null -> {
                onPaymentFailure(getString(R.string.str_ap_something_went_wrong))
            }
            else -> {
                onPaymentFailure(
                    paymentReceipt.reasonMessage
                        ?: getString(R.string.str_ap_something_went_wrong)
                )
            }
        }
    }

    /**
     * Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed. Created
     * enabled, it intercepts every back press while the view exists.
     */
    fun registerBackCallback() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = navigateOnPaymentResult()
        }
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, callback)
    }

    /**
     * Shows a dialog the user cannot cancel when settings are missing, sending APE0013 only on OK.
     * Otherwise it stores the settings, which is what allows onCreateView to go on to
     * populateReceipt.
     */
    override fun loadMerchantSettings() {
        if (getMerchantSettings() == null) {
            MessageDialog(requireContext()).apply {
                setTitle(getString(R.string.str_ap_something_went_wrong))
                setMessage(getString(R.string.str_ap_unable_to_get_merchant_settings))
                setCancelable(false)
                setPositiveButton(getString(R.string.str_ap_ok)) {
                    it.dismiss()
                    sendErrorEvent(
                        "APE0013",
                        getString(R.string.str_ap_unable_to_get_merchant_settings)
                    )
                }
                show()
            }
        } else {
            // getMerchantSettings is called a second time here; the cast assumes it returns the
            // same non-null SettingResponseModel as in the check above.
            merchantSettingNonNull = getMerchantSettings() as SettingResponseModel
        }
    }

    /**
     * NetworkPolicy.OFFLINE makes Picasso serve these images only from its disk cache; with no
     * cached copy, the ImageViews are left unchanged.
     */
    fun loadHeaderImages(imgHeader: ImageView, imgBody : ImageView){
        Picasso.get()
            .load(PaymentUtils.getImageUrl("Receipt_Header.png"))
            .networkPolicy(NetworkPolicy.OFFLINE)
            .into(imgHeader)

        Picasso.get()
            .load(PaymentUtils.getImageUrl("Receipt_Body.png"))
            .networkPolicy(NetworkPolicy.OFFLINE)
            .into(imgBody)
    }
}
