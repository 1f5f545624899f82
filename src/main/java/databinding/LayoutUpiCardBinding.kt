package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import net.lordenix.payments.ui.widgets.LordeNixButton
import net.lordenix.payments.R

/** The views of layout layout_upi_card, by id, as view binding would give them. */
class LayoutUpiCardBinding private constructor(
    val root: LinearLayout,
    val upiIcon: ImageView,
    val upiLabel: TextView,
    val upiButton: LordeNixButton
) {
    companion object {
        /** Binds a view inflated from layout_upi_card; every id must be in it. */
        fun bind(view: View): LayoutUpiCardBinding = LayoutUpiCardBinding(
            view as LinearLayout,
            view.findViewById(R.id.upiIcon),
            view.findViewById(R.id.upiLabel),
            view.findViewById(R.id.upiButton)
        )
    }
}
