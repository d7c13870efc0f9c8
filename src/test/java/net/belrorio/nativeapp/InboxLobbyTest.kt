package net.belrorio.nativeapp

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 5 to 8: the inbox and its invites, the lobby and its actions, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class InboxLobbyTest {
    @get:Rule(order = 0) val backend = BackendRule(signedInAs = "ada@belrorio.test")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun clickNth(text: String, index: Int) =
        compose.onAllNodesWithText(text)[index].performSemanticsAction(SemanticsActions.OnClick)

    private fun assertAbsent(text: String) = assertEquals(0, compose.onAllNodesWithTextCount(text))

    @Test
    fun inboxShowsTheUserInvitesAndNotes() {
        compose.waitForText("Ada · ada@belrorio.test · Rating 1200")
        // The ages come from the seed. Invites expire in 540 s, 7,260 s and 45 s, shown as 9m, 2h
        // and 45s, and only those over 60 s are online. Notes are 10 s, 90 s, 2 h and 3 days old.
        listOf(
            "Rowan Ellis", "invited you to a 2-player game.", "9m left · Online", "2h left · Online",
            "45s left · Offline", "Welcome to Belrorio", "From Mira Haile", "Saturday at noon.",
            "just now", "1m ago", "2h ago", "3d ago",
        ).forEach { compose.waitForText(it) }
        val loads = backend.standIn.callCount("mobile:bootstrap")
        compose.clickText("Refresh")
        compose.waitFor { backend.standIn.callCount("mobile:bootstrap") > loads }
    }

    @Test
    fun acceptOpensThatGameAndDeclineRemovesTheInvite() {
        compose.waitForText("Mira Haile")
        // Mira's invite is seeded second, so index 1 declines it.
        clickNth("Decline", 1)
        compose.waitFor { compose.onAllNodesWithTextCount("Mira Haile") == 0 }
        assertEquals(1, backend.standIn.callCount("invitations:declineInvitation"))

        clickNth("Accept", 0)
        compose.waitForText("Belrorio RO-", substring = true)
        compose.waitForText("Round 1 · Cutting")
    }

    @Test
    fun lobbyShowsPlayersSeatsHostInvitationsAndFriends() {
        compose.clickText("Lobby")
        compose.waitForText("Lobby HB-", substring = true)
        listOf(
            "3 Players · 2 of 3 joined", "2/3 players joined · seat 1", "You are the host for this room.",
            "Ada", "Casey", "Seat 2", "Host", "Jordan Blake", "Sam Okafor",
        ).forEach { compose.waitForText(it) }
        val loads = backend.standIn.callCount("mobile:bootstrap")
        compose.clickText("Refresh")
        compose.waitFor { backend.standIn.callCount("mobile:bootstrap") > loads }
    }

    @Test
    fun lobbyActionsInviteCancelReduceStartAndResume() {
        compose.clickText("Lobby")
        // Two of three seats are taken, so the host may reduce to max(2, 2) = 2 players but cannot
        // start yet.
        compose.waitForText("Reduce to 2 players")
        assertAbsent("Start game")
        assertAbsent("Resume Match")

        clickNth("Send Invitation", 0)
        compose.waitForText("Pending")
        compose.clickText("Cancel")
        compose.waitForText("Cancelled")
        // A cancelled invitation stays listed with its new status, but only pending ones can be
        // cancelled.
        assertAbsent("Cancel")

        compose.clickText("Reduce to 2 players")
        compose.waitForText("Start game")
        assertAbsent("Reduce to 2 players")
        compose.clickText("Start game")
        compose.waitForText("Round 1 · Cutting")

        // Once the match is under way, the lobby offers Resume Match instead of the waiting-room
        // actions.
        compose.clickText("Lobby")
        compose.waitForText("Resume Match")
        assertAbsent("Waiting room actions")
        compose.clickText("Resume Match")
        compose.waitForText("Round 1 · Cutting")
    }

    @Test
    fun leavingTheLobbyReturnsToTheInbox() {
        compose.clickText("Lobby")
        compose.clickText("Leave game")
        compose.waitForText("Rowan Ellis")
        compose.clickText("Lobby")
        compose.waitForText("No active lobby yet.")
        assertEquals(1, backend.standIn.callCount("games:leave"))
    }
}
