/*
 * Lays out the inbox as one scrolling column: a profile line, three action buttons, then invite
 * cards and note cards. It holds no state of its own; every value comes from the parameters and
 * every button calls one of the callbacks, so the caller owns refreshing, accepting and declining.
 * Only the invite buttons react to actionInFlight, while Open lobby, Refresh and Dismiss stay
 * enabled during loading. Empty lists are replaced by a placeholder line instead of leaving their
 * section blank.
 */
package net.belrorio.nativeapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.belrorio.nativeapp.data.InboxInvite
import net.belrorio.nativeapp.data.InboxNote
import net.belrorio.nativeapp.data.NativeUser

/**
 * Inbox view: the signed-in user, pending game invites with Accept and Decline, and notes.
 *
 * @param user           current user, or null while loading
 * @param invites        pending invites to a game
 * @param notes          inbox notes, newest as given
 * @param loading        a refresh is in progress
 * @param actionInFlight an invite action is in progress; disables Accept and Decline
 * @param onOpenLobby    navigate to the Lobby tab
 * @param onAccept       accept an invite by id
 * @param onDecline      decline an invite by id
 * @param onRefresh      manual re-fetch
 * @param onDismiss      dismiss the message shown
 */
@Composable
fun InboxScreen(
    user: NativeUser?,
    invites: List<InboxInvite>,
    notes: List<InboxNote>,
    loading: Boolean,
    actionInFlight: Boolean,
    onOpenLobby: () -> Unit,
    onAccept: (String) -> Unit,
    onDecline: (String) -> Unit,
    onRefresh: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Scroll is applied before padding, so the padding sits inside the scrolled content and moves
    // with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = "Inbox",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        // With a null user this line shows a loading placeholder, and the readiness line below is
        // skipped altogether.
        Text(
            text = user?.let { "${it.displayName} · ${it.email} · Rating ${it.rating}" } ?: "Loading profile...",
            color = Color(0xFFD7D2C4),
        )
        if (user != null) {
            Text(
                if (user.readyToPlay) "Ready to play" else "Not ready to play",
                color = Color(0xFF8EC07C),
            )
        }
        // Refresh stays clickable while loading and only its label changes, so each tap reaches
        // onRefresh even when a refresh is already running.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Button(onClick = onOpenLobby) { Text("Open lobby") }
            OutlinedButton(onClick = onRefresh) {
                Text(if (loading) "Refreshing..." else "Refresh")
            }
            // Dismiss calls onDismiss whether or not any message is currently shown.
            TextButton(onClick = onDismiss) { Text("Dismiss") }
        }

        Text("Invites", color = Color(0xFFF0C15A), style = MaterialTheme.typography.titleLarge)
        // The placeholder stands in for the cards; forEach then draws nothing for an empty list.
        if (invites.isEmpty()) {
            Text("No pending invites.", color = Color(0xFFD7D2C4))
        }
        // Each card's buttons pass that invite's own id, but all invites share one actionInFlight
        // flag, so a single pending action disables Accept and Decline on every card.
        invites.forEach { invite ->
            Card(
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0x261A3220)),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(invite.senderName, fontWeight = FontWeight.SemiBold)
                    Text(invite.message, color = Color(0xFFD7D2C4))
                    // The expiry label is shown as given; the online flag changes both the word
                    // and its colour.
                    Text(
                        "${invite.expiresInLabel} · ${if (invite.online) "Online" else "Offline"}",
                        color = Color(if (invite.online) 0xFF8EC07C else 0xFF9BA69B),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Button(
                            onClick = { onAccept(invite.id) },
                            enabled = !actionInFlight,
                        ) { Text("Accept") }
                        OutlinedButton(
                            onClick = { onDecline(invite.id) },
                            enabled = !actionInFlight,
                        ) { Text("Decline") }
                    }
                }
            }
        }

        Text("Notes", color = Color(0xFFF0C15A), style = MaterialTheme.typography.titleLarge)
        // The notes section mirrors the invites: a placeholder for an empty list, otherwise one
        // card per note.
        if (notes.isEmpty()) {
            Text("No notes yet.", color = Color(0xFFD7D2C4))
        }
        // Notes are drawn in the order received, with no sorting or filtering here.
        notes.forEach { note ->
            Card(
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0x221A3220)),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // Unread notes are shown in bold.
                        Text(
                            note.subject,
                            fontWeight = if (note.isRead) FontWeight.Normal else FontWeight.Bold,
                        )
                        // The time label arrives already formatted, so this screen does no date
                        // arithmetic.
                        Text(note.relativeTimeLabel, color = Color(0xFF9BA69B))
                    }
                    // The sender name gets a fixed "From" prefix, followed by the body text
                    // unchanged.
                    Text("From ${note.senderName}", color = Color(0xFF8EC07C))
                    Text(note.body, color = Color(0xFFD7D2C4))
                }
            }
        }
    }
}
