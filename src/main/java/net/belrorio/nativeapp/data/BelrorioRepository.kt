/*
 * Declares the app's data contract: signing in and out, a session flow, inbox and lobby reads, and
 * the game-table actions keyed by a game id. Most actions return Result, so callers handle a
 * failure as a value instead of catching it. The user, inbox and lobby reads return plain values
 * or null. gameView returns a nullable snapshot, and acceptInvitation returns the joined game's id
 * as a String.
 */
package net.belrorio.nativeapp.data

import kotlinx.coroutines.flow.Flow

interface BelrorioRepository {
    suspend fun acceptInvitation(invitationId: String): Result<String>
    suspend fun acknowledgeTurn(gameId: String): Result<Unit>
    suspend fun activeLobby(): LobbySnapshot?
    suspend fun arrangePile(gameId: String, orderedCardIds: List<String>): Result<Unit>
    suspend fun beginGoogleSignIn(): Result<String>
    suspend fun cancelLobbyInvitation(invitationId: String): Result<Unit>
    suspend fun changePlayerCount(gameId: String, newPlayerCount: Int): Result<Unit>
    suspend fun completeGoogleSignIn(code: String): Result<Unit>
    suspend fun confirmArrangement(gameId: String): Result<Unit>
    suspend fun currentUser(): NativeUser
    suspend fun cutDeck(gameId: String): Result<Unit>
    suspend fun dealMore(gameId: String): Result<Unit>
    suspend fun declineInvitation(invitationId: String): Result<Unit>
    suspend fun gameView(gameId: String): GameSnapshot?
    val session: Flow<SessionSnapshot>
    suspend fun inboxInvites(): List<InboxInvite>
    suspend fun inboxNotes(): List<InboxNote>
    suspend fun leaveGame(gameId: String): Result<Unit>
    suspend fun nextRound(gameId: String): Result<Unit>
    /**
     * targetCapture defaults to null, so callers can leave it out; the live repository passes it
     * unchanged to the API.
     */
    suspend fun playCard(
        gameId: String,
        cardId: String,
        action: String,
        targetCapture: String? = null
    ): Result<Unit>
    suspend fun rematch(gameId: String): Result<Unit>
    suspend fun sendLobbyInvitation(gameId: String, receiverId: String): Result<Unit>
    suspend fun signIn(form: LoginForm): Result<Unit>
    suspend fun signOut()
    suspend fun startDealing(gameId: String): Result<Unit>
    suspend fun startGame(gameId: String): Result<Unit>
    suspend fun stopShuffle(gameId: String): Result<Unit>
}
