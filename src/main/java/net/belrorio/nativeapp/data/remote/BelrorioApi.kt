/*
 * Calls a Convex backend over HTTP and turns each app operation into one backend function call.
 * Every public method builds a JSON argument object and hands it to postAction, postQuery or
 * postMutation. All three go through postFunction, which posts to the config's convexUrl plus an
 * endpoint and unwraps the reply envelope. The reply is then decoded into a DTO or thrown away.
 * Sign-in and refresh use the action endpoint without a bearer token, while every other call sends
 * the caller's access token. One Json instance both encodes requests and decodes replies, so its
 * settings apply to both directions.
 */
package net.belrorio.nativeapp.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class BelrorioApi(
    val config: BackendConfig = BackendConfig(),
) {
    /**
     * ignoreUnknownKeys lets the DTOs decode replies that carry extra fields. With explicitNulls
     * off, null properties are left out when encoding, and missing nullable fields decode as null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * Public so callers can reach the engine. The ContentNegotiation plugin uses the same json
     * settings to encode ConvexFunctionRequest and to decode ConvexEnvelope.
     */
    val client = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(json)
        }
    }

    /**
     * Goes through the action endpoint with no Authorization header. The returned value must
     * decode directly as AuthTokensDto, or decoding throws.
     */
    suspend fun signIn(email: String, password: String): AuthTokensDto {
        val value = postAction(
            path = "nativeAuth:signInWithPassword",
            payload = buildJsonObject {
                put("email", email)
                put("password", password)
            },
        )
        return json.decodeFromJsonElement(AuthTokensDto.serializer(), value)
    }

    /**
     * Starts the Google flow under the same auth:signIn path that completeGoogleSignIn uses. Only
     * this call names the provider and wraps redirectTo inside params.
     */
    suspend fun startGoogleSignIn(redirectTo: String): AuthSignInResultDto {
        val value = postAction(
            path = "auth:signIn",
            payload = buildJsonObject {
                put("provider", "google")
                put("params", buildJsonObject {
                    put("redirectTo", redirectTo)
                })
                put("calledBy", "android-native-google-start")
            },
        )
        return json.decodeFromJsonElement(AuthSignInResultDto.serializer(), value)
    }

    /**
     * Finishes the flow by sending the code inside params and the verifier at the top level. The
     * reply is decoded as the same result type as the start call.
     */
    suspend fun completeGoogleSignIn(code: String, verifier: String): AuthTokensDto {
        val value = postAction(
            path = "auth:signIn",
            payload = buildJsonObject {
                put("params", buildJsonObject {
                    put("code", code)
                })
                put("verifier", verifier)
                put("calledBy", "android-native-google-complete")
            },
        )
        val result = json.decodeFromJsonElement(AuthSignInResultDto.serializer(), value)
        // A reply without tokens throws IllegalStateException instead of returning a partial
        // result.
        return result.tokens ?: error("Google sign-in did not return tokens.")
    }

    suspend fun refreshSession(refreshToken: String): AuthTokensDto {
        val value = postAction(
            path = "nativeAuth:refreshSession",
            payload = buildJsonObject {
                put("refreshToken", refreshToken)
            },
        )
        return json.decodeFromJsonElement(AuthTokensDto.serializer(), value)
    }

    /**
     * The reply value is discarded, so callers only learn whether the call succeeded or threw.
     */
    suspend fun ensureAppUser(accessToken: String, email: String? = null) {
        postMutation(
            path = "appUsers:ensureAppUser",
            bearerToken = accessToken,
            payload = buildJsonObject {
                // A null or blank email leaves the key out, so the backend receives an empty
                // object rather than an empty string.
                if (!email.isNullOrBlank()) put("email", email)
            },
        )
    }

    /**
     * Even with no arguments the request carries args as a one-element array holding an empty
     * object.
     */
    suspend fun bootstrap(accessToken: String): MobileBootstrapDto {
        val value = postQuery(
            path = "mobile:bootstrap",
            bearerToken = accessToken,
            payload = buildJsonObject {},
        )
        return json.decodeFromJsonElement(MobileBootstrapDto.serializer(), value)
    }

    suspend fun gameView(accessToken: String, gameId: String): MobileGameViewDto {
        val value = postQuery(
            path = "mobile:gameView",
            bearerToken = accessToken,
            payload = buildJsonObject {
                put("gameId", gameId)
            },
        )
        return json.decodeFromJsonElement(MobileGameViewDto.serializer(), value)
    }

    suspend fun acceptInvitation(accessToken: String, invitationId: String): InvitationAcceptResultDto {
        val value = postMutation(
            path = "invitations:acceptInvitation",
            bearerToken = accessToken,
            payload = buildJsonObject {
                put("invitationId", invitationId)
            },
        )
        return json.decodeFromJsonElement(InvitationAcceptResultDto.serializer(), value)
    }

    suspend fun declineInvitation(accessToken: String, invitationId: String) {
        postMutation(
            path = "invitations:declineInvitation",
            bearerToken = accessToken,
            payload = buildJsonObject {
                put("invitationId", invitationId)
            },
        )
    }

    suspend fun sendLobbyInvitation(accessToken: String, gameId: String, receiverId: String) {
        postMutation(
            path = "invitations:sendInvitation",
            bearerToken = accessToken,
            payload = buildJsonObject {
                put("gameId", gameId)
                put("receiverId", receiverId)
            },
        )
    }

    suspend fun cancelLobbyInvitation(accessToken: String, invitationId: String) {
        postMutation(
            path = "invitations:cancelInvitation",
            bearerToken = accessToken,
            payload = buildJsonObject {
                put("invitationId", invitationId)
            },
        )
    }

    suspend fun leaveGame(accessToken: String, gameId: String) {
        simpleGameMutation("games:leave", accessToken, gameId)
    }

    /**
     * newPlayerCount is sent as a JSON number and is not range-checked here.
     */
    suspend fun changePlayerCount(accessToken: String, gameId: String, newPlayerCount: Int) {
        postMutation(
            path = "games:changePlayerCount",
            bearerToken = accessToken,
            payload = buildJsonObject {
                put("gameId", gameId)
                put("newPlayerCount", newPlayerCount)
            },
        )
    }

    suspend fun startGame(accessToken: String, gameId: String) {
        simpleGameMutation("gameActions:startGame", accessToken, gameId)
    }

    suspend fun stopShuffle(accessToken: String, gameId: String) {
        simpleGameMutation("gameActions:stopShuffle", accessToken, gameId)
    }

    suspend fun cutDeck(accessToken: String, gameId: String) {
        simpleGameMutation("gameActions:cutDeck", accessToken, gameId)
    }

    suspend fun startDealing(accessToken: String, gameId: String) {
        simpleGameMutation("gameActions:startDealing", accessToken, gameId)
    }

    /**
     * action and cardId are passed through unchanged as strings.
     */
    suspend fun playCard(
        accessToken: String,
        gameId: String,
        cardId: String,
        action: String,
        targetCapture: String? = null,
    ) {
        postMutation(
            path = "gameActions:playCard",
            bearerToken = accessToken,
            payload = buildJsonObject {
                put("gameId", gameId)
                put("cardId", cardId)
                put("action", action)
                // When targetCapture is null the key is left out, rather than sent as JSON null.
                if (targetCapture != null) put("targetCapture", targetCapture)
            },
        )
    }

    suspend fun acknowledgeTurn(accessToken: String, gameId: String) {
        simpleGameMutation("gameActions:acknowledgeTurn", accessToken, gameId)
    }

    /**
     * The array keeps the list's order, and an empty list is sent as an empty array.
     */
    suspend fun arrangePile(accessToken: String, gameId: String, orderedCardIds: List<String>) {
        postMutation(
            path = "gameActions:arrangePile",
            bearerToken = accessToken,
            payload = buildJsonObject {
                put("gameId", gameId)
                put("orderedCardIds", buildJsonArray {
                    orderedCardIds.forEach { add(JsonPrimitive(it)) }
                })
            },
        )
    }

    suspend fun confirmArrangement(accessToken: String, gameId: String) {
        simpleGameMutation("gameActions:confirmArrangement", accessToken, gameId)
    }

    suspend fun dealMore(accessToken: String, gameId: String) {
        simpleGameMutation("gameActions:dealMore", accessToken, gameId)
    }

    suspend fun nextRound(accessToken: String, gameId: String) {
        simpleGameMutation("gameActions:nextRound", accessToken, gameId)
    }

    suspend fun rematch(accessToken: String, gameId: String) {
        simpleGameMutation("gameActions:rematch", accessToken, gameId)
    }

    suspend fun saveNativeToken(
        accessToken: String,
        token: String,
        appVersion: String,
        deviceLabel: String,
    ) {
        postMutation(
            path = "push:saveNativeToken",
            bearerToken = accessToken,
            payload = buildJsonObject {
                // The platform value is fixed here, so every token saved through this method is
                // tagged with it.
                put("platform", "android_fcm")
                put("token", token)
                put("appVersion", appVersion)
                put("deviceLabel", deviceLabel)
            },
        )
    }

    suspend fun logoutCleanup(accessToken: String) {
        postMutation(
            path = "appUsers:logoutCleanup",
            bearerToken = accessToken,
            payload = buildJsonObject {},
        )
    }

    /**
     * Shared by every game mutation whose only argument is gameId. Each reply value is discarded.
     */
    private suspend fun simpleGameMutation(path: String, accessToken: String, gameId: String) {
        postMutation(
            path = path,
            bearerToken = accessToken,
            payload = buildJsonObject {
                put("gameId", gameId)
            },
        )
    }

    /**
     * This is the only route that sends no bearer token, which is why it has no bearerToken
     * parameter.
     */
    private suspend fun postAction(path: String, payload: JsonObject): JsonElement =
        postFunction("/api/action", path, payload, bearerToken = null)

    private suspend fun postQuery(path: String, bearerToken: String, payload: JsonObject): JsonElement =
        postFunction("/api/query", path, payload, bearerToken)

    private suspend fun postMutation(path: String, bearerToken: String, payload: JsonObject): JsonElement =
        postFunction("/api/mutation", path, payload, bearerToken)

    private suspend fun postFunction(
        endpoint: String,
        path: String,
        payload: JsonObject,
        bearerToken: String?,
    ): JsonElement {
        // The URL is convexUrl with the endpoint appended directly, so convexUrl is joined as
        // given.
        val response: ConvexEnvelope = client.post("${config.convexUrl}$endpoint") {
            contentType(ContentType.Application.Json)
            header("Convex-Client", "android-native-belrorio")
            // A null or blank token sends no Authorization header at all, rather than an empty
            // Bearer value.
            if (!bearerToken.isNullOrBlank()) {
                header(HttpHeaders.Authorization, "Bearer $bearerToken")
            }
            // Convex receives the function path plus args as a single-element array wrapping the
            // payload object.
            setBody(
                ConvexFunctionRequest(
                    path = path,
                    args = buildJsonArray { add(payload) },
                ),
            )
        }.body()

        // The outcome comes from the envelope's status field, not from any HTTP status check here.
        // A success with no value becomes an empty JsonObject, so a DTO decode of it works only if
        // every field may be absent. An error uses the server message when present and otherwise a
        // fixed fallback. Any other status throws IllegalStateException that names that status.
        return when (response.status) {
            "success" -> response.value ?: JsonObject(emptyMap())
            "error" -> error(response.errorMessage ?: "Convex request failed.")
            else -> error("Unexpected Convex response status: ${response.status}")
        }
    }
}
