/*
 * Holds the app's screen state and turns each user action into a repository call followed by a
 * reload of the signed-in data. Writable fields live in localState, and uiState combines them with
 * the repository's session flow. Each action first sets a busy flag (loginInFlight, actionInFlight
 * or loading) and clears errorMessage, then on failure clears the flag and sets a message, or on
 * success reloads through loadSignedInData. Login actions go through handleLoginResult; other
 * server changes go through runMutationAndRefresh. On creation, data is loaded only if a session
 * is already signed in.
 */
package net.belrorio.nativeapp.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.belrorio.nativeapp.data.BelrorioRepository
import net.belrorio.nativeapp.data.LoginForm

class AppViewModel(
    internal val repository: BelrorioRepository,
) : ViewModel() {
    private val localState = MutableStateFlow(AppUiState())

    /**
     * The session field of localState is ignored, because each emission overwrites it with the
     * repository's latest session. The upstream stays active for 5 seconds after the last
     * collector leaves, and until the first combined value arrives, readers see a default
     * AppUiState.
     */
    val uiState: StateFlow<AppUiState> = combine(
        repository.session,
        localState,
    ) { session, local -> local.copy(session = session) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = AppUiState(),
        )

    init {
        // This call is not forced, so starting signed out leaves localState at its defaults.
        refreshIfSignedIn()
    }

    /**
     * loginInFlight stays true until handleLoginResult clears it; on success, loadSignedInData
     * then sets loading for the reload.
     */
    fun signIn(email: String, password: String) {
        viewModelScope.launch {
            localState.update { it.copy(loginInFlight = true, errorMessage = null) }
            repository.signIn(LoginForm(email, password))
                .handleLoginResult("Unable to sign in.")
        }
    }

    fun beginGoogleSignIn(onLaunch: (String) -> Unit) {
        viewModelScope.launch {
            localState.update { it.copy(loginInFlight = true, errorMessage = null) }
            val result = repository.beginGoogleSignIn()
            val startUrl = result.getOrNull()
            // A successful result whose URL is null or blank is treated as a failure. Since there
            // is no exception, its message is null and the fallback text is shown.
            if (result.exceptionOrNull() == null && !startUrl.isNullOrBlank()) {
                // loginInFlight is cleared before handing off, because completion arrives later
                // through completeGoogleSignIn with the returned code.
                localState.update { it.copy(loginInFlight = false) }
                onLaunch(startUrl)
            } else {
                localState.update {
                    it.copy(
                        loginInFlight = false,
                        errorMessage = result.exceptionOrNull()?.message
                            ?: "Unable to start Google sign in.",
                    )
                }
            }
        }
    }

    fun completeGoogleSignIn(code: String) {
        viewModelScope.launch {
            localState.update { it.copy(loginInFlight = true, errorMessage = null) }
            repository.completeGoogleSignIn(code)
                .handleLoginResult("Unable to complete Google sign in.")
        }
    }

    /**
     * On failure, loginInFlight is cleared and the error message or failureFallback is shown; on
     * success, signed-in data is loaded. Note that the ?: branch also runs if the update block
     * returned null, which it never does here since update returns Unit.
     */
    private suspend fun Result<*>.handleLoginResult(failureFallback: String) {
        exceptionOrNull()
            ?.let { error ->
                localState.update {
                    it.copy(
                        loginInFlight = false,
                        errorMessage = error.message ?: failureFallback,
                    )
                }
            }
            ?: run {
                localState.update { it.copy(loginInFlight = false) }
                loadSignedInData()
            }
    }

    /**
     * Only the loaded data, loading and errorMessage are reset here after the repository call
     * returns; loginInFlight and actionInFlight keep their current values.
     */
    fun signOut() {
        viewModelScope.launch {
            repository.signOut()
            localState.update {
                it.copy(
                    loading = false,
                    errorMessage = null,
                    user = null,
                    invites = emptyList(),
                    notes = emptyList(),
                    lobby = null,
                    game = null,
                )
            }
        }
    }

    /**
     * Only one of onFailure and onSuccess runs, since both see the same Result. onAccepted is
     * called only after loadSignedInData finishes, so the accepted game, or a load error, is
     * already in state when the caller moves on.
     */
    fun acceptInvitation(invitationId: String, onAccepted: () -> Unit) {
        viewModelScope.launch {
            localState.update { it.copy(actionInFlight = true, errorMessage = null) }
            repository.acceptInvitation(invitationId)
                .onFailure { error ->
                    localState.update {
                        it.copy(
                            actionInFlight = false,
                            errorMessage = error.message ?: "Unable to accept invitation.",
                        )
                    }
                }
                .onSuccess { gameId ->
                    localState.update { it.copy(actionInFlight = false) }
                    // The returned gameId is preferred over the active lobby's gameId, so the
                    // accepted game is loaded even if activeLobby reports none.
                    loadSignedInData(preferredGameId = gameId)
                    onAccepted()
                }
        }
    }

    /**
     * No preferredGameId is passed, so after success the game view is reloaded from the active
     * lobby's gameId, or set to null when there is no lobby.
     */
    fun declineInvitation(invitationId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to decline invitation.") {
                repository.declineInvitation(invitationId)
            }
        }
    }

    fun sendLobbyInvitation(gameId: String, receiverId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to send invitation.") {
                repository.sendLobbyInvitation(gameId, receiverId)
            }
        }
    }

    fun cancelLobbyInvitation(invitationId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to cancel invitation.") {
                repository.cancelLobbyInvitation(invitationId)
            }
        }
    }

    fun leaveLobby(gameId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to leave game.") {
                repository.leaveGame(gameId)
            }
        }
    }

    fun reduceLobbyPlayerCount(gameId: String, newPlayerCount: Int) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to change player count.") {
                repository.changePlayerCount(gameId, newPlayerCount)
            }
        }
    }

    /**
     * Fetches a single game without the user, inbox or lobby, and uses loading rather than
     * actionInFlight. On failure the previous game stays in state.
     */
    fun loadGame(gameId: String) {
        viewModelScope.launch {
            localState.update { it.copy(loading = true, errorMessage = null) }
            runCatching { repository.gameView(gameId) }
                .onSuccess { document ->
                    localState.update { it.copy(loading = false, game = document) }
                }
                .onFailure { error ->
                    localState.update {
                        it.copy(loading = false, errorMessage = error.message ?: "Unable to load game.")
                    }
                }
        }
    }

    /**
     * This and the game actions below pass gameId as preferredGameId. The reload then shows the
     * game that was acted on, even when activeLobby returns another game or none.
     */
    fun startGame(gameId: String) {
        viewModelScope.launch {
            runMutationAndRefresh(
                fallbackError = "Unable to start game.",
                preferredGameId = gameId,
            ) { repository.startGame(gameId) }
        }
    }

    fun stopShuffle(gameId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to stop shuffle.", preferredGameId = gameId) {
                repository.stopShuffle(gameId)
            }
        }
    }

    fun cutDeck(gameId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to cut deck.", preferredGameId = gameId) {
                repository.cutDeck(gameId)
            }
        }
    }

    fun startDealing(gameId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to start dealing.", preferredGameId = gameId) {
                repository.startDealing(gameId)
            }
        }
    }

    /**
     * targetCapture defaults to null and is passed to the repository as given.
     */
    fun playCard(
        gameId: String,
        cardId: String,
        action: String,
        targetCapture: String? = null,
    ) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to play card.", preferredGameId = gameId) {
                repository.playCard(
                    gameId = gameId,
                    cardId = cardId,
                    action = action,
                    targetCapture = targetCapture,
                )
            }
        }
    }

    fun acknowledgeTurn(gameId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to continue turn.", preferredGameId = gameId) {
                repository.acknowledgeTurn(gameId)
            }
        }
    }

    fun arrangePile(gameId: String, orderedCardIds: List<String>) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to arrange pile.", preferredGameId = gameId) {
                repository.arrangePile(gameId, orderedCardIds)
            }
        }
    }

    fun confirmArrangement(gameId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to confirm arrangement.", preferredGameId = gameId) {
                repository.confirmArrangement(gameId)
            }
        }
    }

    fun dealMore(gameId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to deal more cards.", preferredGameId = gameId) {
                repository.dealMore(gameId)
            }
        }
    }

    fun nextRound(gameId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to start next round.", preferredGameId = gameId) {
                repository.nextRound(gameId)
            }
        }
    }

    fun rematch(gameId: String) {
        viewModelScope.launch {
            runMutationAndRefresh("Unable to start rematch.", preferredGameId = gameId) {
                repository.rematch(gameId)
            }
        }
    }

    /**
     * Runs synchronously, without launching a coroutine, because it only edits local state.
     */
    fun clearError() {
        localState.update { it.copy(errorMessage = null) }
    }

    /**
     * With force set, a signed-out session also wipes the loaded data and clears loading, instead
     * of leaving stale data on screen.
     */
    fun refresh() {
        refreshIfSignedIn(force = true)
    }

    /**
     * Shared path for server mutations: actionInFlight is set for the call and cleared on both outcomes.
     * Only on success is everything reloaded; a failure keeps the old state and shows
     * error.message, or fallbackError when the message is null.
     */
    private suspend fun runMutationAndRefresh(
        fallbackError: String,
        preferredGameId: String? = null,
        block: suspend () -> Result<Unit>,
    ) {
        // Sets the flag before block runs, so the UI can show the call in flight. Clearing
        // errorMessage stops an earlier failure from showing while the new call runs.
        localState.update { it.copy(actionInFlight = true, errorMessage = null) }
        block().onFailure { error ->
            localState.update {
                it.copy(
                    actionInFlight = false,
                    errorMessage = error.message ?: fallbackError,
                )
            }
        }.onSuccess {
            // actionInFlight is cleared before the reload starts, so during the reload only
            // loading is set.
            localState.update { it.copy(actionInFlight = false) }
            loadSignedInData(preferredGameId = preferredGameId)
        }
    }

    /**
     * first() reads the current session once and does not keep observing. Later sign-ins reach
     * loadSignedInData only through the login handlers or another refresh.
     */
    private fun refreshIfSignedIn(force: Boolean = false) {
        viewModelScope.launch {
            // The signed-out branch below runs only when force is true; otherwise nothing changes.
            val session = repository.session.first()
            if (session.signedIn) {
                loadSignedInData()
            } else if (force) {
                localState.update {
                    it.copy(
                        user = null,
                        invites = emptyList(),
                        notes = emptyList(),
                        lobby = null,
                        game = null,
                        loading = false,
                    )
                }
            }
        }
    }

    /**
     * The repository calls run one after another, and a failure in any of them fails the whole
     * batch. In that case the earlier user, inbox, lobby and game stay in state, and only loading
     * and errorMessage change.
     */
    private suspend fun loadSignedInData(preferredGameId: String? = null) {
        localState.update { it.copy(loading = true, errorMessage = null) }
        runCatching {
            val user = repository.currentUser()
            val invites = repository.inboxInvites()
            val notes = repository.inboxNotes()
            val lobby = repository.activeLobby()
            // preferredGameId wins over the lobby's game. For example, preferred "g2" with lobby
            // game "g1" loads g2; no preferred id and lobby "g1" loads g1; no preferred id and no
            // lobby leaves game null without calling gameView.
            val gameId = preferredGameId ?: lobby?.gameId
            val game = gameId?.let { repository.gameView(it) }
            // The results are gathered first so that localState receives them in one update, and
            // collectors never see a mix of new and old fields.
            AppLoadedData(
                user = user,
                invites = invites,
                notes = notes,
                lobby = lobby,
                game = game,
            )
        }.onSuccess { loaded ->
            localState.update {
                it.copy(
                    loading = false,
                    user = loaded.user,
                    invites = loaded.invites,
                    notes = loaded.notes,
                    lobby = loaded.lobby,
                    game = loaded.game,
                )
            }
        }.onFailure { error ->
            localState.update {
                it.copy(
                    loading = false,
                    errorMessage = error.message ?: "Unable to load native data.",
                )
            }
        }
    }

    /**
     * The factory lets callers hand in the repository, which the default no-argument ViewModel
     * construction cannot supply.
     */
    companion object {
        fun factory(repository: BelrorioRepository): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * create ignores modelClass and builds a new AppViewModel around the same
                 * repository on every call. The cast to T is unchecked.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    AppViewModel(repository) as T
            }
        }
    }
}
