/*
 * Checks that fetching the SDK config from a local port with nothing listening yields a
 * NetworkFailure wrapping a ConnectException.
 */
package viewmodel

import api.ApiClient
import api.ApiResource
import java.net.ConnectException
import java.net.ServerSocket
import net.lordenix.payments.testing.await
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    @Test
    fun anUnreachableGatewayIsANetworkFailure() {
        // Binding to port 0 picks a free port, and closing the socket at once leaves that port
        // with no listener.
        val port = ServerSocket(0).use { it.localPort }
        val viewModel = HomeViewModel(ApiClient(5_000), "http://127.0.0.1:$port")
        val result = viewModel.fetchSdkConfig("sk_test_4f2a9c", "ak_test_71be03").await()
        assertTrue((result as ApiResource.NetworkFailure).exception() is ConnectException)
    }
}
