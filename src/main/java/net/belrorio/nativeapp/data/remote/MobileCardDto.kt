/*
 * Serializable card whose id, rank and suit are all required strings.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MobileCardDto(
    val id: String,
    val rank: String,
    val suit: String,
)
