package net.belrorio.nativeapp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.belrorio.nativeapp.data.session.sessionDataStore
import net.belrorio.stubs.BackendStandIn
import org.junit.rules.ExternalResource

/**
 * Starts the backend stand-in on this machine, points the app at it, and begins each test signed
 * out (the session DataStore outlives one test in the same JVM).
 */
class BackendRule : ExternalResource() {
    lateinit var standIn: BackendStandIn

    override fun before() {
        standIn = BackendStandIn().start()
        System.setProperty("belrorio.convexUrl", standIn.url)
        runBlocking { ApplicationProvider.getApplicationContext<android.content.Context>().sessionDataStore.edit { it.clear() } }
    }

    override fun after() {
        standIn.stop()
        System.clearProperty("belrorio.convexUrl")
    }
}

@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
    waitUntilAtLeastOneExists(hasText(text, substring = substring), timeoutMillis = 15_000)
}

fun ComposeTestRule.clickText(text: String) {
    waitForText(text)
    onNodeWithText(text).performScrollTo().performClick()
}

fun ComposeTestRule.signIn(email: String, password: String = "secret") {
    waitForText("Sign in")
    onNodeWithText("Email").performTextInput(email)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Sign in").performClick()
}
