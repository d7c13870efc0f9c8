/*
 * Feeds hand-built GameSnapshots straight into BoardUiMapper.fromSnapshot and checks three
 * outputs: the seat position of each opponent, the phase action label and the status text. Each
 * case starts from the same snapshot and changes only the fields under test with copy, so a
 * failing expectation points at those fields.
 */
package net.belrorio.nativeapp

import net.belrorio.nativeapp.data.GameCard
import net.belrorio.nativeapp.data.GamePlayer
import net.belrorio.nativeapp.data.GameSnapshot
import net.belrorio.nativeapp.ui.game.BoardUiMapper
import net.belrorio.nativeapp.ui.game.SeatPosition
import org.junit.Assert.assertEquals
import org.junit.Test

/** The board's rules: where opponents sit, which phase action shows, and the status fallbacks. */
class BoardUiMapperTest {
    /**
     * Players get ids p0, p1… and names P0, P1… by index, and only P0 has its two boolean flags
     * set; only the player count and this user's seat vary between calls.
     */
    private fun snapshot(playerCount: Int, mySeat: Int = 0) = GameSnapshot(
        "g", "CODE", "playing", "playing", "", playerCount, mySeat, 0, true, false, false, true,
        false, false, false, false, false, false, false, false, false, false, true, null, null, 1, 10,
        null, null, null,
        players = (0 until playerCount).map { GamePlayer("p$it", "P$it", it, "Seat ${it + 1}", it == 0, it == 0, 3) },
        tableCards = emptyList(), myHand = emptyList(), capturePiles = emptyList(), legalMoves = emptyList(),
    )

    private fun anchors(snapshot: GameSnapshot) =
        BoardUiMapper.fromSnapshot(snapshot, null, null).seatAnchors.map { it.player.name to it.position }

    @Test
    fun seatsOpponentsAroundTheTable() {
        // Worked cases: with two players the one opponent sits Top. With three, P1 is Top and P2
        // Right. With four and this user at seat 0, the player across (P2) is Top, P1 Left and P3
        // Right.
        assertEquals(listOf("P1" to SeatPosition.Top), anchors(snapshot(2)))
        assertEquals(listOf("P1" to SeatPosition.Top, "P2" to SeatPosition.Right), anchors(snapshot(3)))
        assertEquals(
            listOf("P2" to SeatPosition.Top, "P1" to SeatPosition.Left, "P3" to SeatPosition.Right),
            anchors(snapshot(4)),
        )
        // At seat 2 the same layout turns by two seats: P0 is across, P3 to the left and P1 to the
        // right, still listed in Top, Left, Right order.
        assertEquals(
            listOf("P0" to SeatPosition.Top, "P3" to SeatPosition.Left, "P1" to SeatPosition.Right),
            anchors(snapshot(4, mySeat = 2)),
        )
    }

    @Test
    fun showsTheEarliestPhaseActionAndItsWaitingForms() {
        fun label(snapshot: GameSnapshot) = BoardUiMapper.fromSnapshot(snapshot, null, null).phaseActionLabel
        val base = snapshot(2)
        assertEquals(null, label(base))
        // Cutting comes before rematch, so the cut wins; without isCutter the label is its waiting
        // form.
        assertEquals("Waiting for cutter", label(base.copy(canCutDeck = true, canRematch = true)))
        assertEquals("Cut deck", label(base.copy(canCutDeck = true, isCutter = true)))
        assertEquals("Waiting for dealer", label(base.copy(canStopShuffle = true, canStartDealing = true)))
        assertEquals("Confirm pile order", label(base.copy(canArrangePile = true, canConfirmArrangement = true)))
        assertEquals("Rematch", label(base.copy(canRematch = true)))
    }

    @Test
    fun statusFallsBackFromMessageToDroppedCardToPhase() {
        fun status(snapshot: GameSnapshot) = BoardUiMapper.fromSnapshot(snapshot, null, null).statusText
        val base = snapshot(2)
        assertEquals("Your turn", status(base))
        assertEquals("Waiting for the next move", status(base.copy(isMyTurn = false)))
        assertEquals("P0 placed 7", status(base.copy(droppedCard = GameCard("c", "7", "hearts"))))
        assertEquals("Deal now", status(base.copy(message = "Deal now", droppedCard = GameCard("c", "7", "hearts"))))
        assertEquals("Waiting for game state", status(base.copy(phase = "unknown")))
    }
}
