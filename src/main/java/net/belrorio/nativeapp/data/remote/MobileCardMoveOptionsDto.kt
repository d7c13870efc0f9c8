/*
 * Carries one card's decoded move options; absent action or rob-target lists default to empty
 * lists.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MobileCardMoveOptionsDto(
    val cardId: String,
    val allowedActions: List<String> = emptyList(),
    val robTargets: List<MobileRobTargetDto> = emptyList(),
)
