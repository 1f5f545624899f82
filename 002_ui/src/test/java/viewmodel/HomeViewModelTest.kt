package viewmodel

import api.ApiClient
import api.ApiResource
import gateway.GatewayStub
import java.net.ConnectException
import java.net.ServerSocket
import net.lordenix.payments.testing.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    private val gateway = GatewayStub().start()

    @After
    fun stop() = gateway.stop()

    @Test
    fun configLoadsForTheMerchantsKeys() {
        val viewModel = HomeViewModel(ApiClient(5_000), gateway.url)
        val result = viewModel.fetchSdkConfig("sk_test_4f2a9c", "ak_test_71be03").await()
        val config = (result as ApiResource.ApiSuccess).data()!!
        assertEquals("1.0.0", config.sdkVersion.minVersion)
        assertEquals("${gateway.url}/payment", config.urls.payment)
        assertEquals(false, viewModel.stateLiveData.value)
    }

    @Test
    fun wrongKeysGiveTheGatewaysError() {
        val viewModel = HomeViewModel(ApiClient(5_000), gateway.url)
        val result = viewModel.fetchSdkConfig("sk_test_4f2a9c", "wrong").await()
        assertEquals("Invalid secret key or access key", (result as ApiResource.ApiError).error().message)
        assertEquals("GW001", viewModel.apiErrorLiveData.await()!!.code)
    }

    @Test
    fun anUnreachableGatewayIsANetworkFailure() {
        val port = ServerSocket(0).use { it.localPort }
        val viewModel = HomeViewModel(ApiClient(5_000), "http://127.0.0.1:$port")
        val result = viewModel.fetchSdkConfig("sk_test_4f2a9c", "ak_test_71be03").await()
        assertTrue((result as ApiResource.NetworkFailure).exception() is ConnectException)
    }
}
