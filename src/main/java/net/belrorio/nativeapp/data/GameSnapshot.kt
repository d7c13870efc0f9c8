/*
 * Holds one read-only view of a card game's state for the local player: identity and phase text,
 * seat and turn numbers, flags saying which actions are currently allowed, and the players, cards,
 * capture piles and legal moves. As a data class, snapshots with equal fields compare equal.
 */
package net.belrorio.nativeapp.data

/**
 * Every property is a val, so a changed state is a new instance, for example copy(isMyTurn =
 * false). Team names, round end time, reveal card and dropped card may be null. The lists are
 * never null but may be empty.
 */
data class GameSnapshot(
    val id: String,
    val code: String,
    val status: String,
    val phase: String,
    val message: String,
    val playerCount: Int,
    val mySeat: Int,
    val currentTurnSeat: Int,
    val isMyTurn: Boolean,
    val isDealer: Boolean,
    val isCutter: Boolean,
    val canPlay: Boolean,
    val canStartGame: Boolean,
    val canStopShuffle: Boolean,
    val canCutDeck: Boolean,
    val canStartDealing: Boolean,
    val canAcknowledgeTurn: Boolean,
    val canArrangePile: Boolean,
    val canConfirmArrangement: Boolean,
    val canDealMore: Boolean,
    val canAdvanceRound: Boolean,
    val canRematch: Boolean,
    val tableIsSpread: Boolean,
    val teamAName: String?,
    val teamBName: String?,
    val roundNumber: Int,
    val deckSize: Int,
    val roundEndAt: String?,
    val revealCard: GameCard?,
    val droppedCard: GameCard?,
    val players: List<GamePlayer>,
    val tableCards: List<GameCard>,
    val myHand: List<GameCard>,
    val capturePiles: List<CapturePileSnapshot>,
    val legalMoves: List<CardMoveOptions>,
)
