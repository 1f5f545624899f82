/*
 * Holds the views of layout fragment_home, looked up by id. They are a header shimmer, a loading
 * container, a scrolling content view with the amount text, four shimmer placeholders and five
 * payment sections, and each section and placeholder is wrapped in its own binding. inflate always
 * inflates without attaching, adds the view to parent itself only when asked, and then hands the
 * view to bind. bind casts the root to FrameLayout and looks up each id. Nested views go to the
 * nested bindings' bind, so a missing id fails with a NullPointerException there, or at this
 * constructor's non-null parameters.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import net.lordenix.payments.R

/** The views of layout fragment_home, by id, as view binding would give them. */
class FragmentHomeBinding private constructor(
    val root: FrameLayout,
    val shimmerHeader: ShimmerFrameLayout,
    val loadingContainer: LinearLayout,
    val contentView: ScrollView,
    val amountText: TextView,
    val layoutUpiShimmer: LayoutUpiShimmerBinding,
    val layoutCardShimmer: LayoutCardShimmerBinding,
    val layoutNetBankingShimmer: LayoutNetBankingShimmerBinding,
    val layoutWalletShimmer: LayoutWalletShimmerBinding,
    val layoutSavedOptions: LayoutSavedOptionsBinding,
    val layoutUpiCard: LayoutUpiCardBinding,
    val layoutCardPayment: LayoutCardPaymentBinding,
    val layoutNetBankingCard: LayoutNetBankingCardBinding,
    val layoutWalletCard: LayoutWalletCardBinding
) {
    /**
     * The companion is the only way to build this binding, since the constructor is private.
     */
    companion object {
        /** Inflates fragment_home, adding it to parent only when attachToParent is true. */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentHomeBinding {
            // attachToRoot is false, so the inflated root comes back rather than the parent, while
            // the parent still supplies layout params.
            val view = inflater.inflate(R.layout.fragment_home, parent, false)
            // With a null parent and attachToParent true, nothing is added and the view stays
            // detached.
            if (attachToParent) parent?.addView(view)
            // Both ways in end in bind, so inflated and existing views get the same lookups.
            return bind(view)
        }

        /** Binds a view inflated from fragment_home; every id must be in it. */
        fun bind(view: View): FragmentHomeBinding = FragmentHomeBinding(
            view as FrameLayout,
            view.findViewById(R.id.shimmerHeader),
            view.findViewById(R.id.loadingContainer),
            view.findViewById(R.id.contentView),
            view.findViewById(R.id.amountText),
            LayoutUpiShimmerBinding.bind(view.findViewById(R.id.layoutUpiShimmer)),
            LayoutCardShimmerBinding.bind(view.findViewById(R.id.layoutCardShimmer)),
            LayoutNetBankingShimmerBinding.bind(view.findViewById(R.id.layoutNetBankingShimmer)),
            LayoutWalletShimmerBinding.bind(view.findViewById(R.id.layoutWalletShimmer)),
            LayoutSavedOptionsBinding.bind(view.findViewById(R.id.layoutSavedOptions)),
            LayoutUpiCardBinding.bind(view.findViewById(R.id.layoutUpiCard)),
            LayoutCardPaymentBinding.bind(view.findViewById(R.id.layoutCardPayment)),
            LayoutNetBankingCardBinding.bind(view.findViewById(R.id.layoutNetBankingCard)),
            LayoutWalletCardBinding.bind(view.findViewById(R.id.layoutWalletCard))
        )
    }
}
