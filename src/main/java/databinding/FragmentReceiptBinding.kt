package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import net.lordenix.payments.R

/** The views of layout fragment_receipt, by id, as view binding would give them. */
class FragmentReceiptBinding private constructor(
    val root: LinearLayout,
    val btnShare: Button,
    val btnDone: Button,
    val layoutSuccessReceipt: ReceiptSuccessBinding,
    val layoutFailureReceipt: ReceiptFailureBinding
) {
    companion object {
        /** Inflates fragment_receipt, adding it to parent only when attachToParent is true. */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentReceiptBinding {
            val view = inflater.inflate(R.layout.fragment_receipt, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /** Binds a view inflated from fragment_receipt; every id must be in it. */
        fun bind(view: View): FragmentReceiptBinding = FragmentReceiptBinding(
            view as LinearLayout,
            view.findViewById(R.id.btnShare),
            view.findViewById(R.id.btnDone),
            ReceiptSuccessBinding.bind(view.findViewById(R.id.layoutSuccessReceipt)),
            ReceiptFailureBinding.bind(view.findViewById(R.id.layoutFailureReceipt))
        )
    }
}
