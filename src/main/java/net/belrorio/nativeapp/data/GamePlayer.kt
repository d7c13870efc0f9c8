/*
 * Immutable player record with seat, host and turn flags; the hand is stored only as a count.
 */
package net.belrorio.nativeapp.data

data class GamePlayer(
    val id: String,
    val name: String,
    val seat: Int,
    val seatLabel: String,
    val isHost: Boolean,
    val isCurrentTurn: Boolean,
    val handSize: Int
)
