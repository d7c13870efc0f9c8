/*
 * Draws the game table for one room from a GameSnapshot, showing a loading card until a snapshot
 * exists. GameScreen keeps two pieces of local state keyed to the snapshot, the selected hand card
 * and the local table-pile order. It passes them with the snapshot through BoardUiMapper into
 * BoardScaffold, and turns board callbacks into calls on the caller's lambdas, each given the room
 * id. Capture, stack and rob plays also start a sound, a splash and a flying-card overlay before
 * the play is handed on. Private helpers build the header, the round summary and readable phase
 * labels.
 */
package net.belrorio.nativeapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import net.belrorio.nativeapp.data.GameSnapshot
import net.belrorio.nativeapp.ui.game.ActionFxType
import net.belrorio.nativeapp.ui.game.BoardScaffold
import net.belrorio.nativeapp.ui.game.BoardUiMapper
import net.belrorio.nativeapp.ui.game.FlyingCardFx
import net.belrorio.nativeapp.ui.game.ActionSplashOverlay
import net.belrorio.nativeapp.ui.game.FlyingCardOverlay
import net.belrorio.nativeapp.ui.game.rememberGameSoundEffects

/**
 * Gradient stops for the felt background; the two internal colours can be used by other files in
 * the same module.
 */
private val FeltBase = Color(0xFF0D341F)
private val FeltMid = Color(0xFF14502F)
internal val FeltIvory = Color(0xFFF5EEDB)
internal val Gold = Color(0xFFE0BC63)

