package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

/**
 * The body of every backend call: the function's "module:function" path and its argument list.
 */
@Serializable
data class ConvexFunctionRequest(
    val path: String,
    val args: JsonArray,
)
