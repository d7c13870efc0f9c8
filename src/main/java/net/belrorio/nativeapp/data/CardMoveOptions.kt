/*
 * Pairs a card id with its allowed action strings and the rob targets available for it.
 */
package net.belrorio.nativeapp.data

data class CardMoveOptions(
    val cardId: String,
    val allowedActions: List<String>,
    val robTargets: List<RobTarget>,
)
