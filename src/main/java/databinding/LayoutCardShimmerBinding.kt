package databinding

import android.view.View
import android.widget.FrameLayout
import com.facebook.shimmer.ShimmerFrameLayout
import net.lordenix.payments.R

/** The views of layout layout_card_shimmer, by id, as view binding would give them. */
class LayoutCardShimmerBinding private constructor(
    val root: FrameLayout,
    val cardShimmer: ShimmerFrameLayout
) {
    companion object {
        /** Binds a view inflated from layout_card_shimmer; every id must be in it. */
        fun bind(view: View): LayoutCardShimmerBinding = LayoutCardShimmerBinding(
            view as FrameLayout,
            view.findViewById(R.id.cardShimmer)
        )
    }
}
