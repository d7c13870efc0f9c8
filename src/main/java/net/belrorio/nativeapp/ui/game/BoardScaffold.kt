/*
 * Renders the game board from a prebuilt BoardUiState and reports taps through the callbacks
 * instead of changing any state itself. Most text arrives precomputed in the state; this code
 * mainly picks which cards to show, in what order, and which buttons to enable. The enabled flag
 * gates arranging, the phase action and every move button, while hand selection stays tappable.
 * Private helpers draw a scrollable row of card faces and one chip per capture pile; CardFace is
 * also used by FlyingCardOverlay.
 */
package net.belrorio.nativeapp.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.belrorio.nativeapp.data.CapturePileSnapshot
import net.belrorio.nativeapp.data.GameCard
import net.belrorio.nativeapp.ui.screens.FeltIvory
import net.belrorio.nativeapp.ui.screens.Gold

/**
 * Draws one BoardUiState: top bar, opponents' seats, table, hand, capture piles, status, the
 * phase action and, with a card selected, the move bar. Table taps reorder the pile only while it
 * is being arranged; hand taps select.
 */
@Composable
fun BoardScaffold(
    state: BoardUiState,
    enabled: Boolean,
    arrangementOrder: List<String>,
    onArrangeCards: (String) -> Unit,
    onPrimaryAction: () -> Unit,
    onPlayCard: (cardId: String, action: String, targetId: String?) -> Unit,
    onSelectCard: (String) -> Unit
) {
    val snapshot = state.snapshot
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(state.topBarLeftText, color = FeltIvory)
            Text(state.topBarCenterText, color = Gold, fontWeight = FontWeight.Bold)
            Text(state.topBarRightText, color = FeltIvory)
        }

        // Seats sit in a fixed 96dp box, each card aligned to one edge, so two anchors with the
        // same position are drawn on top of each other.
        Box(modifier = Modifier.fillMaxWidth().height(96.dp)) {
            state.seatAnchors.forEach { anchor ->
                val alignment = when (anchor.position) {
                    SeatPosition.Top -> Alignment.TopCenter
                    SeatPosition.Left -> Alignment.BottomStart
                    SeatPosition.Right -> Alignment.BottomEnd
                    SeatPosition.Bottom -> Alignment.BottomCenter
                }
                // The player whose turn it is gets a different container colour from the others.
                Card(
                    modifier = Modifier.align(alignment),
                    colors = CardDefaults.cardColors(
                        containerColor = if (anchor.player.isCurrentTurn) Color(0xCC6B5420) else Color(0x99122418)
                    )
                ) {
                    Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                        Text(anchor.player.name, color = FeltIvory, fontWeight = FontWeight.SemiBold)
                        Text("${anchor.player.seatLabel} · ${anchor.player.handSize} cards", color = Gold)
                    }
                }
            }
        }

        Text(state.tableTitle, color = Gold, fontWeight = FontWeight.Bold)
        // While the pile is arranged the table shows the local order; a tap moves a card to the end.
        val tableCards = if (snapshot.canArrangePile) {
            // Order comes from arrangementOrder: ids with no matching table card are dropped, and
            // table cards missing from that list are not shown. With order [b, a, x] and table [a,
            // b], the row shows b then a.
            arrangementOrder.mapNotNull { id -> snapshot.tableCards.firstOrNull { it.id == id } }
        } else {
            snapshot.tableCards
        }
        // Table cards are never drawn as selected, and taps do nothing unless the pile is being
        // arranged and the board is enabled.
        CardRow(tableCards, selectedId = null) { cardId ->
            if (snapshot.canArrangePile && enabled) onArrangeCards(cardId)
        }

        // The heading adds the seat label once the bottom player is known.
        Text(
            state.bottomPlayer?.let { "Your hand · ${it.seatLabel}" } ?: "Your hand",
            color = Gold,
            fontWeight = FontWeight.Bold
        )
        // Hand taps go straight to onSelectCard without checking enabled, so a card can be
        // selected while moves are blocked.
        CardRow(snapshot.myHand, selectedId = state.selectedCard?.id, onTap = onSelectCard)

        // The user's own pile, when present, comes first, then the opponents' piles, all in one
        // scrolling row.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            (listOfNotNull(state.myCapturePile) + state.opponentCapturePiles).forEach { pile ->
                CapturePileChip(pile)
            }
        }

        // Status text and the phase button are each optional and draw nothing when their value is
        // null.
        state.statusText?.let { Text(it, color = FeltIvory, style = MaterialTheme.typography.titleMedium) }

        state.phaseActionLabel?.let { label ->
            Button(onClick = onPrimaryAction, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
                Text(label)
            }
        }

        val card = state.selectedCard
        val move = state.selectedMove
        // The move bar needs the flag plus both a selected card and a move; if either is null
        // nothing is drawn, whatever canShowMoveBar says.
        if (state.canShowMoveBar && card != null && move != null) {
            Card(colors = CardDefaults.cardColors(containerColor = Color(0xCC122418))) {
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(state.moveTitle.orEmpty(), color = Gold, fontWeight = FontWeight.Bold)
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each allowed action calls onPlayCard with a null target, while each rob
                        // target below sends the fixed action "rob" with that target's key.
                        move.allowedActions.forEach { action ->
                            Button(onClick = { onPlayCard(card.id, action, null) }, enabled = enabled) {
                                CapitalizedActionLabel(action)
                            }
                        }
                        move.robTargets.forEach { target ->
                            OutlinedButton(onClick = { onPlayCard(card.id, "rob", target.key) }, enabled = enabled) {
                                RobTargetLabel(target)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws each card clickable and marks the one whose id equals selectedId; a null selectedId marks
 * none.
 */
@Composable
private fun CardRow(cards: List<GameCard>, selectedId: String?, onTap: (String) -> Unit) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        cards.forEach { card ->
            CardFace(card, selected = card.id == selectedId, modifier = Modifier.clickable { onTap(card.id) })
        }
    }
}

@Composable
private fun CapturePileChip(pile: CapturePileSnapshot) {
    // The user's pile gets its own container colour; the text is seat label and count, plus the
    // top rank when known, so seat "B" with 7 cards and top rank K reads "B: 7 · top K".
    Card(colors = CardDefaults.cardColors(containerColor = if (pile.isMine) Color(0x993A5A2A) else Color(0x99122418))) {
        Text(
            "${pile.seatLabel}: ${pile.cardCount}" + (pile.topRank?.let { " · top $it" } ?: ""),
            color = FeltIvory,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
        )
    }
}

/**
 * A card drawn as a plain ivory shape with its rank and suit letter; red suits in red.
 */
@Composable
internal fun CardFace(card: GameCard, selected: Boolean = false, modifier: Modifier = Modifier) {
    // The caller's modifier comes first in the chain, so a clickable or offset it adds wraps the
    // fixed 48 by 68dp card.
    val shape = RoundedCornerShape(8.dp)
    // A selected card gets a 3dp gold border in place of the 1dp grey one.
    Box(
        modifier = modifier
            .size(width = 48.dp, height = 68.dp)
            .background(FeltIvory, shape)
            .border(if (selected) 3.dp else 1.dp, if (selected) Gold else Color(0xFF5A5A5A), shape),
        contentAlignment = Alignment.Center
    ) {
        // Red is used just for the exact strings "hearts" and "diamonds"; any other suit value,
        // unknown ones included, is drawn dark.
        Text(
            "${card.rank}${shortSuit(card.suit)}",
            color = if (card.suit == "hearts" || card.suit == "diamonds") Color(0xFFB3261E) else Color(0xFF1A1A12),
            fontWeight = FontWeight.Bold
        )
    }
}
