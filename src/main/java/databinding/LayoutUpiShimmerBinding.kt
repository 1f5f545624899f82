package databinding

import android.view.View
import android.widget.FrameLayout
import com.facebook.shimmer.ShimmerFrameLayout
import net.lordenix.payments.R

/** The views of layout layout_upi_shimmer, by id, as view binding would give them. */
class LayoutUpiShimmerBinding private constructor(
    val root: FrameLayout,
    val upiShimmer: ShimmerFrameLayout
) {
    companion object {
        /** Binds a view inflated from layout_upi_shimmer; every id must be in it. */
        fun bind(view: View): LayoutUpiShimmerBinding = LayoutUpiShimmerBinding(
            view as FrameLayout,
            view.findViewById(R.id.upiShimmer)
        )
    }
}
