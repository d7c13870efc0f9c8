/*
 * Stand-in for the game's backend (a Convex-style deployment), which is not rebuilt here. A plain
 * in-memory HTTP server on this machine's loopback address that answers every function the app
 * calls, POST /api/action|query|mutation with {"path", "args": [payload]}, in the shapes the app's
 * DTOs decode, and works out each answer from the requests it has seen: accounts and tokens, each
 * user's invites, notes, friends, one lobby and one game whose phase moves on with each action.
 * Numbers go out as floats, the way a Convex backend sends them. Game rules are only what lets each
 * client action show its effect.
 */
package net.belrorio.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLEncoder

class BackendStandIn {
    class Card(val id: String, val rank: String, val suit: String)
    class Pile(val key: String, val ownerId: String, val cards: MutableList<Card> = mutableListOf())
    class Invitation(val id: String, val receiverId: String, val receiverName: String, var status: String = "pending")
    class Player(val id: String, val name: String)
    class Invite(val id: String, val game: Game, val expiresInSeconds: Int)

    class Game(val id: String, val code: String, val hostId: String, val players: MutableList<Player>, var targetPlayers: Int) {
        var status = "waiting"
        var phase = "waiting"
        var roundNumber = 1
        var handsDealt = 0
        var deck = mutableListOf<Card>()
        val hand = mutableListOf<Card>()
        val table = mutableListOf<Card>()
        val piles = mutableListOf<Pile>()
        var droppedCard: Card? = null
        val invitations = mutableListOf<Invitation>()
    }

    class User(val id: String, val email: String, var password: String?, var displayName: String) {
        var game: Game? = null
        val invites = mutableListOf<Invite>()
        val notes = mutableListOf<JsonObject>()
        val friends = listOf(Player("friend-jordan", "Jordan Blake"), Player("friend-sam", "Sam Okafor"))
    }

