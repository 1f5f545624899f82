package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.ApiClient
import api.ApiResource
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.concurrent.Executors
import net.lordenix.payments.data.remote.request.CustomerADRequestModel
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.data.remote.request.SettingRequestModel
import net.lordenix.payments.data.remote.response.CustomerADResponseModel
import net.lordenix.payments.data.remote.response.ErrorModel
import net.lordenix.payments.data.remote.response.PaymentReceiptResponseModel
import net.lordenix.payments.data.remote.response.SdkEndPointsResponseModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import net.lordenix.payments.data.remote.response.SubProcessResponseModel

/**
 * The SDK's gateway calls. Each fetch runs on a background thread and sets its result on the main
 * thread; while it runs stateLiveData is true (loading), and a failure is also set in
 * apiErrorLiveData or networkErrorLiveData for the screens that observe those.
 */
class HomeViewModel(private val client: ApiClient, private val gatewayUrl: String) {
    val messageLiveData = MutableLiveData<String?>()
    val stateLiveData = MutableLiveData<Boolean>()
    val networkErrorLiveData = MutableLiveData<Throwable?>()
    val apiErrorLiveData = MutableLiveData<ErrorModel?>()

    /** Resets loading, message and errors before a new call, so no stale value is shown. */
    fun clearState() {
        stateLiveData.value = false
        messageLiveData.value = null
        networkErrorLiveData.value = null
        apiErrorLiveData.value = null
    }

    fun fetchSdkConfig(secretKey: String, accessKey: String): LiveData<ApiResource<SdkEndPointsResponseModel>> =
        fetch(
            "$gatewayUrl/sdk/config",
            mapOf("secretKey" to secretKey, "accessKey" to accessKey),
            SdkEndPointsResponseModel::class.java
        )

    fun fetchSettings(url: String, request: SettingRequestModel): LiveData<ApiResource<SettingResponseModel>> =
        fetch(url, request, SettingResponseModel::class.java)

    fun fetchSubProcessMethods(url: String): LiveData<ApiResource<List<SubProcessResponseModel>>> =
        fetch(url, null, object : TypeToken<List<SubProcessResponseModel>>() {}.type)

    fun fetchCustomerAd(url: String, request: CustomerADRequestModel): LiveData<ApiResource<CustomerADResponseModel>> =
        fetch(url, request, CustomerADResponseModel::class.java)

    /** Sends a payment to the gateway; the reply is its receipt. */
    fun makePayment(url: String, request: PaymentRequestModel): LiveData<ApiResource<PaymentReceiptResponseModel>> =
        fetch(url, request, PaymentReceiptResponseModel::class.java)

    private fun <T> fetch(url: String, body: Any?, type: Type): LiveData<ApiResource<T>> {
        val result = MutableLiveData<ApiResource<T>>()
        stateLiveData.value = true
        executor.execute {
            val resource = client.call<T>(url, body, type)
            result.postValue(resource)
            stateLiveData.postValue(false)
            when (resource) {
                is ApiResource.ApiError -> apiErrorLiveData.postValue(resource.error())
                is ApiResource.NetworkFailure -> networkErrorLiveData.postValue(resource.exception())
                is ApiResource.ApiSuccess -> Unit
            }
        }
        return result
    }

    private companion object {
        val executor = Executors.newCachedThreadPool { task -> Thread(task).apply { isDaemon = true } }
    }
}
