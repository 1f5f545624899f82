package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import net.lordenix.payments.ui.widgets.LordeNixButton
import net.lordenix.payments.R

/** The views of layout dialog_card_payment, by id, as view binding would give them. */
class DialogCardPaymentBinding private constructor(
    val root: LinearLayout,
    val etCardNumber: EditText,
    val etExpiry: EditText,
    val etCvv: EditText,
    val etHolderName: EditText,
    val btnScan: Button,
    val btnPay: LordeNixButton
) {
    companion object {
        /** Inflates dialog_card_payment, adding it to parent only when attachToParent is true. */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogCardPaymentBinding {
            val view = inflater.inflate(R.layout.dialog_card_payment, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /** Binds a view inflated from dialog_card_payment; every id must be in it. */
        fun bind(view: View): DialogCardPaymentBinding = DialogCardPaymentBinding(
            view as LinearLayout,
            view.findViewById(R.id.etCardNumber),
            view.findViewById(R.id.etExpiry),
            view.findViewById(R.id.etCvv),
            view.findViewById(R.id.etHolderName),
            view.findViewById(R.id.btnScan),
            view.findViewById(R.id.btnPay)
        )
    }
}
