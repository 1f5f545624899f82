package security

import android.content.Context
import android.os.Build
import android.os.Debug
import android.provider.Settings
import java.io.File

/** Reads the device signals that make payments unsafe: an emulator, root, or debugging. */
class DeviceSecurityChecker {

    /** True when the Build fields are those of an emulator image. */
    fun isEmulator(context: Context): Boolean =
        Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" ||
            Build.HARDWARE == "ranchu" ||
            Build.PRODUCT.startsWith("sdk")

    /** True when the system is signed with test keys or an su binary is installed. */
    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }

    /** True when a debugger is attached, or USB debugging or developer options are on. */
    fun isDebuggerAttached(context: Context): Boolean {
        val resolver = context.contentResolver
        return Debug.isDebuggerConnected() ||
            Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0) == 1 ||
            Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1
    }

    private companion object {
        val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su"
        )
    }
}
