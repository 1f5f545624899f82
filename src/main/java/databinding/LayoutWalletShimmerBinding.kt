package databinding

import android.view.View
import android.widget.FrameLayout
import com.facebook.shimmer.ShimmerFrameLayout
import net.lordenix.payments.R

/** The views of layout layout_wallet_shimmer, by id, as view binding would give them. */
class LayoutWalletShimmerBinding private constructor(
    val root: FrameLayout,
    val walletShimmer: ShimmerFrameLayout
) {
    companion object {
        /** Binds a view inflated from layout_wallet_shimmer; every id must be in it. */
        fun bind(view: View): LayoutWalletShimmerBinding = LayoutWalletShimmerBinding(
            view as FrameLayout,
            view.findViewById(R.id.walletShimmer)
        )
    }
}
