/*
 * Holds one lobby player for kotlinx.serialization; an input without isHost decodes with isHost
 * set to false.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MobileLobbyPlayerDto(
    val id: String,
    val name: String,
    val seatLabel: String,
    val isHost: Boolean = false,
)
