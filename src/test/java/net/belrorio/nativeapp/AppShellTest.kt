package net.belrorio.nativeapp

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.belrorio.nativeapp.data.session.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Jobs 1, 2, 4, 12 and 13: the app's shell, from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    /**
     * A lower order is the outer rule, so the backend is up before MainActivity launches and comes
     * down after it.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Reads the stored session directly; first() takes its current value.
     */
    private fun session() = runBlocking { SessionStore(backend.context).session.first() }

    @Test
    fun signsInWithEmailAndSavesTheSession() {
        // An empty email is refused with a message. The same screen is then reused, with the
        // password typed first still in its field.
        compose.signIn("", "secret")
        compose.waitForText("Email is required.")

        // Spaces and capitals are typed on purpose, since the saved email must come back trimmed
        // and lower-case.
        compose.onNodeWithText("Email").performTextInput("  Ada@Belrorio.test ")
        compose.clickText("Sign in")
        compose.waitForText("Ada · ada@belrorio.test · Rating 1200")
        val session = session()
        assertTrue(session.signedIn)
        assertEquals("ada@belrorio.test", session.email)
    }

    @Test
    fun failingCallShowsItsMessageThenClears() {
        backend.standIn.addAccount("ada@belrorio.test", "right")
        compose.signIn("ada@belrorio.test", "wrong")
        compose.waitForText("Invalid email or password.")
        // The error clears by itself; this waits until no node shows it.
        compose.waitFor { compose.onAllNodesWithTextCount("Invalid email or password.") == 0 }
        assertTrue(!session().signedIn)
    }

    /** Starts Google sign-in and follows the browser's consent page back to the app's callback address. */
    private fun googleCallback(): Uri {
        compose.clickText("Continue with Google")
        val started = shadowOf(backend.context as Application)
        var browser: Intent? = null
        compose.waitFor {
            // Started activities are drained until a VIEW intent appears; all others are skipped.
            browser = generateSequence { started.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
            browser != null
        }
        val consent = URL(browser!!.data.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header, which is the app's callback address,
        // is read rather than fetched.
        consent.instanceFollowRedirects = false
        return Uri.parse(consent.getHeaderField("Location"))
    }

    @Test
    fun signsInWithGoogleThroughTheBrowserRedirect() {
        val callback = googleCallback()
        assertEquals("habeshnative", callback.scheme)

        // The running activity gets the callback through onNewIntent; its launch intent is put back
        // after, since ActivityScenario knows its activity by that intent.
        compose.activityRule.scenario.onActivity {
            val launchIntent = it.intent
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, callback))
            it.intent = launchIntent
        }
        compose.waitForText("Google · google@belrorio.test · Rating 1200")
        assertTrue(session().signedIn)

        // A cold start from the redirect reads its code in onCreate; recreating that activity, as a
        // rotation does, hands the used code on no more.
        compose.clickText("Sign out")
        val coldStart = Intent(Intent.ACTION_VIEW, googleCallback()).setClass(backend.context, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(coldStart).use {
            compose.waitFor { session().signedIn }
            it.recreate()
            assertThrows(ComposeTimeoutException::class.java) {
                // Timing out here is the pass: the expired message must not appear within 3
                // seconds of the recreation.
                compose.waitUntil(3_000) { compose.onAllNodesWithTextCount("Google sign-in session expired. Please try again.") > 0 }
            }
        }
        // A cold start from the first callback, whose verifier was used up, asks for a new sign-in.
        // It waits for the sign-out to land, or the new activity would start signed in.
        compose.clickText("Sign out")
        compose.waitFor { compose.onAllNodesWithTextCount("Sign out") == 0 }
        ActivityScenario.launch<MainActivity>(Intent(coldStart).setData(callback)).use {
            compose.waitForText("Google sign-in session expired. Please try again.")
        }
    }

    @Test
    fun signsOutBackToLoginAndClearsTokens() {
        compose.signIn("ada@belrorio.test")
        compose.waitForText("Ada · ada@belrorio.test · Rating 1200")
        compose.clickText("Sign out")
        compose.waitForText("Continue with Google")
        // Signing out must make exactly one cleanup call.
        assertEquals(1, backend.standIn.callCount("appUsers:logoutCleanup"))
        val session = session()
        assertTrue(!session.signedIn && session.accessToken.isEmpty() && session.refreshToken.isEmpty())
    }

    @Test
    fun reloadsTheScreenEveryFiveSeconds() {
        compose.signIn("ada@belrorio.test")
        compose.waitForText("Ada · ada@belrorio.test · Rating 1200")
        val loads = backend.standIn.callCount("mobile:bootstrap")
        // Moving the test clock 5 s must bring at least one more bootstrap call than before.
        compose.mainClock.advanceTimeBy(5_000)
        compose.waitFor { backend.standIn.callCount("mobile:bootstrap") > loads }
    }
}
