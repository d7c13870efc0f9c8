/*
 * Wraps AppViewModel.refresh as a no-argument callback for the screens' refresh actions.
 */
package net.belrorio.nativeapp.ui

import net.belrorio.nativeapp.ui.state.AppViewModel

internal class RefreshRef(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
