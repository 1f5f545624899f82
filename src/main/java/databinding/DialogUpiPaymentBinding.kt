package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import net.lordenix.payments.ui.widgets.LordeNixButton
import net.lordenix.payments.R

/** The views of layout dialog_upi_payment, by id, as view binding would give them. */
class DialogUpiPaymentBinding private constructor(
    val root: LinearLayout,
    val etUpiId: EditText,
    val btnPay: LordeNixButton
) {
    companion object {
        /** Inflates dialog_upi_payment, adding it to parent only when attachToParent is true. */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogUpiPaymentBinding {
            val view = inflater.inflate(R.layout.dialog_upi_payment, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /** Binds a view inflated from dialog_upi_payment; every id must be in it. */
        fun bind(view: View): DialogUpiPaymentBinding = DialogUpiPaymentBinding(
            view as LinearLayout,
            view.findViewById(R.id.etUpiId),
            view.findViewById(R.id.btnPay)
        )
    }
}
