package net.belrorio.nativeapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableSharedFlow
import net.belrorio.nativeapp.data.AppContainer
import net.belrorio.nativeapp.ui.BelrorioNativeApp
import net.belrorio.nativeapp.ui.theme.BelrorioNativeTheme

class MainActivity : ComponentActivity() {
    companion object {
        private const val GOOGLE_CALLBACK_SCHEME = "habeshnative"
        private const val GOOGLE_CALLBACK_HOST = "auth"
        private const val REQUEST_POST_NOTIFICATIONS = 1002
    }

    private lateinit var appContainer: AppContainer
    /**
     * The last code is replayed, so one emitted before the UI collects (a cold start) is held for
     * it; with no collector yet, a newer code replaces it.
     */
    private val authCallbackCodes = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 1,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContainer = AppContainer(applicationContext)
        ensureNotificationPermission()
        // A cold start from the sign-in redirect delivers the code here rather than through
        // onNewIntent; a recreated activity keeps that intent, but its code is already used.
        if (savedInstanceState == null) consumeAuthCallback(intent)

        setContent {
            BelrorioNativeTheme {
                BelrorioNativeApp(
                    appContainer,
                    authCallbackCodes,
                    ::openExternalUrl,
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps a later read of intent from seeing the launch intent's
        // old callback.
        setIntent(intent)
        consumeAuthCallback(intent)
    }

    private fun consumeAuthCallback(intent: Intent?) {
        val data = intent?.data ?: return
        if (data.scheme != GOOGLE_CALLBACK_SCHEME || data.host != GOOGLE_CALLBACK_HOST) return
        val code = data.getQueryParameter("code") ?: return
        authCallbackCodes.tryEmit(code)
    }

    private fun openExternalUrl(url: String) {
        // Throws if no installed app can handle the URL.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url),
            ),
        )
    }

    private fun ensureNotificationPermission() {
        // Notification permission is only a runtime request from Android 13 onward; older versions
        // grant it at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) return
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            REQUEST_POST_NOTIFICATIONS,
        )
    }
}
