/*
 * Renders the lobby for one match from a LobbySnapshot and an optional user, holding no state of
 * its own beyond the page's scroll position. LobbyScreen lays out a header and a Back/Refresh row,
 * and returns right after a placeholder card when there is no snapshot. Otherwise it shows a
 * status card, a resume button or waiting-room controls chosen by the status string, then players,
 * invitations and invitable friends. Every user action leaves the screen through a callback that
 * carries the game id, invitation id or friend id taken from the snapshot. Any change to the lobby
 * is expected to come back as a new snapshot.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import net.belrorio.nativeapp.data.LobbyFriend
import net.belrorio.nativeapp.data.LobbyInvitation
import net.belrorio.nativeapp.data.LobbyPlayer
import net.belrorio.nativeapp.data.LobbySnapshot
import net.belrorio.nativeapp.data.NativeUser

// ---------------------------------------------------------------------------
// Lobby screen
// ---------------------------------------------------------------------------

/**
 * Waiting room / lobby view: header, status card, waiting-room actions,
 * players, invitations and friends that can be invited.
 *
 * @param user                   current user, or null while loading
 * @param snapshot               current lobby state, or null before first load
 * @param loading                a refresh is in progress
 * @param actionInFlight         a lobby action is in progress; disables action buttons
 * @param onBackToInbox          navigate back to the Inbox tab
 * @param onOpenGame             navigate into the game board
 * @param onStartGame            start the match
 * @param onLeaveGame            current user leaves the lobby
 * @param onReducePlayerCount    shrink the target player count
 * @param onSendInvitation       invite a friend (game id, friend id)
 * @param onCancelInvitation     cancel a pending invitation
 * @param onRefresh              manual re-fetch
 */
