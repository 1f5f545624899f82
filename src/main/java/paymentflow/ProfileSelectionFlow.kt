package paymentflow

import android.app.AlertDialog
import androidx.fragment.app.Fragment
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.response.SettingResponseModel
import session.SessionManager

/** Lets the customer choose one of the merchant's profiles before paying. */
class ProfileSelectionFlow(
    private val host: Fragment,
    private val profiles: List<SettingResponseModel.CustomerProfile>,
    private val onSelected: () -> Unit
) {
    /** Lists the profiles; choosing one keeps it for the payment and calls onSelected. */
    fun show() {
        AlertDialog.Builder(host.requireContext())
            .setTitle(R.string.str_ap_choose_profile)
            .setItems(profiles.map { it.name }.toTypedArray()) { dialog, which ->
                SessionManager.setSelectedProfileId(profiles[which].profileId)
                dialog.dismiss()
                onSelected()
            }
            .setCancelable(false)
            .show()
    }
}
