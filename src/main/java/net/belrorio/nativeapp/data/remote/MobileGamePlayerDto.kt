/*
 * Holds one game player's serialized state; seat and hand size are decoded through
 * FlexibleIntSerializer rather than the default Int serializer.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MobileGamePlayerDto(
    val id: String,
    val name: String,
    @Serializable(with = FlexibleIntSerializer::class) val seat: Int,
    val seatLabel: String,
    val isHost: Boolean,
    val isCurrentTurn: Boolean,
    @Serializable(with = FlexibleIntSerializer::class) val handSize: Int,
)
