/*
 * Inbox message with its read state and a preformatted relative-age label.
 */
package net.belrorio.nativeapp.data

data class InboxNote(
    val id: String,
    val senderName: String,
    val subject: String,
    val body: String,
    val isRead: Boolean,
    val relativeTimeLabel: String,
)
