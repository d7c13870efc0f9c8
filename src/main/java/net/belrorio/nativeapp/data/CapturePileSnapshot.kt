/*
 * Holds one capture pile's key, seat label, card count, top rank, which may be null, and an isMine
 * flag.
 */
package net.belrorio.nativeapp.data

data class CapturePileSnapshot(
    val key: String,
    val seatLabel: String,
    val cardCount: Int,
    val topRank: String?,
    val isMine: Boolean,
)