@Composable
fun GameScreen(
  snapshot: GameSnapshot?,
  loading: Boolean,
  boardEnabled: Boolean,
  onBackToLobby: () -> Unit,
  onRefresh: () -> Unit,
  onPlayCard: (cardId: String, action: String, targetId: String?) -> Unit,
  onStartGame: (roomId: String) -> Unit,
  onStopShuffle: (roomId: String) -> Unit,
  onCutDeck: (roomId: String) -> Unit,
  onStartDealing: (roomId: String) -> Unit,
  onAcknowledgeTurn: (roomId: String) -> Unit,
  onArrangePile: (roomId: String, order: List<String>) -> Unit,
  onConfirmArrangement: (roomId: String) -> Unit,
  onDealMore: (roomId: String) -> Unit,
  onNextRound: (roomId: String) -> Unit,
  onRematch: (roomId: String) -> Unit
) {
  // Keyed on room id and hand, so a new room or a changed hand drops the selection and a card that
  // has left the hand cannot stay selected.
  var selectedCardId by remember(snapshot?.id, snapshot?.myHand) { mutableStateOf<String?>(null) }
  // Starts from the server's table order and resets whenever the room, table cards or phase
  // change, discarding any local rearranging.
  var arrangementOrder by remember(
    snapshot?.id,
    snapshot?.tableCards,
    snapshot?.phase
  ) { mutableStateOf(snapshot?.tableCards?.map { it.id } ?: emptyList()) }

  // Also runs when canPlay changes, which the remember keys above do not watch, so the selection
  // is cleared when play stops being allowed and the pile order goes back to the server's order.
  LaunchedEffect(snapshot?.canPlay, snapshot?.tableCards, snapshot?.phase) {
    if (snapshot == null) {
      selectedCardId = null
      arrangementOrder = emptyList()
      return@LaunchedEffect
    }
    if (!snapshot.canPlay) {
      selectedCardId = null
    }
    arrangementOrder = snapshot.tableCards.map { it.id }
  }

  // Null when no card is selected or the selected id has no legal-move entry; the mapper receives
  // both lookups as they are.
  val selectedOptions = snapshot?.legalMoves?.firstOrNull { it.cardId == selectedCardId }
  val selectedCard = snapshot?.myHand?.firstOrNull { it.id == selectedCardId }
  val scope = rememberCoroutineScope()
  val playSound = rememberGameSoundEffects()
  // Kept as state holders rather than only as delegated vars so the holders themselves can be
  // passed into the coroutine below; the vars on the next lines read and write the same state.
  val actionFxState = remember { mutableStateOf<ActionFxType?>(null) }
  val flyingCardState = remember { mutableStateOf<FlyingCardFx?>(null) }
  var actionFx by actionFxState
  var flyingCard by flyingCardState

  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(
        Brush.verticalGradient(
          colors = listOf(Color(0xFF07140B), FeltBase, FeltMid, Color(0xFF0A1E12))
        )
      )
  ) {
    HeaderBar(
      snapshot = snapshot,
      loading = loading,
      onBackToLobby = onBackToLobby,
      onRefresh = onRefresh
    )

    if (snapshot == null) {
      LoadingBoard()
    } else {
      val boardState = BoardUiMapper.fromSnapshot(
        snapshot = snapshot,
        selectedCard = selectedCard,
        selectedMove = selectedOptions
      )
      // Weight gives the board all height left under the header; the overlays added after the
      // scrolling column are drawn above it.
      Box(
        modifier = Modifier
          .weight(1f)
          .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
      ) {
        Column(
          modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
          verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
          BoardScaffold(
            state = boardState,
            enabled = boardEnabled,
            arrangementOrder = arrangementOrder,
            onArrangeCards = { tappedCardId ->
              arrangementOrder = arrangementOrder.rotateArrangement(tappedCardId)
            },
            onPrimaryAction = {
              when {
                // Only the first true flag in this order runs, so with both canCutDeck and
                // canDealMore set only the cut is sent; if no flag is set the tap does nothing.
                snapshot.canCutDeck -> onCutDeck(snapshot.id)
                snapshot.canStopShuffle -> onStopShuffle(snapshot.id)
                snapshot.canStartDealing -> onStartDealing(snapshot.id)
                snapshot.canStartGame -> onStartGame(snapshot.id)
                snapshot.canAcknowledgeTurn -> onAcknowledgeTurn(snapshot.id)
                // Sends the locally rotated order, not the server's table order.
                snapshot.canArrangePile -> onArrangePile(snapshot.id, arrangementOrder)
                snapshot.canConfirmArrangement -> onConfirmArrangement(snapshot.id)
                snapshot.canDealMore -> onDealMore(snapshot.id)
                snapshot.canAdvanceRound -> onNextRound(snapshot.id)
                snapshot.canRematch -> onRematch(snapshot.id)
              }
            },
            onPlayCard = { cardId, action, targetId ->
              val type = when (action) {
                "capture" -> ActionFxType.Capture
                "stack" -> ActionFxType.Stack
                "rob" -> ActionFxType.Rob
                else -> null
              }
              val card = snapshot.myHand.firstOrNull { it.id == cardId }
              if (card != null && type != null) {
                // Effects run only for capture, stack or rob on a card found in the hand; any
                // other action, or an unknown card id, goes straight to onPlayCard below with no
                // sound or overlay.
                playSound(type)
                actionFx = type
                flyingCard = FlyingCardFx(System.currentTimeMillis(), card, type)
                // Sound and overlay state are set before the play is handed off, so the effect
                // starts at once rather than after the server replies; both clear after the play.
                scope.launch {
                  playCardWithSplash(onPlayCard, cardId, action, targetId, actionFxState, flyingCardState)
                }
              } else {
                onPlayCard(cardId, action, targetId)
              }
            },
            onSelectCard = { cardId ->
              if (snapshot.canPlay) {
                // Tapping the selected card again clears the selection; taps are ignored while
                // canPlay is false.
                selectedCardId = if (selectedCardId == cardId) null else cardId
              }
            }
          )
          PhaseSummaryCard(snapshot)
        }
        FlyingCardOverlay(state = flyingCard, modifier = Modifier.matchParentSize())
        // Null when no player sits at mySeat; the splash only follows this device's own plays, so
        // it names the local player.
        val actorName = snapshot.players.firstOrNull { it.seat == snapshot.mySeat }?.name
        ActionSplashOverlay(type = actionFx, actorName = actorName)
      }
    }
  }
}