@Composable
fun LobbyScreen(
    user: NativeUser?,
    snapshot: LobbySnapshot?,
    loading: Boolean,
    actionInFlight: Boolean,
    onBackToInbox: () -> Unit,
    onOpenGame: (String) -> Unit,
    onStartGame: (String) -> Unit,
    onLeaveGame: (String) -> Unit,
    onReducePlayerCount: (String, Int) -> Unit,
    onSendInvitation: (String, String) -> Unit,
    onCancelInvitation: (String) -> Unit,
    onRefresh: () -> Unit,
) {
    // verticalScroll comes before padding in the chain, so the 20dp padding sits inside the
    // scrolling content and scrolls with it. Long player, invitation or friend lists grow the page
    // rather than being clipped.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // --- Header ---
        Text(
            text = "Lobby ${snapshot?.gameCode ?: "..."}",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        // The subtitle joins the two labels with a middle dot, so a snapshot with modeLabel
        // "Classic" and statusLabel "Waiting" reads "Classic · Waiting".
        Text(
            text = if (snapshot != null) {
                "${snapshot.modeLabel} · ${snapshot.statusLabel}"
            } else {
                "No active lobby yet."
            },
            color = Color(0xFFD7D2C4),
        )

        // Action row: Back + Refresh
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Back is never disabled, either by loading or by actionInFlight.
            Button(onClick = onBackToInbox) { Text("Back to inbox") }
            OutlinedButton(onClick = onRefresh) {
                // loading changes only the label; the button keeps its onClick, so onRefresh can
                // be called again while a refresh is still running.
                Text(if (loading) "Refreshing..." else "Refresh")
            }
        }

        // --- No snapshot placeholder ---
        if (snapshot == null) {
            // This placeholder card is the only content shown below the Back/Refresh row when
            // snapshot is null.
            Card(
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0x221A3220)),
            ) {
                Column(modifier = Modifier.padding(18.dp)) {
                    Text(
                        "A lobby view will appear here once you have joined or been invited to a match.",
                        color = Color(0xFFD7D2C4),
                    )
                }
            }
            // Column is an inline function, so this return exits LobbyScreen itself. Because of
            // it, every later use of snapshot is smart-cast to non-null.
            return
        }

        // --- Status card (live-backed indicator + seat info) ---
        LobbyStatusCard(snapshot = snapshot, user = user)

        // --- Playing state: resume CTA ---
        if (snapshot.status == "playing") {
            // Resume has no enabled argument, so it stays tappable while actionInFlight is true,
            // and it passes only the game id to onOpenGame.
            Button(
                onClick = { onOpenGame(snapshot.gameId) },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Resume Match") }
        }

        // --- Waiting-room controls ---
        if (snapshot.status == "waiting") {
            // Status is compared as an exact string. A status other than "playing" or "waiting"
            // shows neither the resume button nor the waiting controls, but the players,
            // invitations and friends sections still render.
            WaitingActions(
                snapshot = snapshot,
                actionInFlight = actionInFlight,
                onStartGame = onStartGame,
                onLeaveGame = onLeaveGame,
                onReducePlayerCount = onReducePlayerCount,
            )
        }

        // --- Players list ---
        Text("Players", color = Color(0xFFF0C15A), style = MaterialTheme.typography.titleLarge)
        // The players section title is always shown, even when the list is empty. Each player
        // becomes a card in list order, and all are composed at once because this is a plain
        // Column rather than a lazy list.
        snapshot.players.forEach { player ->
            Card(
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0x261A3220)),
            ) {
                // SpaceBetween pushes the host badge to the right edge while the name and seat
                // stay on the left.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(18.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            player.name,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // seatLabel is shown as given; unlike the status card, no seat arithmetic
                        // happens here.
                        Text(player.seatLabel, color = Color(0xFFD7D2C4))
                    }
                    // This badge reads the player's own isHost, which is separate from
                    // snapshot.isHost, the flag for whether the signed-in user hosts.
                    if (player.isHost) {
                        Text(
                            "Host",
                            color = Color(0xFFF0C15A),
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }

        // --- Invitations list ---
        if (snapshot.invitations.isNotEmpty()) {
            // Unlike Players, this heading is only drawn when at least one invitation exists, so
            // an empty list leaves no empty section.
            Text("Invitations", color = Color(0xFFF0C15A), style = MaterialTheme.typography.titleLarge)
            // Each card receives only its own invitation and the shared actionInFlight flag, so
            // one pending action disables every Cancel button at once.
            snapshot.invitations.forEach { invitation ->
                InvitationCard(
                    invitation = invitation,
                    actionInFlight = actionInFlight,
                    onCancelInvitation = onCancelInvitation,
                )
            }
        }

        // --- Invite friends ---
        if (snapshot.availableFriends.isNotEmpty()) {
            // The friends section is likewise hidden when availableFriends is empty.
            Text("Invite Friends", color = Color(0xFFF0C15A), style = MaterialTheme.typography.titleLarge)
            // The whole snapshot is passed down only so the card can read gameId when it sends an
            // invitation.
            snapshot.availableFriends.forEach { friend ->
                FriendInviteCard(
                    snapshot = snapshot,
                    friend = friend,
                    actionInFlight = actionInFlight,
                    onSendInvitation = onSendInvitation,
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Sub-composables
// ---------------------------------------------------------------------------

@Composable
private fun LobbyStatusCard(snapshot: LobbySnapshot, user: NativeUser?) {
    Card(
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0x221A3220)),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only the "playing" status gets the lobby title; "waiting" and any other status fall
            // through to the waiting-room title.
            val statusTitle = if (snapshot.status == "playing") {
                "Native lobby is live-backed"
            } else {
                "Native waiting room is live-backed"
            }
            Text(
                statusTitle,
                color = Color(0xFFF0C15A),
                style = MaterialTheme.typography.titleMedium,
            )
            // mySeat is zero-based and shown one-based. For example, currentPlayers 3,
            // targetPlayers 4 and mySeat 0 read "3/4 players joined · seat 1".
            Text(
                "${snapshot.currentPlayers}/${snapshot.targetPlayers} players joined · seat ${snapshot.mySeat + 1}",
                color = Color(0xFFD7D2C4),
            )
            // This line depends on snapshot.isHost, the signed-in user's role, not on any entry in
            // players.
            Text(
                if (snapshot.isHost) "You are the host for this room." else "Waiting for the host to continue.",
                color = Color(0xFF8EC07C),
            )
            // A null user, such as while the user is still loading, shows "..." in place of the
            // display name.
            Text(
                "Signed in as ${user?.displayName ?: "..."}",
                color = Color(0xFF8EC07C),
            )
        }
    }
}

/**
 * Shows the start, reduce and leave buttons, each gated by a flag or value already in the
 * snapshot. The screen itself checks nothing about player counts or roles. The guidance text is
 * added whenever the game cannot start.
 */
@Composable
private fun WaitingActions(
    snapshot: LobbySnapshot,
    actionInFlight: Boolean,
    onStartGame: (String) -> Unit,
    onLeaveGame: (String) -> Unit,
    onReducePlayerCount: (String, Int) -> Unit,
) {
    // The card always shows its title, even when no flag is set and only the guidance text
    // follows.
    Card(
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0x261A3220)),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "Waiting room actions",
                color = Color(0xFFF0C15A),
                style = MaterialTheme.typography.titleMedium,
            )

            // Start game — shown when canStartGame is true
            if (snapshot.canStartGame) {
                // Every action button is disabled while actionInFlight is true, so a second tap
                // cannot send a duplicate request before the first finishes; the Back and Refresh
                // buttons are left enabled on purpose, as that rule does not apply to navigation.
                Button(
                    onClick = { onStartGame(snapshot.gameId) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !actionInFlight,
                ) { Text("Start game") }
            }

            // Reduce player count — available when canReducePlayerCount + reducedPlayerCount is non-null
            if (snapshot.canReducePlayerCount && snapshot.reducedPlayerCount != null) {
                // Both the flag and a non-null reducedPlayerCount are required. The count comes
                // straight from the snapshot, so with reducedPlayerCount 3 the label reads "Reduce
                // to 3 players" and the callback receives (gameId, 3).
                OutlinedButton(
                    onClick = {
                        onReducePlayerCount(snapshot.gameId, snapshot.reducedPlayerCount)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !actionInFlight,
                ) { Text("Reduce to ${snapshot.reducedPlayerCount} players") }
            }

            // Leave game — shown when canLeaveGame is true
            if (snapshot.canLeaveGame) {
                // Leave passes only the game id; which player leaves is left to the callback.
                OutlinedButton(
                    onClick = { onLeaveGame(snapshot.gameId) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !actionInFlight,
                ) { Text("Leave game") }
            }

            // Guidance text while the game cannot be started yet
            if (!snapshot.canStartGame) {
                // The wording depends on snapshot.isHost, but the text appears for hosts and
                // non-hosts alike whenever canStartGame is false.
                Text(
                    text = if (snapshot.isHost) {
                        "Invite resolution or more players may still be needed before the match can start."
                    } else {
                        "The host will start the match once the room is ready."
                    },
                    color = Color(0xFFD7D2C4),
                )
            }
        }
    }
}

