package databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import net.lordenix.payments.ui.widgets.LordeNixButton
import net.lordenix.payments.R

/** The views of layout layout_net_banking_card, by id, as view binding would give them. */
class LayoutNetBankingCardBinding private constructor(
    val root: LinearLayout,
    val netBankingTitle: TextView,
    val netBankingSubtitle: TextView,
    val bankList: RadioGroup,
    val netBankingButton: LordeNixButton
) {
    companion object {
        /** Binds a view inflated from layout_net_banking_card; every id must be in it. */
        fun bind(view: View): LayoutNetBankingCardBinding = LayoutNetBankingCardBinding(
            view as LinearLayout,
            view.findViewById(R.id.netBankingTitle),
            view.findViewById(R.id.netBankingSubtitle),
            view.findViewById(R.id.bankList),
            view.findViewById(R.id.netBankingButton)
        )
    }
}
