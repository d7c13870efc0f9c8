package net.belrorio.nativeapp

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.belrorio.nativeapp.data.AppContainer
import net.belrorio.nativeapp.data.LoginForm
import net.belrorio.nativeapp.data.session.sessionDataStore
import net.belrorio.stubs.BackendStandIn
import org.junit.rules.ExternalResource

/**
 * Starts the backend stand-in on this machine and points the app at it. Each test begins signed
 * out (the session DataStore outlives one test in the same JVM), or, with signedInAs, with the
 * session that an earlier run of the app saved by signing in.
 */
class BackendRule(private val signedInAs: String? = null) : ExternalResource() {
    /**
     * Set in before(). Reading it before the rule has run throws.
     */
    lateinit var standIn: BackendStandIn
    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        // Each test gets a new server on a free port, so no accounts, invites or games carry over
        // between tests.
        standIn = BackendStandIn().start()
        System.setProperty("belrorio.convexUrl", standIn.url)
        runBlocking {
            context.sessionDataStore.edit { it.clear() }
            if (signedInAs != null) AppContainer(context).repository.signIn(LoginForm(signedInAs, "secret")).getOrThrow()
        }
    }

    override fun after() {
        standIn.stop()
        // Cleared so that a later test does not find the URL of a stopped server.
        System.clearProperty("belrorio.convexUrl")
    }
}

@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
    waitUntilAtLeastOneExists(hasText(text, substring = substring), timeoutMillis = 15_000)
}

/** Clicks the one node showing text, once screens in transition have left, wherever it is scrolled. */
fun ComposeTestRule.clickText(text: String) {
    // During a transition, the old and new screens can both show the text, and onNodeWithText
    // fails on more than one match. Waiting for exactly one avoids that.
    waitUntil(15_000) { onAllNodesWithTextCount(text) == 1 }
    // The semantics click reaches a node that is scrolled out of view, where a touch click could
    // miss.
    onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
}

fun ComposeTestRule.signIn(email: String, password: String = "secret") {
    // The form's fields are only there once "Sign in" shows.
    waitForText("Sign in")
    onNodeWithText("Email").performTextInput(email)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Sign in").performClick()
}

fun ComposeTestRule.onAllNodesWithTextCount(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().size

/** Waits for a condition that app work on the main looper makes true. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(15_000) {
    // Pending main-looper work runs before each check. Without it, the condition may never see the
    // result that work produces.
    waitForIdle()
    condition()
}
