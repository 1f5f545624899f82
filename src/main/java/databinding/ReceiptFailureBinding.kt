/*
 * Holds the views of layout receipt_failure, looked up by id. They cover the merchant,
 * transaction, customer, convenience fee, discount, tax and account fields, the header, body, logo
 * and payment method images, the transaction-id copy button, and the reason code and message.
 * There is no inflate here: bind receives an existing view, as FragmentReceiptBinding does with
 * its layoutFailureReceipt view. bind casts that view to ConstraintLayout and makes thirty lookups
 * in constructor order. The first twenty-eight fields match ReceiptSuccessBinding's in name and
 * order, and only the reason views differ.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import net.lordenix.payments.R

/** The views of layout receipt_failure, by id, as view binding would give them. */
class ReceiptFailureBinding private constructor(
    val root: ConstraintLayout,
    val layoutReceipt: LinearLayout,
    val imgHeader: ImageView,
    val imgBody: ImageView,
    val imgMerchantLogo: ImageView,
    val imgPaymentMethod: ImageView,
    val tvMerchantName: TextView,
    val tvMerchantAddress: TextView,
    val tvMerchantPhone: TextView,
    val tvMerchantId: TextView,
    val tvTransactionDate: TextView,
    val tvTransactionTime: TextView,
    val tvTransactionId: TextView,
    val tvAmount: TextView,
    val tvCaptureAmount: TextView,
    val tvCustomerName: TextView,
    val tvCustomerEmail: TextView,
    val tvCustomerPhone: TextView,
    val tvConvenienceFeeLabel: TextView,
    val tvConvenienceFee: TextView,
    val tvDiscountLabel: TextView,
    val tvDiscount: TextView,
    val tvTaxLabel: TextView,
    val tvTax: TextView,
    val tvAccountHolderName: TextView,
    val tvMaskAccount: TextView,
    val tvPaymentDetail: TextView,
    val btnCopyTransactionId: Button,
    val layoutTransactionId: LinearLayout,
    val tvReasonCode: TextView,
    val tvReasonMessage: TextView
) {
    /**
     * findViewById searches only this view's subtree, so ids that also appear in receipt_success,
     * such as tvAmount, resolve to this receipt's own views. Each lookup's type comes from the
     * parameter it fills, so a view of another class under an id fails with a ClassCastException
     * when bind runs.
     */
    companion object {
        /** Binds a view inflated from receipt_failure; every id must be in it. */
        fun bind(view: View): ReceiptFailureBinding = ReceiptFailureBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.layoutReceipt),
            view.findViewById(R.id.imgHeader),
            view.findViewById(R.id.imgBody),
            view.findViewById(R.id.imgMerchantLogo),
            view.findViewById(R.id.imgPaymentMethod),
            view.findViewById(R.id.tvMerchantName),
            view.findViewById(R.id.tvMerchantAddress),
            view.findViewById(R.id.tvMerchantPhone),
            view.findViewById(R.id.tvMerchantId),
            view.findViewById(R.id.tvTransactionDate),
            view.findViewById(R.id.tvTransactionTime),
            view.findViewById(R.id.tvTransactionId),
            view.findViewById(R.id.tvAmount),
            view.findViewById(R.id.tvCaptureAmount),
            view.findViewById(R.id.tvCustomerName),
            view.findViewById(R.id.tvCustomerEmail),
            view.findViewById(R.id.tvCustomerPhone),
            view.findViewById(R.id.tvConvenienceFeeLabel),
            view.findViewById(R.id.tvConvenienceFee),
            view.findViewById(R.id.tvDiscountLabel),
            view.findViewById(R.id.tvDiscount),
            view.findViewById(R.id.tvTaxLabel),
            view.findViewById(R.id.tvTax),
            view.findViewById(R.id.tvAccountHolderName),
            view.findViewById(R.id.tvMaskAccount),
            view.findViewById(R.id.tvPaymentDetail),
            view.findViewById(R.id.btnCopyTransactionId),
            view.findViewById(R.id.layoutTransactionId),
            view.findViewById(R.id.tvReasonCode),
            view.findViewById(R.id.tvReasonMessage)
        )
    }
}
