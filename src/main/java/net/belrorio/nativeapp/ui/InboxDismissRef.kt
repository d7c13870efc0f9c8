package net.belrorio.nativeapp.ui

import net.belrorio.nativeapp.ui.state.AppViewModel

/**
 * Callable object that dismisses the shown message through the view model.
 */
internal class InboxDismissRef(
    private val viewModel: AppViewModel,
) : () -> Unit {
    /**
     * Dismissing clears the view model's error, which is the message on screen.
     */
    override fun invoke() {
        viewModel.clearError()
    }
}
