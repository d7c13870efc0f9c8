/*
 * Holds one decoded game state for kotlinx.serialization: identity, status and phase strings, seat
 * and count numbers, a block of can* and is* flags, and nested card, player, capture pile and move
 * lists.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from the payload and then become null or an empty list.
 * Every other property, including all the Boolean flags, is required, so a payload missing one
 * fails to decode. All five Int properties are read through FlexibleIntSerializer.
 */
@Serializable
data class MobileGameViewDto(
    val id: String,
    val code: String,
    val status: String,
    val phase: String,
    val message: String,
    @Serializable(with = FlexibleIntSerializer::class)
    val playerCount: Int,
    @Serializable(with = FlexibleIntSerializer::class)
    val mySeat: Int,
    @Serializable(with = FlexibleIntSerializer::class)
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
    val teamAName: String? = null,
    val teamBName: String? = null,
    @Serializable(with = FlexibleIntSerializer::class)
    val roundNumber: Int,
    @Serializable(with = FlexibleIntSerializer::class)
    val deckSize: Int,
    val roundEndAt: String? = null,
    val revealCard: MobileCardDto? = null,
    val droppedCard: MobileCardDto? = null,
    val players: List<MobileGamePlayerDto> = emptyList(),
    val tableCards: List<MobileCardDto> = emptyList(),
    val myHand: List<MobileCardDto> = emptyList(),
    val capturePiles: List<MobileCapturePileDto> = emptyList(),
    val legalMoves: List<MobileCardMoveOptionsDto> = emptyList(),
)
