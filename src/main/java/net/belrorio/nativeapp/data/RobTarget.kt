/*
 * Immutable entry pairing a key with a seat label and a card count.
 */
package net.belrorio.nativeapp.data

data class RobTarget(
    val key: String,
    val seatLabel: String,
    val cardCount: Int,
)
