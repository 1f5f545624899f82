package net.lordenix.payments.testing

import android.app.Dialog
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import gateway.GatewayStub
import java.io.File
import net.lordenix.payments.R
import net.lordenix.payments.data.remote.request.ServiceRequestModel
import net.lordenix.payments.domain.enums.RequestType
import net.lordenix.payments.ui.PaymentActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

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

/** Starts the SDK as the merchant's app does. */
fun launch(request: ServiceRequestModel): ActivityController<PaymentActivity> =
    Robolectric.buildActivity(
        PaymentActivity::class.java,
        PaymentActivity.intent(ApplicationProvider.getApplicationContext(), request)
    ).setup()

/** Waits for a dialog of the SDK's with this title. */
fun awaitDialog(title: String): Dialog {
    idleUntil {
        val dialog = ShadowDialog.getLatestDialog()
        dialog?.isShowing == true && dialog.findViewById<TextView>(R.id.tvDialogTitle)?.text == title
    }
    return ShadowDialog.getLatestDialog()
}

fun Dialog.click(button: Int) {
    findViewById<Button>(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
