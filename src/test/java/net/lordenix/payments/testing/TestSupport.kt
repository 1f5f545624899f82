package net.lordenix.payments.testing

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import com.squareup.picasso.PicassoProvider
import gateway.GatewayStub
import java.io.File
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.data.remote.response.PaymentReceiptResponseModel
import net.lordenix.payments.domain.enums.RequestType
import net.lordenix.payments.ui.PaymentActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** An authorized UPI receipt, as the gateway sends one. */
val sampleReceipt = PaymentReceiptResponseModel(
    1, 2, "T1", "2026-12-17 21:05:00", null, null, false,
    PaymentReceiptResponseModel.Result("A1"),
    PaymentReceiptResponseModel.TenderInfo(250.5, 250.5, 0.0, 0.0, 0.0, null, null, "ann@bank", null, null),
    PaymentReceiptResponseModel.BillingContact(PaymentReceiptResponseModel.Name("Ann", "Lee"), "a@b.in", "9000000000")
)

/** Runs the main looper until condition holds (background calls post their results there). */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Runs the main looper until the LiveData has a value (set there by a background call). */
fun <T> LiveData<T>.await(): T {
    idleUntil { value != null }
    return value!!
}

/** The stand-in gateway, on data changed by edit when given. */
fun startGateway(edit: (String) -> String = { it }): GatewayStub {
    val data = File.createTempFile("gateway", ".json")
    data.writeText(edit(File("stubs/gateway-data.json").readText()))
    return GatewayStub(dataFile = data).start()
}

/** The merchant's request: Lotus Books (M1001, with profiles) unless another merchant is named. */
fun serviceRequest(
    gatewayUrl: String,
    merchant: String = "M1001",
    amount: Double = 250.5,
    email: String = "asha@example.com",
    secretKey: String = if (merchant == "M1001") "sk_test_4f2a9c" else "sk_test_9d0e11",
    timeoutSeconds: Int = 5
) = ServiceRequestModel(
    secretKey, if (merchant == "M1001") "ak_test_71be03" else "ak_test_c3f8a2", amount, RequestType.Sale,
    merchant, email, "9876543210", gatewayUrl, timeoutSeconds = timeoutSeconds
)

/** Starts the SDK as the merchant's app does, once the host has created the manifest's providers. */
fun launch(request: ServiceRequestModel): ActivityController<PaymentActivity> {
    Robolectric.setupContentProvider(PicassoProvider::class.java, "net.lordenix.payments.com.squareup.picasso")
    return Robolectric.buildActivity(
        PaymentActivity::class.java,
        PaymentActivity.intent(ApplicationProvider.getApplicationContext(), request)
    ).setup()
}

/** Waits for a dialog of the SDK's with this title. */
fun awaitDialog(title: String): Dialog {
    idleUntil {
        val dialog = ShadowDialog.getLatestDialog()
        dialog?.isShowing == true && dialog.findViewById<TextView>(R.id.tvDialogTitle)?.text == title
    }
    return ShadowDialog.getLatestDialog()
}

/** Starts the SDK and waits for the home screen, choosing the first profile when asked. */
fun openHome(request: ServiceRequestModel): PaymentActivity {
    val activity = launch(request).get()
    idleUntil {
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { shadowOf(it).clickOnItem(0) }
        activity.findViewById<View>(R.id.contentView).visibility == View.VISIBLE
    }
    return activity
}

/** Opens the card entry on the home screen and fills it in. */
fun PaymentActivity.enterCard(number: String, expiry: String = "12/39"): Dialog {
    findViewById<View>(R.id.cardButton).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return ShadowDialog.getLatestDialog().apply {
        findViewById<EditText>(R.id.etCardNumber).setText(number)
        findViewById<EditText>(R.id.etExpiry).setText(expiry)
        findViewById<EditText>(R.id.etCvv).setText("123")
        findViewById<EditText>(R.id.etHolderName).setText("Ravi K")
    }
}

fun Dialog.click(button: Int) {
    findViewById<View>(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
