package net.belrorio.nativeapp.ui

import kotlinx.coroutines.flow.FlowCollector
import net.belrorio.nativeapp.ui.state.AppViewModel

/**
 * Collector handing each sign-in code from MainActivity on to the view model to finish Google
 * sign-in.
 */
internal class AuthCallbackCollector(
    private val viewModel: AppViewModel,
) : FlowCollector<String> {
    /**
     * Every emitted code is handed on as it arrives, repeats included.
     */
    override suspend fun emit(value: String) {
        viewModel.completeGoogleSignIn(value)
    }
}
