/*
 * Implements the repository on top of a remote API and a SessionStore. Both sign-in paths save
 * tokens to the store, then call ensureAppUser and bootstrap to load the server profile. Reads go
 * through requireBootstrap and actions through runAuthenticatedCatching. Both read the latest
 * session snapshot, refuse when signed out, and route the call through authenticatedCall, which
 * can refresh the tokens once and retry. Private extension functions map API responses into the
 * app's data classes, turning expiry and creation times into short labels.
 */
package net.belrorio.nativeapp.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import net.belrorio.nativeapp.data.remote.BelrorioApi
import net.belrorio.nativeapp.data.remote.AuthTokensDto
import net.belrorio.nativeapp.data.remote.MobileBootstrapDto
import net.belrorio.nativeapp.data.remote.MobileCapturePileDto
import net.belrorio.nativeapp.data.remote.MobileCardDto
import net.belrorio.nativeapp.data.remote.MobileCardMoveOptionsDto
import net.belrorio.nativeapp.data.remote.MobileGamePlayerDto
import net.belrorio.nativeapp.data.remote.MobileGameViewDto
import net.belrorio.nativeapp.data.remote.MobileInboxNoteDto
import net.belrorio.nativeapp.data.remote.MobileInviteDto
import net.belrorio.nativeapp.data.remote.MobileLobbyDto
import net.belrorio.nativeapp.data.remote.MobileLobbyFriendDto
import net.belrorio.nativeapp.data.remote.MobileLobbyInvitationDto
import net.belrorio.nativeapp.data.remote.MobileLobbyPlayerDto
import net.belrorio.nativeapp.data.remote.MobileRobTargetDto
import net.belrorio.nativeapp.data.remote.MobileUserDto
import net.belrorio.nativeapp.data.session.SessionStore

// Deep link the Google sign-in flow returns to.
private const val GOOGLE_CALLBACK_URL = "habeshnative://auth/callback"

/**
 * Keeps no state of its own: tokens and profile live in sessionStore, and each call reads the
 * session flow again before it runs.
 */