    private val calls = mutableListOf<String>()
    private val pushTokens = mutableMapOf<String, String>()
    private val users = mutableMapOf<String, User>()
    private val accessTokens = mutableMapOf<String, User>()
    private val refreshTokens = mutableMapOf<String, User>()
    private val googleStarts = mutableMapOf<String, String>()
    private val googleCodes = mutableMapOf<String, String>()
    private var counter = 0
    private val json = Json { ignoreUnknownKeys = true }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): BackendStandIn = apply {
        server.createContext("/api/") { exchange -> answer(exchange, handleFunction(exchange)) }
        server.createContext("/oauth/google") { exchange -> googleConsent(exchange) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Forgets every access token, as when they expire; refresh tokens stay valid. */
    @Synchronized
    fun expireAccessTokens() = accessTokens.clear()

    /** Adds an account, so that a wrong password for it is refused. */
    @Synchronized
    fun addAccount(email: String, password: String) {
        userFor(email, password)
    }

    /** How many times the function at path ("module:function") was called. */
    @Synchronized
    fun callCount(path: String) = calls.count { it == path }

    /** The push token last saved for the account with this email. */
    @Synchronized
    fun pushToken(email: String) = pushTokens[email]

    private fun next(prefix: String) = "$prefix-${++counter}"

    private fun num(value: Int) = JsonPrimitive(value.toDouble())

    private fun userFor(email: String, password: String?): User = users.getOrPut(email) {
        val name = email.substringBefore("@").replaceFirstChar { it.titlecase() }
        User(next("user"), email, password, name).also(::seed)
    }

    /** Every new account has invites from other players, notes of several ages and its own waiting lobby. */
    private fun seed(user: User) {
        listOf("Rowan Ellis" to 540, "Mira Haile" to 7_260, "Tomas Berhe" to 45).forEach { (name, expiresIn) ->
            val host = Player("player-" + name.substringBefore(" ").lowercase(), name)
            user.invites += Invite(next("invite"), Game(next("game"), name.take(2).uppercase() + "-$counter", host.id, mutableListOf(host), 2), expiresIn)
        }
        val now = System.currentTimeMillis()
        user.notes += note("System", "Welcome to Belrorio", "Your table is ready.", false, now - 10_000)
        user.notes += note("Rowan Ellis", "Good game", "Rematch soon?", true, now - 90_000)
        user.notes += note("Mira Haile", "Tournament", "Saturday at noon.", true, now - 2 * 3_600_000)
        user.notes += note("System", "Season start", "A new season has begun.", true, now - 3 * 86_400_000)
        user.game = Game(next("game"), "HB-${counter}", user.id, mutableListOf(Player(user.id, user.displayName), Player("player-casey", "Casey")), 3)
    }

    private fun note(sender: String, subject: String, body: String, isRead: Boolean, createdAt: Long) = buildJsonObject {
        put("id", next("note")); put("senderName", sender); put("subject", subject); put("body", body)
        put("isRead", isRead); put("createdAt", JsonPrimitive(createdAt.toDouble()))
    }

    private fun tokens(user: User): JsonObject {
        val access = next("access")
        val refresh = next("refresh")
        accessTokens[access] = user
        refreshTokens[refresh] = user
        return buildJsonObject { put("token", access); put("refreshToken", refresh) }
    }

    @Synchronized
    private fun handleFunction(exchange: HttpExchange): JsonObject = try {
        val request = json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        val path = request.getValue("path").jsonPrimitive.content
        val args = request["args"]?.jsonArray?.firstOrNull()?.jsonObject ?: JsonObject(emptyMap())
        calls += path
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val value = call(exchange.requestURI.path.substringAfterLast('/'), path, args, bearer)
        buildJsonObject { put("status", "success"); put("value", value) }
    } catch (error: Exception) {
        buildJsonObject { put("status", "error"); put("errorMessage", error.message ?: error.toString()) }
    }

    private fun JsonObject.str(key: String): String = get(key)?.jsonPrimitive?.contentOrNull ?: error("Missing $key.")

    private fun call(kind: String, path: String, args: JsonObject, bearer: String?): JsonElement {
        if (kind == "action") return action(path, args)
        val user = bearer?.let { accessTokens[it] } ?: error("Unauthenticated: the access token is unknown or expired.")
        return when (path) {
            "appUsers:ensureAppUser" -> JsonNull
            "appUsers:logoutCleanup" -> {
                accessTokens.values.removeAll { it == user }
                refreshTokens.values.removeAll { it == user }
                JsonNull
            }
            "push:saveNativeToken" -> {
                require(args.str("platform") == "android_fcm") { "Unknown platform." }
                pushTokens[user.email] = args.str("token")
                JsonNull
            }
            "mobile:bootstrap" -> bootstrap(user)
            "mobile:gameView" -> gameView(user, gameOf(user, args))
            "invitations:acceptInvitation" -> {
                val invite = user.invites.firstOrNull { it.id == args.str("invitationId") } ?: error("Invitation not found.")
                user.invites.remove(invite)
                val game = invite.game
                game.players += Player(user.id, user.displayName)
                game.status = "playing"
                game.phase = "cutting"
                user.game = game
                buildJsonObject { put("gameId", game.id) }
            }
            "invitations:declineInvitation" -> {
                require(user.invites.removeAll { it.id == args.str("invitationId") }) { "Invitation not found." }
                JsonNull
            }
            "invitations:sendInvitation" -> {
                val game = gameOf(user, args)
                val friend = user.friends.firstOrNull { it.id == args.str("receiverId") } ?: error("Friend not found.")
                game.invitations += Invitation(next("lobby-invite"), friend.id, friend.name)
                JsonNull
            }
            "invitations:cancelInvitation" -> {
                val invitation = user.game?.invitations?.firstOrNull { it.id == args.str("invitationId") && it.status == "pending" }
                    ?: error("Invitation not found.")
                invitation.status = "cancelled"
                JsonNull
            }
            "games:leave" -> {
                gameOf(user, args)
                user.game = null
                JsonNull
            }
            "games:changePlayerCount" -> {
                val game = gameOf(user, args)
                val count = args.str("newPlayerCount").toDouble().toInt()
                require(count >= game.players.size && count >= 2) { "Too many players have joined for $count seats." }
                game.targetPlayers = count
                JsonNull
            }
            else -> gameAction(path, user, gameOf(user, args), args)
        }
    }

    private fun action(path: String, args: JsonObject): JsonElement = when (path) {
        "nativeAuth:signInWithPassword" -> {
            val user = userFor(args.str("email"), args.str("password"))
            require(user.password == args.str("password")) { "Invalid email or password." }
            tokens(user)
        }
        "nativeAuth:refreshSession" -> {
            val user = refreshTokens.remove(args.str("refreshToken")) ?: error("Invalid refresh token.")
            tokens(user)
        }
        "auth:signIn" -> {
            val params = args["params"]?.jsonObject ?: JsonObject(emptyMap())
            if (args["provider"]?.jsonPrimitive?.content == "google") {
                val verifier = next("verifier")
                val state = next("state")
                googleStarts[state] = verifier
                val redirectTo = URLEncoder.encode(params.str("redirectTo"), "UTF-8")
                buildJsonObject { put("redirect", "$url/oauth/google?state=$state&redirectTo=$redirectTo"); put("verifier", verifier) }
            } else {
                val verifier = googleCodes.remove(params.str("code"))
                require(verifier != null && verifier == args.str("verifier")) { "Invalid Google sign-in code." }
                buildJsonObject { put("tokens", tokens(userFor("google@belrorio.test", null))) }
            }
        }
        else -> error("Unknown action $path.")
    }

    /** The provider's consent page, answered at once: back to the app with a code for the started flow. */
    @Synchronized
    private fun googleConsent(exchange: HttpExchange) {
        val query = URI(exchange.requestURI.toString()).query.orEmpty().split("&")
            .associate { it.substringBefore("=") to it.substringAfter("=") }
        val verifier = googleStarts.remove(query["state"])
        if (verifier == null) {
            exchange.sendResponseHeaders(400, -1)
        } else {
            val code = next("code")
            googleCodes[code] = verifier
            exchange.responseHeaders.add("Location", "${query["redirectTo"]}?code=$code")
            exchange.sendResponseHeaders(302, -1)
        }
        exchange.close()
    }

    private fun gameOf(user: User, args: JsonObject): Game =
        user.game?.takeIf { it.id == args.str("gameId") } ?: error("Game not found.")

    private fun bootstrap(user: User) = buildJsonObject {
        put("authenticated", true)
        put("user", buildJsonObject {
            put("id", user.id); put("displayName", user.displayName); put("email", user.email)
            put("rating", num(1200)); put("readyToPlay", true)
        })
        put("pendingInvites", JsonArray(user.invites.map { invite ->
            buildJsonObject {
                put("id", invite.id); put("gameId", invite.game.id); put("senderName", invite.game.players.first().name)
                put("message", "invited you to a ${invite.game.targetPlayers}-player game.")
                put("expiresInSeconds", num(invite.expiresInSeconds)); put("online", invite.expiresInSeconds > 60)
            }
        }))
        put("inboxNotes", JsonArray(user.notes))
        put("activeLobby", user.game?.let { lobby(user, it) } ?: JsonNull)
    }

    private fun lobby(user: User, game: Game): JsonObject {
        val isHost = game.hostId == user.id
        val full = game.players.size == game.targetPlayers
        val invited = game.invitations.filter { it.status == "pending" }.map { it.receiverId }
        return buildJsonObject {
            put("gameId", game.id); put("gameCode", game.code); put("modeLabel", "${game.targetPlayers} Players")
            put("statusLabel", if (game.status == "playing") "Match in progress" else "${game.players.size} of ${game.targetPlayers} joined")
            put("status", game.status); put("mySeat", num(game.players.indexOfFirst { it.id == user.id }))
            put("isHost", isHost); put("currentPlayers", num(game.players.size)); put("targetPlayers", num(game.targetPlayers))
            put("canStartGame", isHost && full && game.status == "waiting")
            put("canLeaveGame", game.status == "waiting")
            val canReduce = isHost && !full && game.status == "waiting"
            put("canReducePlayerCount", canReduce)
            put("reducedPlayerCount", if (canReduce) num(maxOf(2, game.players.size)) else JsonNull)
            put("players", JsonArray(game.players.mapIndexed { seat, player ->
                buildJsonObject {
                    put("id", player.id); put("name", player.name); put("seatLabel", "Seat ${seat + 1}")
                    put("isHost", player.id == game.hostId)
                }
            }))
            put("invitations", JsonArray(game.invitations.map {
                buildJsonObject {
                    put("id", it.id); put("receiverId", it.receiverId); put("receiverName", it.receiverName)
                    put("status", it.status); put("expiryMinutes", num(10))
                }
            }))
            put("availableFriends", JsonArray(user.friends.filter { it.id !in invited }.map {
                buildJsonObject { put("id", it.id); put("name", it.name); put("isOnline", it.id == "friend-jordan"); put("readyToPlay", true) }
            }))
        }
    }

    /** A fixed deck order, so each deal is known: hand 7H KS, table 7C 3D 9S, then QH 2C, and so on. */
    private fun freshDeck(): MutableList<Card> =
        listOf("7H", "KS", "7C", "3D", "9S", "QH", "2C", "5D", "JS", "4H", "8C", "6S", "10D", "AH")
            .map { Card(next("card") + "-$it", it.dropLast(1), suits.getValue(it.last())) }.toMutableList()

    private val suits = mapOf('H' to "hearts", 'S' to "spades", 'C' to "clubs", 'D' to "diamonds")

    private fun Game.deal(count: Int) = MutableList(minOf(count, deck.size)) { deck.removeAt(0) }

    private fun gameAction(path: String, user: User, game: Game, args: JsonObject): JsonElement {
        fun expect(phase: String) = require(game.phase == phase) { "That move is not open in phase ${game.phase}." }
        when (path) {
            "gameActions:startGame" -> if (game.status == "waiting") {
                require(game.players.size == game.targetPlayers) { "Waiting for more players." }
                game.status = "playing"
                game.phase = "cutting"
            } else {
                expect("ready")
                game.phase = "playing"
            }
            "gameActions:cutDeck" -> { expect("cutting"); game.deck = freshDeck(); game.phase = "shuffling" }
            "gameActions:stopShuffle" -> { expect("shuffling"); game.phase = "dealing" }
            "gameActions:startDealing" -> {
                expect("dealing")
                game.hand += game.deal(2)
                game.table += game.deal(3)
                game.piles.clear()
                game.players.forEach { game.piles += Pile(it.id, it.id) }
                // The other player has already captured a king, so the first hand can rob it.
                game.piles.first { it.ownerId != user.id }.cards += Card(next("card") + "-KD", "K", "diamonds")
                game.handsDealt = 1
                game.phase = "ready"
            }
            "gameActions:playCard" -> {
                expect("playing")
                val card = game.hand.firstOrNull { it.id == args.str("cardId") } ?: error("That card is not in your hand.")
                val action = args.str("action")
                val target = args["targetCapture"]?.jsonPrimitive?.contentOrNull
                require(action in allowedActions(game, card) || action == "rob" && target != null) { "You can't $action that card." }
                val mine = game.piles.first { it.ownerId == user.id }
                game.hand.remove(card)
                game.droppedCard = null
                when (action) {
                    "capture" -> {
                        val taken = game.table.filter { it.rank == card.rank }
                        game.table.removeAll(taken)
                        mine.cards += taken + card
                    }
                    "rob" -> {
                        val pile = game.piles.firstOrNull { it.key == target && it !== mine && it.cards.lastOrNull()?.rank == card.rank }
                            ?: error("There is nothing to rob there.")
                        mine.cards += pile.cards + card
                        pile.cards.clear()
                    }
                    else -> {
                        game.table += card
                        game.droppedCard = card
                    }
                }
                game.phase = "turnTransition"
            }
            "gameActions:acknowledgeTurn" -> {
                expect("turnTransition")
                // The first round has the pile arranged and a second hand; the second round ends the game.
                game.phase = when {
                    game.hand.isNotEmpty() -> "playing"
                    game.roundNumber > 1 -> "gameOver"
                    game.handsDealt == 1 -> "arrangingPile"
                    else -> "roundEnd"
                }
            }
            "gameActions:arrangePile" -> {
                expect("arrangingPile")
                val order = args["orderedCardIds"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
                require(order.sorted() == game.table.map { it.id }.sorted()) { "The order must hold every table card." }
                val byId = game.table.associateBy { it.id }
                game.table.clear()
                game.table += order.map(byId::getValue)
                game.phase = "showArrangement"
            }
            "gameActions:confirmArrangement" -> { expect("showArrangement"); game.phase = "dealMore" }
            "gameActions:dealMore" -> {
                expect("dealMore")
                game.hand += game.deal(2)
                game.handsDealt = 2
                game.phase = "playing"
            }
            "gameActions:nextRound" -> { expect("roundEnd"); game.roundNumber++; game.resetRound() }
            "gameActions:rematch" -> { expect("gameOver"); game.roundNumber = 1; game.resetRound() }
            else -> error("Unknown function $path.")
        }
        return JsonNull
    }

    private fun Game.resetRound() {
        hand.clear(); table.clear(); piles.clear(); deck.clear()
        droppedCard = null
        handsDealt = 0
        phase = "cutting"
    }

    private fun allowedActions(game: Game, card: Card): List<String> = listOfNotNull(
        "capture".takeIf { game.table.any { it.rank == card.rank } },
        "stack".takeIf { game.table.isNotEmpty() && game.table.none { it.rank == card.rank } },
        "place",
    )

    private fun card(card: Card?): JsonElement =
        card?.let { buildJsonObject { put("id", it.id); put("rank", it.rank); put("suit", it.suit) } } ?: JsonNull

    private fun gameView(user: User, game: Game): JsonObject {
        val phase = game.phase
        val names = game.players.associate { it.id to it.name }
        return buildJsonObject {
            put("id", game.id); put("code", game.code); put("status", game.status); put("phase", phase)
            put("message", ""); put("playerCount", num(game.players.size)); put("mySeat", num(game.players.indexOfFirst { it.id == user.id }))
            put("currentTurnSeat", num(0)); put("isMyTurn", phase == "playing"); put("isDealer", true); put("isCutter", true)
            put("canPlay", phase == "playing"); put("canStartGame", phase == "ready"); put("canStopShuffle", phase == "shuffling")
            put("canCutDeck", phase == "cutting"); put("canStartDealing", phase == "dealing"); put("canAcknowledgeTurn", phase == "turnTransition")
            put("canArrangePile", phase == "arrangingPile"); put("canConfirmArrangement", phase == "showArrangement")
            put("canDealMore", phase == "dealMore"); put("canAdvanceRound", phase == "roundEnd"); put("canRematch", phase == "gameOver")
            put("tableIsSpread", game.table.isNotEmpty()); put("roundNumber", num(game.roundNumber)); put("deckSize", num(game.deck.size))
            put("droppedCard", card(game.droppedCard))
            put("players", JsonArray(game.players.mapIndexed { seat, player ->
                buildJsonObject {
                    put("id", player.id); put("name", player.name); put("seat", num(seat)); put("seatLabel", "Seat ${seat + 1}")
                    put("isHost", player.id == game.hostId); put("isCurrentTurn", seat == 0)
                    put("handSize", num(if (player.id == user.id) game.hand.size else 0))
                }
            }))
            put("tableCards", JsonArray(game.table.map(::card)))
            put("myHand", JsonArray(game.hand.map(::card)))
            put("capturePiles", JsonArray(game.piles.map { pile ->
                buildJsonObject {
                    put("key", pile.key); put("seatLabel", names[pile.ownerId] ?: pile.ownerId); put("cardCount", num(pile.cards.size))
                    put("topRank", pile.cards.lastOrNull()?.rank); put("isMine", pile.ownerId == user.id)
                }
            }))
            put("legalMoves", JsonArray(if (phase != "playing") emptyList() else game.hand.map { hand ->
                buildJsonObject {
                    put("cardId", hand.id)
                    put("allowedActions", JsonArray(allowedActions(game, hand).map(::JsonPrimitive)))
                    put("robTargets", JsonArray(game.piles.filter { it.ownerId != user.id && it.cards.lastOrNull()?.rank == hand.rank }.map { pile ->
                        buildJsonObject { put("key", pile.key); put("seatLabel", names[pile.ownerId] ?: pile.ownerId); put("cardCount", num(pile.cards.size)) }
                    }))
                }
            }))
        }
    }

    private fun answer(exchange: HttpExchange, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
