/*
 * Holds the display-ready board built by BoardUiMapper.fromSnapshot, with its texts, seat layout
 * and pile views kept next to the raw snapshot.
 */
package net.belrorio.nativeapp.ui.game

import net.belrorio.nativeapp.data.CapturePileSnapshot
import net.belrorio.nativeapp.data.CardMoveOptions
import net.belrorio.nativeapp.data.GameCard
import net.belrorio.nativeapp.data.GamePlayer
import net.belrorio.nativeapp.data.GameSnapshot

/**
 * The mapper sets canShowMoveBar only when both selectedCard and selectedMove are non-null.
 */
data class BoardUiState(
    val snapshot: GameSnapshot,
    val topBarLeftText: String,
    val topBarCenterText: String,
    val topBarRightText: String,
    val seatAnchors: List<SeatAnchor>,
    val bottomPlayer: GamePlayer?,
    val myCapturePile: CapturePileSnapshot?,
    val opponentCapturePiles: List<CapturePileSnapshot>,
    val tableTitle: String,
    val statusText: String?,
    val phaseActionLabel: String?,
    val moveTitle: String?,
    val selectedMove: CardMoveOptions?,
    val selectedCard: GameCard?,
    val canShowMoveBar: Boolean
)