/**
 * Shows one invitation with the receiver name, its expiry in minutes, a coloured status and, for
 * pending invitations, a Cancel button.
 */
@Composable
private fun InvitationCard(
    invitation: LobbyInvitation,
    actionInFlight: Boolean,
    onCancelInvitation: (String) -> Unit,
) {
    Card(
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0x221A3220)),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    invitation.receiverName,
                    fontWeight = FontWeight.SemiBold,
                )
                // expiryMinutes is printed as given, with no rounding or unit conversion.
                Text(
                    "Expiry ${invitation.expiryMinutes} min",
                    color = Color(0xFFD7D2C4),
                )
            }
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Only the first character is upper-cased, so "pending" becomes "Pending". The
                // colour comes from invitationStatusColor, which falls back to a neutral colour
                // for any status it does not list.
                Text(
                    invitation.status.replaceFirstChar { it.uppercase() },
                    color = invitationStatusColor(invitation.status),
                    fontWeight = FontWeight.SemiBold,
                )
                // Cancel button — only shown for pending invitations
                if (invitation.status == "pending") {
                    // Cancel is matched by the exact string "pending", so a status such as
                    // "Pending" would hide the button. It sends the invitation's own id, not the
                    // game id.
                    OutlinedButton(
                        onClick = { onCancelInvitation(invitation.id) },
                        enabled = !actionInFlight,
                    ) { Text("Cancel") }
                }
            }
        }
    }
}

/**
 * Shows one invitable friend with a presence dot and a ready label, and sends an invitation for
 * the current game on tap.
 */
@Composable
private fun FriendInviteCard(
    snapshot: LobbySnapshot,
    friend: LobbyFriend,
    actionInFlight: Boolean,
    onSendInvitation: (String, String) -> Unit,
) {
    Card(
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0x221A3220)),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The name and presence dot share a row, with the dot spaced 8dp after the name.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        friend.name,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Presence dot (green = online, grey = offline). The dot's size comes only from
                    // its 6dp padding, since the Box has no content.
                    Box(
                        modifier = Modifier
                            .background(
                                color = Color(if (friend.isOnline) 0xFF2E9C5D else 0xFF5A5A5A),
                                shape = CircleShape,
                            )
                            .padding(6.dp),
                    )
                }
                // readyToPlay switches both the label and its colour; it has no effect on whether
                // the button below is enabled.
                Text(
                    if (friend.readyToPlay) "Ready to play" else "Available friend",
                    color = Color(if (friend.readyToPlay) 0xFF8EC07C else 0xFFD7D2C4),
                )
            }
            // The arguments follow onSendInvitation's (game id, friend id) order. The button
            // ignores isOnline and readyToPlay and is disabled only by actionInFlight.
            Button(
                onClick = { onSendInvitation(snapshot.gameId, friend.id) },
                enabled = !actionInFlight,
            ) { Text("Send Invitation") }
        }
    }
}

// ---------------------------------------------------------------------------
// Helpers
// ---------------------------------------------------------------------------

/**
 * Maps invitation status to its display colour.
 */
private fun invitationStatusColor(status: String): Color = when (status) {
    "accepted" -> Color(0xFF8EC07C)
    "pending" -> Color(0xFFF0C15A)
    "expired" -> Color(0xFF9BA69B)
    "cancelled" -> Color(0xFF9BA69B)
    "declined" -> Color(0xFFE57373)
    else -> Color(0xFFD7D2C4)         // fallback
}
