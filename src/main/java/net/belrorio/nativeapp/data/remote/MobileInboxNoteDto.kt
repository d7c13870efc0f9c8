/*
 * Decodes one inbox note with kotlinx.serialization. No field has a default value, so every field
 * must be present, and createdAt is read through FlexibleLongSerializer.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MobileInboxNoteDto(
    val id: String,
    val senderName: String,
    val subject: String,
    val body: String,
    val isRead: Boolean,
    @Serializable(with = FlexibleLongSerializer::class) val createdAt: Long,
)
