package net.belrorio.nativeapp

import android.Manifest
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import kotlinx.coroutines.runBlocking
import net.belrorio.nativeapp.data.AppContainer
import net.belrorio.nativeapp.push.BelrorioMessagingService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 14 and 15: the FCM token reaching the backend, and the notification permission request. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun tokenFromFcmIsUploadedOnSignInAndRetriedAfterARefusal() {
        val service = Robolectric.buildService(BelrorioMessagingService::class.java).create().get()
        service.onNewToken("fcm-token-1")
        compose.signIn("ada@belrorio.test")
        compose.waitFor { backend.standIn.pushToken("ada@belrorio.test") == "fcm-token-1" }
        // The first load is over before runBlocking holds the main looper (see SessionTest).
        compose.waitForText("Ada · ada@belrorio.test · Rating 1200")

        service.onNewToken("fcm-token-2")
        // With the access token expired, saving the new token is refused at first. One refresh
        // plus the saved token shows that the registrar refreshes and retries.
        backend.standIn.expireAccessTokens()
        val refreshes = backend.standIn.callCount("nativeAuth:refreshSession")
        runBlocking { AppContainer(backend.context).nativePushRegistrar.syncCurrentToken() }
        assertEquals("fcm-token-2", backend.standIn.pushToken("ada@belrorio.test"))
        assertEquals(refreshes + 1, backend.standIn.callCount("nativeAuth:refreshSession"))
    }

    @Test
    fun asksForTheNotificationPermissionOnStart() {
        // Robolectric's activity shadow records the last permission request, so this checks that
        // the activity asked for POST_NOTIFICATIONS on start.
        compose.activityRule.scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        }
    }
}
