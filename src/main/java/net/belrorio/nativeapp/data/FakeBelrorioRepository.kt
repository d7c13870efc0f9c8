/*
 * Implements BelrorioRepository with hard-coded responses and short suspending delays, and touches
 * nothing but the SessionStore for sign-in state. The two sign-in paths write a session through
 * saveSignedIn, and signOut calls markSignedOut. The session property exposes the store's flow,
 * and currentUser and activeLobby read its first value to fill in the player's name. Inbox, lobby
 * and game snapshots are constant literals, and every lobby and game action returns success
 * without changing anything, so later reads return the same data whatever was called before.
 */
package net.belrorio.nativeapp.data

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import net.belrorio.nativeapp.data.remote.BelrorioApi
import net.belrorio.nativeapp.data.session.SessionStore

class FakeBelrorioRepository(
    private val sessionStore: SessionStore,
    private val api: BelrorioApi,
) : BelrorioRepository {
    /**
     * This is the store's own flow, so whatever saveSignedIn or markSignedOut emit reaches
     * collectors of this property directly.
     */
    override val session: Flow<SessionSnapshot> = sessionStore.session

    override suspend fun signIn(form: LoginForm): Result<Unit> {
        // The delay runs before validation, so blank input also waits 500 ms before it fails.
        delay(500)
        // A whitespace-only field counts as blank and fails here; the email's format is not
        // checked.
        return if (form.email.isBlank() || form.password.isBlank()) {
            Result.failure(IllegalArgumentException("Email and password are required."))
        } else {
            sessionStore.saveSignedIn(
                email = form.email.trim(),
                displayName = form.email.substringBefore("@")
                    .replaceFirstChar { ch -> if (ch.isLowerCase()) ch.titlecase() else ch.toString() },
                accessToken = "fake-access-token",
                refreshToken = "fake-refresh-token",
            )
            Result.success(Unit)
        }
    }

    /**
     * The returned URL is a fixed string and does not depend on any state.
     */
    override suspend fun beginGoogleSignIn(): Result<String> {
        delay(300)
        return Result.success("https://cardgame.example")
    }

    /**
     * The code is never read, so any value, including an empty one, saves the same fixed Google
     * identity.
     */
    override suspend fun completeGoogleSignIn(code: String): Result<Unit> {
        delay(300)
        sessionStore.saveSignedIn(
            email = "google-user@cardgame.example",
            displayName = "Google User",
            accessToken = "fake-google-access-token",
            refreshToken = "fake-google-refresh-token",
        )
        return Result.success(Unit)
    }

    /**
     * Unlike the sign-in calls, this has no delay and no Result; it finishes when markSignedOut
     * returns.
     */
    override suspend fun signOut() {
        sessionStore.markSignedOut()
    }

    /**
     * This reads only the first value the session flow emits, so the result does not update later.
     * Blank session fields fall back to placeholder values. The id and rating are fixed.
     */
    override suspend fun currentUser(): NativeUser {
        val current = session.first()
        return NativeUser(
            id = "native-demo-user",
            displayName = current.displayName.ifBlank { "Belrorio Player" },
            email = current.email.ifBlank { "player@cardgame.example" },
            rating = 1284,
            readyToPlay = current.signedIn,
        )
    }

    /**
     * Always one invite, whose id and gameId match the pending invitation and game in activeLobby.
     */
    override suspend fun inboxInvites(): List<InboxInvite> {
        delay(120)
        return listOf(
            InboxInvite(
                id = "inv_1",
                gameId = "game_1",
                senderName = "Rowan Ellis",
                message = "invited you to a 2-player Belrorio game.",
                expiresInLabel = "4m left",
                online = true,
            )
        )
    }

    /**
     * Always one note, already marked read.
     */
    override suspend fun inboxNotes(): List<InboxNote> {
        delay(80)
        return listOf(
            InboxNote(
                id = "note_1",
                senderName = "System",
                subject = "Welcome to native Belrorio",
                body = "This inbox area is now ready for live note previews.",
                isRead = true,
                relativeTimeLabel = "just now",
            )
        )
    }

    override suspend fun activeLobby(): LobbySnapshot {
        delay(120)
        // first() suspends until the session emits once; a blank name falls back to the same
        // default that currentUser uses.
        val currentUsername = session.first().displayName.ifBlank { "Belrorio Player" }
        // Two of three target seats are filled, so canStartGame is false, and reducedPlayerCount
        // of 2 equals currentPlayers, the count the lobby could drop to.
        return LobbySnapshot(
            gameId = "game_1",
            gameCode = "HB-2048",
            modeLabel = "3 Players",
            statusLabel = "Waiting for 1 more player",
            status = "waiting",
            mySeat = 0,
            isHost = true,
            currentPlayers = 2,
            targetPlayers = 3,
            canStartGame = false,
            canReducePlayerCount = true,
            canLeaveGame = true,
            reducedPlayerCount = 2,
            players = listOf(
                LobbyPlayer(
                    id = "u_1",
                    name = currentUsername,
                    seatLabel = "Seat 1",
                    isHost = true,
                ),
                LobbyPlayer(
                    id = "u_2",
                    name = "Rowan",
                    seatLabel = "Seat 2",
                ),
                LobbyPlayer(
                    id = "u_3",
                    name = "Empty seat",
                    seatLabel = "Seat 3",
                ),
            ),
            invitations = listOf(
                LobbyInvitation(
                    id = "inv_1",
                    receiverId = "u_3",
                    receiverName = "Casey",
                    status = "pending",
                    expiryMinutes = 10,
                ),
            ),
            availableFriends = listOf(
                LobbyFriend(id = "u_4", name = "Calm and Central", isOnline = true, readyToPlay = true),
                LobbyFriend(id = "u_5", name = "Jordan Blake", isOnline = false, readyToPlay = false),
            ),
        )
    }

    /**
     * No delay here, and gameId is the only input used. The other values are passed by position,
     * so their meaning follows the order of GameSnapshot's constructor parameters, and reordering
     * that constructor would shift them without a compile error wherever adjacent types match.
     */
    override suspend fun gameView(gameId: String): GameSnapshot =
        GameSnapshot(
            gameId,
            "HB-2048",
            "playing",
            "playing",
            "Your move in the native demo board.",
            3,
            0,
            0,
            true,
            true,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            true,
            null,
            null,
            1,
            18,
            null,
            null,
            null,
            players = listOf(
                GamePlayer("u_1", "You", 0, "Seat 1", true, true, 4),
                GamePlayer("u_2", "Rowan", 1, "Seat 2", false, false, 4),
                GamePlayer("u_3", "Casey", 2, "Seat 3", false, false, 4),
            ),
            myHand = listOf(
                GameCard("A_hearts", "A", "hearts"),
                GameCard("7_clubs", "7", "clubs"),
            ),
            tableCards = listOf(
                GameCard("A_spades", "A", "spades"),
                GameCard("5_diamonds", "5", "diamonds"),
                GameCard("7_hearts", "7", "hearts"),
            ),
            capturePiles = listOf(
                CapturePileSnapshot("0", "Seat 1", 3, "K", true),
                CapturePileSnapshot("1", "Seat 2", 2, "5", false),
                CapturePileSnapshot("2", "Seat 3", 0, null, false),
            ),
            legalMoves = listOf(
                CardMoveOptions(
                    cardId = "A_spades",
                    allowedActions = listOf("capture", "place"),
                    robTargets = emptyList(),
                ),
                CardMoveOptions(
                    cardId = "5_diamonds",
                    allowedActions = listOf("rob", "place"),
                    robTargets = listOf(RobTarget("1", "Seat 2", 1)),
                ),
                CardMoveOptions(
                    cardId = "7_hearts",
                    allowedActions = listOf("capture", "place"),
                    robTargets = emptyList(),
                ),
            ),
        )

    /**
     * Any invitation id yields "game_1", the gameId used by inboxInvites, activeLobby and the
     * legal moves in gameView's data.
     */
    override suspend fun acceptInvitation(invitationId: String): Result<String> =
        Result.success("game_1")

    /**
     * This and each action below return success at once, with no delay and no state change, so
     * calling startGame or leaveGame leaves activeLobby and gameView unchanged.
     */
    override suspend fun declineInvitation(invitationId: String): Result<Unit> =
        Result.success(Unit)

    override suspend fun sendLobbyInvitation(gameId: String, receiverId: String): Result<Unit> =
        Result.success(Unit)

    override suspend fun cancelLobbyInvitation(invitationId: String): Result<Unit> =
        Result.success(Unit)

    override suspend fun leaveGame(gameId: String): Result<Unit> =
        Result.success(Unit)

    /**
     * newPlayerCount is not checked, so zero, negative, or a value above targetPlayers all
     * succeed.
     */
    override suspend fun changePlayerCount(gameId: String, newPlayerCount: Int): Result<Unit> =
        Result.success(Unit)

    override suspend fun startGame(gameId: String): Result<Unit> =
        Result.success(Unit)

    override suspend fun stopShuffle(gameId: String): Result<Unit> =
        Result.success(Unit)

    override suspend fun cutDeck(gameId: String): Result<Unit> =
        Result.success(Unit)

    override suspend fun startDealing(gameId: String): Result<Unit> =
        Result.success(Unit)

    /**
     * Neither action nor targetCapture is checked against the legalMoves that gameView
     * returns.
     */
    override suspend fun playCard(
        gameId: String,
        cardId: String,
        action: String,
        targetCapture: String?,
    ): Result<Unit> =
        Result.success(Unit)

    override suspend fun acknowledgeTurn(gameId: String): Result<Unit> =
        Result.success(Unit)

    /**
     * The order is not compared with any pile in gameView, and an empty list also succeeds.
     */
    override suspend fun arrangePile(gameId: String, orderedCardIds: List<String>): Result<Unit> =
        Result.success(Unit)

    override suspend fun confirmArrangement(gameId: String): Result<Unit> =
        Result.success(Unit)

    override suspend fun dealMore(gameId: String): Result<Unit> =
        Result.success(Unit)

    override suspend fun nextRound(gameId: String): Result<Unit> =
        Result.success(Unit)

    /**
     * Like nextRound, this succeeds for any gameId, including one that gameView never produced.
     */
    override suspend fun rematch(gameId: String): Result<Unit> =
        Result.success(Unit)
}
