/*
 * Creates one session store and one API client, then passes that same session store instance to
 * both the push registrar and the live repository, which are the only members exposed.
 */
package net.belrorio.nativeapp.data

import android.content.Context
import net.belrorio.nativeapp.data.remote.BelrorioApi
import net.belrorio.nativeapp.data.session.SessionStore
import net.belrorio.nativeapp.push.NativePushRegistrar

class AppContainer(context: Context) {
    private val sessionStore = SessionStore(context)
    private val api = BelrorioApi()
    val nativePushRegistrar = NativePushRegistrar(context, sessionStore, api)
    val repository: BelrorioRepository = LiveBelrorioRepository(
        sessionStore,
        api,
    )
}
