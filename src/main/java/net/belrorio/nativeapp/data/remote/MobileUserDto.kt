package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

/**
 * The signed-in user's profile; rating goes through FlexibleIntSerializer.
 */
@Serializable
data class MobileUserDto(
    val id: String,
    val displayName: String,
    val email: String,
    @Serializable(with = FlexibleIntSerializer::class) val rating: Int,
    val readyToPlay: Boolean,
)
