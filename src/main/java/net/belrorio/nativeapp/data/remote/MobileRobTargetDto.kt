/*
 * Carries a key, a seat label and a card count; cardCount is decoded and encoded through
 * FlexibleIntSerializer, not the default Int serializer.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MobileRobTargetDto(
    val key: String,
    val seatLabel: String,
    @Serializable(with = FlexibleIntSerializer::class)
    val cardCount: Int,
)
