/*
 * Links a game player to the table side where they sit.
 */
package net.belrorio.nativeapp.ui.game

import net.belrorio.nativeapp.data.GamePlayer

data class SeatAnchor(val player: GamePlayer, val position: SeatPosition)
