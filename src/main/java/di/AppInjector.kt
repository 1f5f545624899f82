package di

import api.ApiClient
import net.lordenix.payments.ui.fragment.HomeFragment
import net.lordenix.payments.ui.fragment.WaitingFragment
import session.SessionManager
import viewmodel.HomeViewModel

/**
 * The SDK's own dependency component: it builds each screen's view model with an HTTP client for
 * the gateway the session's request names, and sets the screen's @Inject field.
 */
object AppInjector {
    private val component = AppComponent()

    fun component(): AppComponent = component

    class AppComponent {
        fun inject(fragment: HomeFragment) {
            fragment.viewModel = homeViewModel()
        }

        fun inject(fragment: WaitingFragment) {
            fragment.viewModel = homeViewModel()
        }

        private fun homeViewModel(): HomeViewModel {
            val request = SessionManager.getServiceRequest()
            return HomeViewModel(ApiClient(request.timeoutSeconds * 1000), request.gatewayUrl)
        }
    }
}
