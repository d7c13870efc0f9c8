package net.belrorio.nativeapp

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 9 to 11: the game board, its phase actions and playing a card, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class GameBoardTest {
    @get:Rule(order = 0) val backend = BackendRule(signedInAs = "ada@belrorio.test")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** Accepts Rowan's invite, which opens the game board at the cut. */
    private fun openGame() {
        compose.waitForText("Rowan Ellis")
        // Rowan's invite is seeded first, so his is the first Accept.
        compose.onAllNodesWithText("Accept")[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Round 1 · Cutting")
    }

    private fun play(card: String, action: String) {
        // Cards can only be played in phase playing; waiting for that phase text keeps the click
        // from landing during a transition.
        compose.waitForText("· Playing", substring = true)
        compose.clickText(card)
        compose.waitForText("Play $card")
        compose.clickText(action)
    }

    /**
     * Left edge in root coordinates, used to read the on-screen order of the table cards.
     */
    private fun left(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left

    @Test
    fun boardShowsTheLoadedGame() {
        openGame()
        listOf(
            "Opponents : 0", "R1 · 0", "Ada : 0", "Rowan Ellis", "Seat 1 · 0 cards", "TABLE (0)",
            "The cutter is preparing to cut.", "Cut deck", "The cutter will split the deck.",
        ).forEach { compose.waitForText(it) }
        compose.waitForText("Belrorio RO-", substring = true)
        val loads = backend.standIn.callCount("mobile:gameView")
        compose.clickText("Refresh")
        compose.waitFor { backend.standIn.callCount("mobile:gameView") > loads }
        compose.clickText("Back")
        compose.waitForText("Resume Match")
    }

    @Test
    fun everyPhaseActionMovesTheGameOn() {
        openGame()
        listOf("Cut deck", "Stop shuffling", "Deal cards", "Start game").forEach(compose::clickText)
        play("7H", "Place")
        compose.clickText("Continue")
        play("KS", "Place")
        compose.clickText("Continue")
        // Tapping a table card moves it to the end of the pile's order, which confirming sends.
        compose.waitForText("Confirm pile order")
        // Both hand cards were placed, so the table reads 7C 3D 9S 7H KS and 7C starts it.
        assertTrue(left("7C") < left("KS"))
        compose.clickText("7C")
        compose.waitFor { left("7C") > left("KS") }
        compose.clickText("Confirm pile order")
        compose.waitForText("Round 1 · Show arrangement")
        assertTrue(left("7C") > left("KS"))
        listOf("Continue", "Deal more").forEach(compose::clickText)
        play("QH", "Place")
        compose.clickText("Continue")
        play("2C", "Place")
        // Playing QH and 2C empties the second hand, so the round ends; the next round deals the
        // same fixed deck again.
        listOf("Continue", "Next round", "Cut deck", "Stop shuffling", "Deal cards", "Start game").forEach(compose::clickText)
        compose.waitForText("Round 2 · Playing")
        play("7H", "Place")
        compose.clickText("Continue")
        play("KS", "Place")
        // In round 2 an empty hand ends the game, and Rematch returns to round 1 at the cut.
        listOf("Continue", "Rematch").forEach(compose::clickText)
        compose.waitForText("Round 1 · Cutting")
    }

    @Test
    fun playsACardWithAnActionAndRobsASeat() {
        openGame()
        listOf("Cut deck", "Stop shuffling", "Deal cards", "Start game").forEach(compose::clickText)
        compose.waitForText("Rowan Ellis: 1 · top K")
        // Capturing with 7H takes 7C, so Ada's pile holds 7C then 7H (top 7) and the table drops
        // from three cards to two.
        play("7H", "Capture")
        compose.waitForText("Ada · Capture!")
        compose.waitForText("Ada: 2 · top 7")
        compose.waitForText("TABLE (2)")
        compose.waitFor { compose.onAllNodesWithTextCount("Ada · Capture!") == 0 }

        compose.clickText("Continue")
        // KS matches the king on top of Rowan's pile. Ada gets that king plus KS, 2 + 2 = 4 cards
        // with K on top, and Rowan's pile empties.
        play("KS", "Rob Rowan Ellis")
        compose.waitForText("Ada · Rob!")
        compose.waitForText("Ada: 4 · top K")
        compose.waitForText("Rowan Ellis: 0")
    }
}
