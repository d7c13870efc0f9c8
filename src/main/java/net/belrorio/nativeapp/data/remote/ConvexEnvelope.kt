package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The answer to every backend call: "success" with a value, or "error" with a message.
 */
@Serializable
data class ConvexEnvelope(
    val status: String,
    val value: JsonElement? = null,
    val errorMessage: String? = null,
)
