package databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import net.lordenix.payments.ui.widgets.LordeNixButton
import net.lordenix.payments.R

/** The views of layout layout_saved_options, by id, as view binding would give them. */
class LayoutSavedOptionsBinding private constructor(
    val root: LinearLayout,
    val savedList: RadioGroup,
    val btnPaySaved: LordeNixButton
) {
    companion object {
        /** Binds a view inflated from layout_saved_options; every id must be in it. */
        fun bind(view: View): LayoutSavedOptionsBinding = LayoutSavedOptionsBinding(
            view as LinearLayout,
            view.findViewById(R.id.savedList),
            view.findViewById(R.id.btnPaySaved)
        )
    }
}
