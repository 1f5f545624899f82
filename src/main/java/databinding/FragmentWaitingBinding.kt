package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import net.lordenix.payments.R

/** The views of layout fragment_waiting, by id, as view binding would give them. */
class FragmentWaitingBinding private constructor(
    val root: LinearLayout,
    val tvAmount: TextView
) {
    companion object {
        /** Inflates fragment_waiting, adding it to parent only when attachToParent is true. */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentWaitingBinding {
            val view = inflater.inflate(R.layout.fragment_waiting, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /** Binds a view inflated from fragment_waiting; every id must be in it. */
        fun bind(view: View): FragmentWaitingBinding = FragmentWaitingBinding(
            view as LinearLayout,
            view.findViewById(R.id.tvAmount)
        )
    }
}
