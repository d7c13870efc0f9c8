package net.belrorio.nativeapp

import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.runBlocking
import net.belrorio.nativeapp.data.AppContainer
import net.belrorio.nativeapp.data.FakeBelrorioRepository
import net.belrorio.nativeapp.data.remote.BelrorioApi
import net.belrorio.nativeapp.data.session.SessionStore
import net.belrorio.nativeapp.ui.state.AppViewModel
import androidx.lifecycle.viewModelScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 3 (staying signed in, refreshing tokens) and job 16 (the demo repository), with the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule(order = 0) val backend = BackendRule(signedInAs = "ada@belrorio.test")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Each read builds a new AppContainer from the application context.
     */
    private val repository get() = AppContainer(backend.context).repository

    /**
     * runBlocking holds the main looper, so the activity's first load must be over before the
     * tokens expire: a refresh made by that load saves the session from the main thread, and the
     * test's own saves would wait behind it.
     */
    private fun awaitFirstLoad() = compose.waitForText("Ada · ada@belrorio.test · Rating 1200")

    @Test
    fun restartStaysSignedInAndARefusedTokenIsRefreshed() {
        compose.waitForText("Ada · ada@belrorio.test · Rating 1200")
        // Only BackendRule's sign-in is counted, so the restarted activity reused the saved
        // session.
        assertEquals(1, backend.standIn.callCount("nativeAuth:signInWithPassword"))

        backend.standIn.expireAccessTokens()
        val loads = backend.standIn.callCount("mobile:bootstrap")
        compose.clickText("Refresh")
        // At least two bootstraps: the one refused with the expired token, and its retry after the
        // refresh.
        compose.waitFor { backend.standIn.callCount("mobile:bootstrap") >= loads + 2 }
        assertEquals(1, backend.standIn.callCount("nativeAuth:refreshSession"))
        compose.waitForText("Ada · ada@belrorio.test · Rating 1200")
    }

    @Test
    fun refreshesOnceThenReportsTheRetrysError() = runBlocking {
        awaitFirstLoad()
        backend.standIn.expireAccessTokens()
        val result = repository.declineInvitation("no-such-invite")
        assertEquals("Invitation not found.", result.exceptionOrNull()?.message)
        assertEquals(1, backend.standIn.callCount("nativeAuth:refreshSession"))
        assertEquals(2, backend.standIn.callCount("invitations:declineInvitation"))
    }

    @Test
    fun signOutClearsTheSessionEvenWhenCleanupIsRefused() = runBlocking {
        awaitFirstLoad()
        backend.standIn.expireAccessTokens()
        // The cleanup call is refused with the expired token and is not retried, yet the saved
        // session is still cleared.
        repository.signOut()
        assertEquals(1, backend.standIn.callCount("appUsers:logoutCleanup"))
        val session = SessionStore(backend.context).session.first()
        assertFalse(session.signedIn)
        assertEquals("", session.refreshToken)
    }

    @Test
    fun demoRepositoryDataReachesTheViewModel() {
        val viewModel = AppViewModel(FakeBelrorioRepository(SessionStore(backend.context), BelrorioApi()))
        viewModel.uiState.launchIn(viewModel.viewModelScope)
        viewModel.signIn("demo@belrorio.test", "pw")
        val deadline = System.currentTimeMillis() + 15_000
        // Sleeping lets work off the main thread progress, while idleFor runs main-looper tasks
        // 100 ms ahead. After 15 s the loop gives up, and the asserts below show what is missing.
        while ((viewModel.uiState.value.game == null || viewModel.uiState.value.session.displayName != "Demo") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val state = viewModel.uiState.value
        assertEquals("Demo", state.session.displayName)
        assertEquals(1284, state.user?.rating)
        assertEquals("Rowan Ellis", state.invites.single().senderName)
        assertEquals("Welcome to native Belrorio", state.notes.single().subject)
        assertEquals("HB-2048", state.lobby?.gameCode)
        assertEquals("game_1", state.game?.id)
    }
}
