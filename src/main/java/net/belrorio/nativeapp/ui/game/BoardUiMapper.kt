/*
 * Turns a GameSnapshot and the player's current card selection into a BoardUiState. fromSnapshot
 * finds the local player and capture piles, then uses buildSeatAnchors for seat layout,
 * phaseActionLabel for the action button and statusText for the fallback status line. The mapper
 * keeps no state, so each call works only from its arguments.
 */
package net.belrorio.nativeapp.ui.game

import net.belrorio.nativeapp.data.CapturePileSnapshot
import net.belrorio.nativeapp.data.CardMoveOptions
import net.belrorio.nativeapp.data.GameCard
import net.belrorio.nativeapp.data.GamePlayer
import net.belrorio.nativeapp.data.GameSnapshot

object BoardUiMapper {
    fun fromSnapshot(
        snapshot: GameSnapshot,
        selectedCard: GameCard?,
        selectedMove: CardMoveOptions?
    ): BoardUiState {
        // me is null when no player holds mySeat, and the texts then fall back to "You" or
        // "Player".
        val me = snapshot.players.firstOrNull { it.seat == snapshot.mySeat }
        val seatAnchors = buildSeatAnchors(snapshot)
        val myCapturePile = snapshot.capturePiles.firstOrNull { it.isMine }
        // The left top-bar text shows only the first opponent pile, and with none it reads
        // "Opponents : 0".
        val opponentPiles = snapshot.capturePiles.filterNot { it.isMine }

        // The status uses a non-blank message first, then a dropped-card notice, then the phase
        // default from statusText.
        return BoardUiState(
            snapshot = snapshot,
            topBarLeftText = opponentPiles.firstOrNull()?.let {
                "${it.seatLabel} : ${it.cardCount}"
            } ?: "Opponents : 0",
            topBarCenterText = "R${snapshot.roundNumber} · ${snapshot.deckSize}",
            topBarRightText = "${me?.name ?: "You"} : ${myCapturePile?.cardCount ?: 0}",
            seatAnchors = seatAnchors,
            bottomPlayer = me,
            myCapturePile = myCapturePile,
            opponentCapturePiles = opponentPiles,
            tableTitle = "TABLE (${snapshot.tableCards.size})",
            statusText = snapshot.message.takeIf { it.isNotBlank() }
                ?: snapshot.droppedCard?.let { "${me?.name ?: "Player"} placed ${it.rank}" }
                ?: statusText(snapshot),
            phaseActionLabel = phaseActionLabel(snapshot),
            moveTitle = selectedCard?.let { "Play ${it.rank}${shortSuit(it.suit)}" },
            selectedMove = selectedMove,
            selectedCard = selectedCard,
            canShowMoveBar = selectedCard != null && selectedMove != null
        )
    }

    /**
     * Flags are checked in a fixed order and the first true one wins; null means no action button.
     */
    private fun phaseActionLabel(snapshot: GameSnapshot): String? {
        return when {
            snapshot.canCutDeck -> if (snapshot.isCutter) "Cut deck" else "Waiting for cutter"
            snapshot.canStopShuffle -> if (snapshot.isDealer) "Stop shuffling" else "Waiting for dealer"
            snapshot.canStartDealing -> "Deal cards"
            snapshot.canStartGame -> "Start game"
            snapshot.canAcknowledgeTurn -> "Continue"
            snapshot.canArrangePile -> "Confirm pile order"
            snapshot.canConfirmArrangement -> "Continue"
            snapshot.canDealMore -> "Deal more"
            snapshot.canAdvanceRound -> "Next round"
            snapshot.canRematch -> "Rematch"
            else -> null
        }
    }

    /**
     * Phase strings must match exactly, and any other phase gets the generic waiting text.
     */
    private fun statusText(snapshot: GameSnapshot): String {
        return when (snapshot.phase) {
            "cutting" -> "The cutter is preparing to cut."
            "cutReveal" -> "The cut is complete."
            "shuffling" -> "The dealer is shuffling."
            "dealing" -> "Cards are being dealt."
            "turnTransition" -> "Turn finished"
            "playing" -> if (snapshot.isMyTurn) "Your turn" else "Waiting for the next move"
            "arrangingPile" -> "Arrange the table pile"
            "showArrangement" -> "Pile arrangement ready"
            "roundEnd" -> "Round complete"
            "gameOver" -> "Game complete"
            else -> "Waiting for game state"
        }
    }
    /**
     * Places each opponent relative to the local player, who takes the bottom of the board.
     */
    private fun buildSeatAnchors(snapshot: GameSnapshot): List<SeatAnchor> {
        val mySeat = snapshot.mySeat
        val count = snapshot.playerCount
        val playersBySeat = snapshot.players.associateBy { it.seat }
        val opponents = snapshot.players.filter { it.seat != mySeat }

        // Counts seats from mine back to theirs, wrapping around: with count 4 and mySeat 0, seat
        // 3 gives (0-3+4)%4 = 1 (Right) and seat 1 gives 3 (Left).
        fun relativeOffset(seat: Int): Int = (mySeat - seat + count) % count

        val anchors = opponents.mapNotNull { player ->
            val position = when (count) {
                2 -> SeatPosition.Top
                3 -> when (relativeOffset(player.seat)) {
                    1 -> SeatPosition.Right
                    2 -> SeatPosition.Top
                    else -> null
                }
                4 -> when (relativeOffset(player.seat)) {
                    1 -> SeatPosition.Right
                    2 -> SeatPosition.Top
                    3 -> SeatPosition.Left
                    else -> null
                }
                else -> null
            }
            // If seats repeat, associateBy keeps the last player for a seat.
            position?.let { pos ->
                SeatAnchor(
                    player = playersBySeat[player.seat] ?: player,
                    position = pos
                )
            }
        }

        // Orders anchors Top, Left, Right; Bottom is never assigned here but keeps the when
        // exhaustive.
        return anchors.sortedBy { anchor ->
            when (anchor.position) {
                SeatPosition.Top -> 0
                SeatPosition.Left -> 1
                SeatPosition.Right -> 2
                SeatPosition.Bottom -> 3
            }
        }
    }
}