internal class LiveBelrorioRepository(
    private val sessionStore: SessionStore,
    private val api: BelrorioApi,
) : BelrorioRepository {

    /**
     * The store's flow is exposed directly, so sign-in, token refresh and sign-out writes reach
     * collectors without extra mapping.
     */
    override val session: Flow<SessionSnapshot> = sessionStore.session

    /**
     * A blank email or password fails the Result through require's IllegalArgumentException before
     * any network call.
     */
    override suspend fun signIn(form: LoginForm): Result<Unit> = runCatching {
        require(form.email.isNotBlank()) { "Email is required." }
        require(form.password.isNotBlank()) { "Password is required." }

        val normalizedEmail = form.email.trim().lowercase()
        val tokens = api.signIn(normalizedEmail, form.password)
        completeSignInWithTokens(tokens, normalizedEmail)
    }

    /**
     * First half of the Google flow: the API returns a redirect URL and a verifier. Either one
     * missing fails the Result.
     */
    override suspend fun beginGoogleSignIn(): Result<String> = runCatching {
        val start = api.startGoogleSignIn(redirectTo = GOOGLE_CALLBACK_URL)
        val redirectUrl = start.redirect ?: error("Google sign-in did not return a redirect URL.")
        val verifier =
            start.verifier ?: error("Google sign-in did not return a verifier.")
        // The verifier is saved before the URL is returned, so it is already stored when the
        // callback deep link reaches completeGoogleSignIn.
        sessionStore.saveOauthVerifier(verifier)
        redirectUrl
    }

    /**
     * consumeOauthVerifier returning null fails with the "expired" message. No email is passed on,
     * so the display name starts as "Belrorio Player" until bootstrap supplies the server's name.
     */
    override suspend fun completeGoogleSignIn(code: String): Result<Unit> = runCatching {
        val verifier = sessionStore.consumeOauthVerifier()
            ?: error("Google sign-in session expired. Please try again.")
        val tokens = api.completeGoogleSignIn(code, verifier)
        completeSignInWithTokens(tokens)
    }

    /**
     * Server logout is best effort. Its failure is swallowed by runCatching and the store is still
     * marked signed out. With a blank access token, no server call is made.
     */
    override suspend fun signOut() {
        val current = session.first()
        if (current.accessToken.isNotBlank()) {
            runCatching { api.logoutCleanup(current.accessToken) }
        }
        sessionStore.markSignedOut()
    }

    /**
     * Each of these four reads makes a fresh bootstrap call and throws on failure or when signed
     * out, instead of returning a Result. A bootstrap without a user fails here.
     */
    override suspend fun currentUser(): NativeUser =
        requireBootstrap().user?.toNativeUser() ?: error("Missing user profile.")

    override suspend fun inboxInvites(): List<InboxInvite> =
        requireBootstrap().pendingInvites.map { it.toInboxInvite() }

    override suspend fun inboxNotes(): List<InboxNote> =
        requireBootstrap().inboxNotes.map { it.toInboxNote() }

    override suspend fun activeLobby(): LobbySnapshot? =
        requireBootstrap().activeLobby?.toLobbySnapshot()

    /**
     * Any failure, including being signed out, becomes null through getOrNull, so an error and a
     * missing game both come back as null.
     */
    override suspend fun gameView(gameId: String): GameSnapshot? =
        runAuthenticatedCatching { token -> api.gameView(token, gameId).toGameSnapshot() }.getOrNull()

    /**
     * On success the Result carries the gameId from the accept response.
     */
    override suspend fun acceptInvitation(invitationId: String): Result<String> =
        runAuthenticatedCatching { token -> api.acceptInvitation(token, invitationId).gameId }

    /**
     * This and the following actions are thin wrappers: each sends its arguments with the current
     * token and returns success or the caught failure.
     */
    override suspend fun declineInvitation(invitationId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.declineInvitation(token, invitationId) }

    override suspend fun sendLobbyInvitation(gameId: String, receiverId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.sendLobbyInvitation(token, gameId, receiverId) }

    override suspend fun cancelLobbyInvitation(invitationId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.cancelLobbyInvitation(token, invitationId) }

    override suspend fun leaveGame(gameId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.leaveGame(token, gameId) }

    override suspend fun changePlayerCount(gameId: String, newPlayerCount: Int): Result<Unit> =
        runAuthenticatedCatching { token -> api.changePlayerCount(token, gameId, newPlayerCount) }

    override suspend fun startGame(gameId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.startGame(token, gameId) }

    override suspend fun stopShuffle(gameId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.stopShuffle(token, gameId) }

    override suspend fun cutDeck(gameId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.cutDeck(token, gameId) }

    override suspend fun startDealing(gameId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.startDealing(token, gameId) }

    override suspend fun playCard(
        gameId: String,
        cardId: String,
        action: String,
        targetCapture: String?,
    ): Result<Unit> = runAuthenticatedCatching { token ->
        api.playCard(token, gameId, cardId, action, targetCapture)
    }

    override suspend fun acknowledgeTurn(gameId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.acknowledgeTurn(token, gameId) }

    override suspend fun arrangePile(gameId: String, orderedCardIds: List<String>): Result<Unit> =
        runAuthenticatedCatching { token -> api.arrangePile(token, gameId, orderedCardIds) }

    override suspend fun confirmArrangement(gameId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.confirmArrangement(token, gameId) }

    override suspend fun dealMore(gameId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.dealMore(token, gameId) }

    override suspend fun nextRound(gameId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.nextRound(token, gameId) }

    override suspend fun rematch(gameId: String): Result<Unit> =
        runAuthenticatedCatching { token -> api.rematch(token, gameId) }

    private suspend fun completeSignInWithTokens(tokens: AuthTokensDto, fallbackEmail: String? = null) {
        val normalizedEmail = fallbackEmail.orEmpty()
        val displayName = normalizedEmail
            .substringBefore("@")
            .takeIf { it.isNotBlank() }
            ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
            ?: "Belrorio Player"

        // Tokens are saved before the two API calls below, so the store already holds them if
        // either call throws.
        sessionStore.saveSignedIn(
            email = normalizedEmail,
            displayName = displayName,
            accessToken = tokens.token,
            refreshToken = tokens.refreshToken,
        )

        // ensureAppUser gets the raw fallbackEmail, which is null on the Google path. Sign-in then
        // fails unless bootstrap reports authenticated and includes a user.
        api.ensureAppUser(tokens.token, fallbackEmail)
        val bootstrap = api.bootstrap(tokens.token)
        if (!bootstrap.authenticated) {
            error("Signed in, but native bootstrap was not authenticated.")
        }
        // The server's email and display name replace the locally derived ones.
        bootstrap.user?.let { user ->
            sessionStore.updateProfile(user.email, user.displayName)
        }
            ?: error("Signed in, but native bootstrap returned no user.")
    }

    /**
     * Throws IllegalStateException when signed out. After a successful bootstrap it also writes
     * the returned profile to the store, so each read keeps the cached name and email current.
     */
    private suspend fun requireBootstrap(): MobileBootstrapDto {
        val current = session.first()
        check(current.signedIn) { "You are signed out." }
        return authenticatedCall(current) { token -> api.bootstrap(token) }
            .also { bootstrap ->
                bootstrap.user?.let { user ->
                    sessionStore.updateProfile(user.email, user.displayName)
                }
            }
    }

    /**
     * Makes the same signed-out check as requireBootstrap, but any exception, including one from
     * the token refresh, is captured in the Result.
     */
    private suspend fun <T> runAuthenticatedCatching(
        block: suspend (String) -> T,
    ): Result<T> = runCatching {
        val current = session.first()
        check(current.signedIn) { "You are signed out." }
        authenticatedCall(current, block)
    }

    // Tries the current access token first; on failure (or a null result) refreshes the session and retries once.
    private suspend fun <T> authenticatedCall(
        current: SessionSnapshot,
        block: suspend (String) -> T,
    ): T {
        // A non-null result from the first try is returned at once; for Unit blocks that means any
        // success. A thrown exception or a null result falls through to a refresh. Without a
        // refresh token, the original exception is rethrown instead, or a generic one when the
        // block returned null.
        if (current.accessToken.isNotBlank()) {
            val firstAttempt = runCatching { block(current.accessToken) }
            firstAttempt.getOrNull()?.let { return it }
            if (current.refreshToken.isBlank()) {
                throw firstAttempt.exceptionOrNull()
                    ?: IllegalStateException("Authenticated request failed.")
            }
        } else if (current.refreshToken.isBlank()) {
            // Neither token is present, so there is nothing to try.
            error("No refresh token available.")
        }

        // Reached after a failed first attempt or when there is no access token. The new tokens
        // are stored before the single retry, and failures from the refresh or the retry propagate
        // to the caller.
        val refreshed = api.refreshSession(current.refreshToken)
        sessionStore.updateTokens(refreshed.token, refreshed.refreshToken)
        return block(refreshed.token)
    }

    /**
     * The mappers below copy fields one to one. Only the invite expiry and the note timestamp are
     * turned into labels.
     */
    private fun MobileInviteDto.toInboxInvite(): InboxInvite = InboxInvite(
        id = id,
        gameId = gameId,
        senderName = senderName,
        message = message,
        expiresInLabel = formatExpiresLabel(expiresInSeconds),
        online = online,
    )

    private fun MobileInboxNoteDto.toInboxNote(): InboxNote = InboxNote(
        id = id,
        senderName = senderName,
        subject = subject,
        body = body,
        isRead = isRead,
        relativeTimeLabel = formatRelativeTime(createdAt),
    )

    /**
     * Nested lists are mapped element by element in API order. Players are built inline with
     * isHost copied from the DTO rather than taking LobbyPlayer's default.
     */
    private fun MobileLobbyDto.toLobbySnapshot(): LobbySnapshot = LobbySnapshot(
        gameId = gameId,
        gameCode = gameCode,
        modeLabel = modeLabel,
        statusLabel = statusLabel,
        status = status,
        mySeat = mySeat,
        isHost = isHost,
        currentPlayers = currentPlayers,
        targetPlayers = targetPlayers,
        canStartGame = canStartGame,
        canLeaveGame = canLeaveGame,
        canReducePlayerCount = canReducePlayerCount,
        reducedPlayerCount = reducedPlayerCount,
        players = players.map { player ->
            LobbyPlayer(
                id = player.id,
                name = player.name,
                seatLabel = player.seatLabel,
                isHost = player.isHost,
            )
        },
        invitations = invitations.map { it.toLobbyInvitation() },
        availableFriends = availableFriends.map { it.toLobbyFriend() },
    )

    private fun MobileLobbyInvitationDto.toLobbyInvitation(): LobbyInvitation =
        LobbyInvitation(
            id = id,
            receiverId = receiverId,
            receiverName = receiverName,
            status = status,
            expiryMinutes = expiryMinutes,
        )

    private fun MobileLobbyFriendDto.toLobbyFriend(): LobbyFriend = LobbyFriend(
        id = id,
        name = name,
        isOnline = isOnline,
        readyToPlay = readyToPlay,
    )

    private fun MobileUserDto.toNativeUser(): NativeUser = NativeUser(
        id = id,
        displayName = displayName,
        email = email,
        rating = rating,
        readyToPlay = readyToPlay,
    )

    /**
     * revealCard and droppedCard stay null when absent. Every list, including legalMoves with its
     * robTargets, is mapped in order.
     */
    private fun MobileGameViewDto.toGameSnapshot(): GameSnapshot = GameSnapshot(
        id = id,
        code = code,
        status = status,
        phase = phase,
        message = message,
        playerCount = playerCount,
        mySeat = mySeat,
        currentTurnSeat = currentTurnSeat,
        isMyTurn = isMyTurn,
        isDealer = isDealer,
        isCutter = isCutter,
        canPlay = canPlay,
        canStartGame = canStartGame,
        canStopShuffle = canStopShuffle,
        canCutDeck = canCutDeck,
        canStartDealing = canStartDealing,
        canAcknowledgeTurn = canAcknowledgeTurn,
        canArrangePile = canArrangePile,
        canConfirmArrangement = canConfirmArrangement,
        canDealMore = canDealMore,
        canAdvanceRound = canAdvanceRound,
        canRematch = canRematch,
        tableIsSpread = tableIsSpread,
        teamAName = teamAName,
        teamBName = teamBName,
        roundNumber = roundNumber,
        deckSize = deckSize,
        roundEndAt = roundEndAt,
        revealCard = revealCard?.toGameCard(),
        droppedCard = droppedCard?.toGameCard(),
        players = players.map { it.toGamePlayer() },
        tableCards = tableCards.map { it.toGameCard() },
        myHand = myHand.map { it.toGameCard() },
        capturePiles = capturePiles.map { it.toCapturePile() },
        legalMoves = legalMoves.map { it.toMoveOptions() },
    )

    private fun MobileGamePlayerDto.toGamePlayer(): GamePlayer = GamePlayer(
        id = id,
        name = name,
        seat = seat,
        seatLabel = seatLabel,
        isHost = isHost,
        isCurrentTurn = isCurrentTurn,
        handSize = handSize,
    )

    private fun MobileCardDto.toGameCard(): GameCard = GameCard(
        id = id,
        rank = rank,
        suit = suit,
    )

    private fun MobileCapturePileDto.toCapturePile(): CapturePileSnapshot = CapturePileSnapshot(
        key = key,
        seatLabel = seatLabel,
        cardCount = cardCount,
        topRank = topRank,
        isMine = isMine,
    )

    private fun MobileCardMoveOptionsDto.toMoveOptions(): CardMoveOptions = CardMoveOptions(
        cardId = cardId,
        allowedActions = allowedActions,
        robTargets = robTargets.map { it.toRobTarget() },
    )

    private fun MobileRobTargetDto.toRobTarget(): RobTarget = RobTarget(
        key = key,
        seatLabel = seatLabel,
        cardCount = cardCount,
    )

    /**
     * Picks the largest whole unit and truncates. 5400 seconds gives "1h left", 90 gives "1m left"
     * and 45 gives "45s left". Zero or negative values fall into the seconds branch.
     */
    private fun formatExpiresLabel(expiresInSeconds: Int): String = when {
        expiresInSeconds >= 3600 -> "${expiresInSeconds / 3600}h left"
        expiresInSeconds >= 60 -> "${expiresInSeconds / 60}m left"
        else -> "${expiresInSeconds}s left"
    }

    /**
     * createdAt is read as epoch milliseconds and compared with the device clock. Future times
     * clamp to 0 and show "just now". For example, 7,200,000 ms ago is 7200 s, which is below
     * 86,400, so the label is "2h ago".
     */
    private fun formatRelativeTime(createdAt: Long): String {
        val diffSeconds = ((System.currentTimeMillis() - createdAt) / 1000).coerceAtLeast(0)
        return when {
            diffSeconds < 60 -> "just now"
            diffSeconds < 3600 -> "${diffSeconds / 60}m ago"
            diffSeconds < 86_400 -> "${diffSeconds / 3600}h ago"
            else -> "${diffSeconds / 86_400}d ago"
        }
    }
}