@Composable
private fun HeaderBar(
  snapshot: GameSnapshot?,
  loading: Boolean,
  onBackToLobby: () -> Unit,
  onRefresh: () -> Unit
) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .padding(12.dp),
    horizontalArrangement = Arrangement.spacedBy(10.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    OutlinedButton(onClick = onBackToLobby) { Text("Back") }
    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
      // The trim drops the trailing space when the room code is null or empty, so the title
      // becomes just the game name.
      Text(
        "Belrorio ${snapshot?.code.orEmpty()}".trim(),
        color = FeltIvory,
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold
      )
      // For round 2 in phase "playing" this reads "Round 2 · Playing".
      Text(
        text = if (snapshot == null) "Loading table" else "Round ${snapshot.roundNumber} · ${prettyPhase(snapshot.phase)}",
        color = Gold,
        style = MaterialTheme.typography.bodySmall
      )
    }
    // Shows "..." while loading but stays clickable, so a refresh can be sent while one is already
    // running.
    OutlinedButton(onClick = onRefresh) { Text(if (loading) "..." else "Refresh") }
  }
}

@Composable
private fun LoadingBoard() {
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(20.dp),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Card(colors = CardDefaults.cardColors(containerColor = Color(0x99122418))) {
      Column(
        modifier = Modifier.padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
      ) {
        CircularProgressIndicator(color = FeltIvory)
        Text("Preparing the felt table", color = FeltIvory)
      }
    }
  }
}

@Composable
private fun PhaseSummaryCard(snapshot: GameSnapshot) {
  Card(
    colors = CardDefaults.cardColors(containerColor = Color(0x99122418))
  ) {
    Column(
      modifier = Modifier.padding(14.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
      Text("Round info", color = Gold, fontWeight = FontWeight.Bold)
      // A blank server message falls back to the built-in text for the phase.
      Text(
        text = snapshot.message.ifBlank { defaultPhaseText(snapshot.phase) },
        color = FeltIvory
      )
      // The hint appears only while the pile can be arranged.
      if (snapshot.canArrangePile) {
        Text(
          text = "Arrange the table pile so the dropped card stays on top after confirmation.",
          color = Color(0xFFB8CAB9),
          style = MaterialTheme.typography.bodySmall
        )
      }
    }
  }
}

/**
 * Moves the tapped id to the end and keeps the others in order: [a, b, c] with a tapped gives [b,
 * c, a]. An id not in the list returns the same list unchanged.
 */
private fun List<String>.rotateArrangement(selectedId: String): List<String> {
  val index = indexOf(selectedId)
  if (index < 0) return this
  val mutable = toMutableList()
  val selected = mutable.removeAt(index)
  mutable.add(selected)
  return mutable.toList()
}

/**
 * Multi-word phase names get spaced labels; any other phase only has its first letter capitalised,
 * so "dealing" becomes "Dealing" and an empty phase stays empty.
 */
private fun prettyPhase(phase: String): String = when (phase) {
  "showArrangement" -> "Show arrangement"
  "gameOver" -> "Game over"
  "arrangingPile" -> "Arranging pile"
  "turnTransition" -> "Turn transition"
  "roundEnd" -> "Round end"
  "cutReveal" -> "Cut reveal"
  else -> phase.replaceFirstChar { it.uppercase() }
}

/**
 * Used only when the server message is blank; an unknown phase gets the general waiting text.
 */
private fun defaultPhaseText(phase: String): String = when (phase) {
  "shuffling" -> "The dealer is shuffling."
  "cutting" -> "The cutter will split the deck."
  "cutReveal" -> "The cut is complete and the reveal is visible."
  "dealing" -> "Cards are being dealt."
  "showArrangement" -> "The arranged pile is visible to everyone."
  "playing" -> "Play continues around the table."
  "roundEnd" -> "This round is complete."
  "gameOver" -> "The game is complete."
  "turnTransition" -> "Waiting for the turn handoff."
  "arrangingPile" -> "Arrange the pile order."
  else -> "Waiting for the next game state."
}
