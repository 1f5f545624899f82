package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import net.lordenix.payments.ui.widgets.LordeNixButton
import net.lordenix.payments.R

/** The views of layout layout_card_payment, by id, as view binding would give them. */
class LayoutCardPaymentBinding private constructor(
    val root: LinearLayout,
    val cardIcon: ImageView,
    val cardLabel: TextView,
    val cardButton: LordeNixButton
) {
    companion object {
        /** Binds a view inflated from layout_card_payment; every id must be in it. */
        fun bind(view: View): LayoutCardPaymentBinding = LayoutCardPaymentBinding(
            view as LinearLayout,
            view.findViewById(R.id.cardIcon),
            view.findViewById(R.id.cardLabel),
            view.findViewById(R.id.cardButton)
        )
    }
}
