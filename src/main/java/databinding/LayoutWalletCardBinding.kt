package databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import net.lordenix.payments.ui.widgets.LordeNixButton
import net.lordenix.payments.R

/** The views of layout layout_wallet_card, by id, as view binding would give them. */
class LayoutWalletCardBinding private constructor(
    val root: LinearLayout,
    val walletTitle: TextView,
    val walletSubtitle: TextView,
    val walletList: RadioGroup,
    val walletButton: LordeNixButton
) {
    companion object {
        /** Binds a view inflated from layout_wallet_card; every id must be in it. */
        fun bind(view: View): LayoutWalletCardBinding = LayoutWalletCardBinding(
            view as LinearLayout,
            view.findViewById(R.id.walletTitle),
            view.findViewById(R.id.walletSubtitle),
            view.findViewById(R.id.walletList),
            view.findViewById(R.id.walletButton)
        )
    }
}
