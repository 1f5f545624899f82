package databinding

import android.view.View
import android.widget.FrameLayout
import com.facebook.shimmer.ShimmerFrameLayout
import net.lordenix.payments.R

/** The views of layout layout_net_banking_shimmer, by id, as view binding would give them. */
class LayoutNetBankingShimmerBinding private constructor(
    val root: FrameLayout,
    val netBankingShimmer: ShimmerFrameLayout
) {
    companion object {
        /** Binds a view inflated from layout_net_banking_shimmer; every id must be in it. */
        fun bind(view: View): LayoutNetBankingShimmerBinding = LayoutNetBankingShimmerBinding(
            view as FrameLayout,
            view.findViewById(R.id.netBankingShimmer)
        )
    }
}
