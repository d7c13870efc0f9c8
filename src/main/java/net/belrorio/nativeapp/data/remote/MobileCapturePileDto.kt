/*
 * Serializable snapshot of one capture pile; cardCount uses FlexibleIntSerializer, and topRank
 * defaults to null when absent.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MobileCapturePileDto(
    val key: String,
    val seatLabel: String,
    @Serializable(with = FlexibleIntSerializer::class)
    val cardCount: Int,
    val topRank: String? = null,
    val isMine: Boolean,
)
