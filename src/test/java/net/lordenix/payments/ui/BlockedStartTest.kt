/*
 * Each row of cases checks one way a start can be refused, and expects its dialog followed by
 * RESULT_SDK_ERROR with the row's error code. A run changes one thing: a device signal through
 * Robolectric shadows, the gateway's data, or the service request. It then launches, waits for the
 * dialog titled with the row's string, presses the positive button and reads the activity's
 * result.
 */
package net.lordenix.payments.ui

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import net.lordenix.payments.R
import net.lordenix.payments.testing.awaitDialog
import net.lordenix.payments.testing.click
import net.lordenix.payments.testing.launch
import net.lordenix.payments.testing.serviceRequest
import net.lordenix.payments.testing.startGateway
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** Each blocked start ends in its dialog, then in the SDK's error result. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class BlockedStartTest(private val case: String, private val title: Int, private val code: String) {
    /**
     * This is Robolectric's application context, and the device cases change its connectivity
     * service and its settings resolver.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun endsInItsDialogAndTheErrorResult() {
        // Each device case breaks one signal that PaymentUtils.isConnected or
        // DeviceSecurityChecker reads: a null active network, a fingerprint starting with
        // "generic", test-keys tags, or ADB turned on.
        when (case) {
            "no connection" -> shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            "emulator" -> ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15")
            "rooted" -> ShadowBuild.setTags("test-keys")
            "debugging" -> Settings.Global.putInt(context.contentResolver, Settings.Global.ADB_ENABLED, 1)
        }
        // The minimum OS level goes up to 99, so isOsSupported fails. The minimum SDK version
        // becomes "1.10.0", which compareVersion reads as numbers, so 10 outranks a single-digit
        // minor part.
        val gateway = startGateway { data ->
            when (case) {
                "old OS" -> data.replace("\"minOSVersion\": 24", "\"minOSVersion\": 99")
                "deprecated SDK" -> data.replace("\"minVersion\": \"1.0.0\"", "\"minVersion\": \"1.10.0\"")
                else -> data
            }
        }
        // The request cases are an amount of 499.5 for merchant M2002, which the row expects to
        // end with an empty error code, and a secret key the row expects to be refused with
        // APE0009.
        val request = when (case) {
            "amount precision" -> serviceRequest(gateway.url, "M2002", 499.5)
            "wrong keys" -> serviceRequest(gateway.url, secretKey = "sk_wrong")
            else -> serviceRequest(gateway.url)
        }
        val activity = launch(request).get()
        // The dialog is matched by its title text, so the row's string resource must be the one
        // the SDK shows. Pressing positive is the step expected to finish the activity.
        awaitDialog(activity.getString(title)).click(R.id.btnDialogPositive)

        assertEquals(PaymentActivity.RESULT_SDK_ERROR, shadowOf(activity).resultCode)
        assertEquals(code, shadowOf(activity).resultIntent.getStringExtra(PaymentActivity.EXTRA_ERROR_CODE))
        gateway.stop()
    }

    companion object {
        /**
         * JvmStatic makes cases static so the parameterized runner can find it. Each row holds the
         * name, the dialog title resource and the expected error code.
         */
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun cases(): List<Array<Any>> = listOf(
            arrayOf("no connection", R.string.str_ap_connection_error, "APE0003"),
            arrayOf("emulator", R.string.str_ap_emulator_detected, "APE0006"),
            arrayOf("rooted", R.string.str_ap_rooted_device, "APE0007"),
            arrayOf("debugging", R.string.str_ap_debugging_detected, "APE0008"),
            arrayOf("old OS", R.string.str_ap_update_needed, "APE0004"),
            arrayOf("deprecated SDK", R.string.str_ap_update_needed, "APE0005"),
            arrayOf("amount precision", R.string.str_ap_something_went_wrong, ""),
            arrayOf("wrong keys", R.string.str_ap_something_went_wrong, "APE0009")
        )
    }
}
