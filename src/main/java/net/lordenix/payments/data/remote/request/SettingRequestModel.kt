package net.lordenix.payments.data.remote.request

/** Asks the gateway for a merchant's settings for one request type. */
data class SettingRequestModel(val requestType: Int, val merchantID: String)
