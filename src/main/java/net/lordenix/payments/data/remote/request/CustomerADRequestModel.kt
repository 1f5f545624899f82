package net.lordenix.payments.data.remote.request

/** Asks the gateway for the saved accounts of the customer with this email and phone. */
data class CustomerADRequestModel(val email: String, val phone: String)
