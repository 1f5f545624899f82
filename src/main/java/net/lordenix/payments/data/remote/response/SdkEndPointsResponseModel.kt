package net.lordenix.payments.data.remote.response

/**
 * The SDK config from the gateway: the OS level and SDK versions it supports, and the URLs of the
 * gateway's other services.
 */
data class SdkEndPointsResponseModel(val sdkVersion: SdkVersion, val urls: Urls) {
    /** minOSVersion is an Android API level; the versions are dotted numbers such as "1.2.3". */
    data class SdkVersion(val minOSVersion: Int, val minVersion: String, val maxVersion: String)

    data class Urls(
        val settings: String,
        val subProcessMethods: String,
        val customerAccounts: String,
        val payment: String,
        val images: String
    )
}
