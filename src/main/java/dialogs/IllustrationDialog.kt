/*
 * Adds an illustration slot and a second button to the message dialog's layout. Each setter finds
 * its view in dialog_illustration, fills it and makes it visible, so any part that is never set
 * stays as the layout has it.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import net.lordenix.payments.R

/** A MessageDialog with an icon or a Lottie animation above the text, and a second button. */
class IllustrationDialog(context: Context) : MessageDialog(context, R.layout.dialog_illustration) {

    fun setIcon(@DrawableRes icon: Int) {
        findViewById<ImageView>(R.id.imgDialogIcon).apply {
            setImageResource(icon)
            visibility = View.VISIBLE
        }
    }

    fun setAnimation(@RawRes animation: Int) {
        findViewById<LottieAnimationView>(R.id.lottieDialogAnimation).apply {
            setAnimation(animation)
            // INFINITE loops the animation with no end, rather than playing it once.
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
            visibility = View.VISIBLE
        }
    }

    /**
     * Goes through the base class's setButton, so the action receives this dialog and decides for
     * itself whether to dismiss it.
     */
    fun setNegativeButton(text: String, action: (Dialog) -> Unit) = setButton(R.id.btnDialogNegative, text, action)
}
