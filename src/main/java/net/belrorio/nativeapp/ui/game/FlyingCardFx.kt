/*
 * Ties one card to its action effect type under a numeric id.
 */
package net.belrorio.nativeapp.ui.game

import net.belrorio.nativeapp.data.GameCard

data class FlyingCardFx(val id: Long, val card: GameCard, val type: ActionFxType)
