package dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import net.lordenix.payments.R

/**
 * A dialog with a title, a message and one button. The button calls its action with this dialog;
 * the action decides whether to dismiss it.
 */
open class MessageDialog(context: Context, layout: Int = R.layout.dialog_message) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layout)
    }

    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.tvDialogTitle).text = title
    }

    fun setMessage(message: String) {
        findViewById<TextView>(R.id.tvDialogMessage).text = message
    }

    fun setPositiveButton(text: String, action: (Dialog) -> Unit) = setButton(R.id.btnDialogPositive, text, action)

    protected fun setButton(id: Int, text: String, action: (Dialog) -> Unit) {
        findViewById<Button>(id).apply {
            this.text = text
            visibility = View.VISIBLE
            setOnClickListener { action(this@MessageDialog) }
        }
    }
}
