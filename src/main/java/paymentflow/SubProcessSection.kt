package paymentflow

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.response.SubProcessResponseModel
import net.lordenix.payments.ui.fragment.HomeFragment
import net.lordenix.payments.ui.widgets.LordeNixButton

/**
 * A home-screen section that lists a method's banks or wallets: shown at once, its button first
 * expands the list (calling onUiExpanded), then pays with the checked entry through onChosen.
 */
internal class SubProcessSection(
    private val host: HomeFragment,
    root: View,
    subtitle: TextView,
    private val list: RadioGroup,
    private val button: LordeNixButton,
    options: List<SubProcessResponseModel.SubProcessMethod>,
    private val onUiExpanded: () -> Unit,
    private val onChosen: (SubProcessResponseModel.SubProcessMethod) -> Unit
) {
    init {
        root.visibility = View.VISIBLE
        subtitle.text = host.getString(R.string.str_ap_available, options.size)
        options.forEach { option ->
            list.addView(RadioButton(host.requireContext()).apply {
                id = View.generateViewId()
                text = option.name
                tag = option
            })
        }
        button.setOnClickListener { if (list.visibility == View.VISIBLE) pay() else expand() }
    }

    private fun expand() {
        list.visibility = View.VISIBLE
        button.text = host.getString(R.string.str_ap_pay)
        onUiExpanded()
    }

    /** Pays with the checked entry, or asks for one when none is checked. */
    private fun pay() {
        val chosen = list.findViewById<RadioButton>(list.checkedRadioButtonId)?.tag
        if (chosen is SubProcessResponseModel.SubProcessMethod) {
            onChosen(chosen)
        } else {
            host.showSnackbar(host.getString(R.string.str_ap_choose_one))
        }
    }

    /** Closes the list and forgets the checked entry. */
    fun collapse() {
        list.clearCheck()
        list.visibility = View.GONE
        button.text = host.getString(R.string.str_ap_choose)
    }
}
