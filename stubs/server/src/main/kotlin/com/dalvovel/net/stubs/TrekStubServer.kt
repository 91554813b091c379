/*
 * Stand-in for the Dalvovel ad services (ad fetch, pings, EIDs, error report, tracker, OM script, images),
 * for tests and the example. Listens on 127.0.0.1 only, on a random port unless told otherwise.
 * Answers are built from each request and the small data files in src/main/resources:
 *   ads/places.json     placeUid -> {"ad": "<template>"} | {"status": <http code>} | {"noAd": true}
 *   ads/<name>.json     ad templates with {{base}}, {{placeUid}}, {{unitInstanceId}}, {{uuid}}, {{category}}
 *   eids/eids.json      default eid types, sources and lifetimes
 *   web/<file>          widget/landing page, VAST document, OM scripts
 * Everything received is kept in [TrekStubServer.requests].
 */
package com.dalvovel.net.stubs

import kotlinx.serialization.json.*
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

class TrekStubServer(private val placesFile: String = "ads/places.json") {

    /** One request as received; header names are lower case, repeated headers joined with ",". */
    data class Call(val method: String, val path: String, val query: String?, val headers: Map<String, String>, val body: String) {
        fun header(name: String): String? = headers[name.lowercase()]
        fun json(): JsonElement = Json.parseToJsonElement(body)
    }

    private val server = MockWebServer()
    private val calls = CopyOnWriteArrayList<Call>()
    private val counter = AtomicInteger()
    private val units = ConcurrentHashMap<String, String>() // unitInstanceId -> placeUid
    private val images = ConcurrentHashMap<String, ByteArray>()
    private val places: JsonObject = Json.parseToJsonElement(resource(placesFile)).jsonObject
    private val eids: JsonObject = Json.parseToJsonElement(resource("eids/eids.json")).jsonObject
    @Volatile private var base: String? = null

    /** Base URL, e.g. "http://127.0.0.1:41234" (no trailing slash). */
    val url: String get() = base ?: error("TrekStubServer not started")
    /** Snapshot of everything received so far, oldest first. */
    val requests: List<Call> get() = calls.toList()
    fun requestsTo(pathPrefix: String): List<Call> = calls.filter { it.path.startsWith(pathPrefix) }
    fun clearRequests() = calls.clear()
    /** placeUids known from the places file. */
    val placeUids: Set<String> get() = places.keys

    fun start(port: Int = 0): TrekStubServer {
        System.setProperty("java.awt.headless", "true")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        base = "http://127.0.0.1:${server.port}"
        return this
    }

    fun shutdown() = server.shutdown()

    private fun handle(r: RecordedRequest): MockResponse {
        val method = r.method ?: "GET"
        val path = r.requestUrl?.encodedPath ?: r.path?.substringBefore('?') ?: "/"
        val body = r.body.readUtf8()
        calls += Call(method, path, r.requestUrl?.encodedQuery, r.headers.toMultimap().mapValues { it.value.joinToString(",") }, body)
        val q = { name: String -> r.requestUrl?.queryParameter(name) }
        return try {
            route(method, path, q, body)
        } catch (e: Exception) {
            errors(400, "BAD_REQUEST", "Cannot handle $method $path: ${e.message}")
        }
    }

    private fun route(m: String, path: String, q: (String) -> String?, body: String): MockResponse = when {
        m == "POST" && path == "/api/v2/fetch" -> fetch(body)
        m == "POST" && path == "/api/v1.0/eids/generate" -> eidsGenerate(body)
        m == "POST" && path == "/api/v1.0/eids/refresh" -> eidsRefresh(body)
        m == "POST" && path == "/error" -> json(200, "{}")
        m == "POST" && path == "/v2/report/read" -> trackerRead(body)
        m == "GET" && PING.matches(path) -> json(200, """{"success":"ok","errors":null}""")
        m == "GET" && IMAGE.matches(path) ->
            png(IMAGE.find(path)!!.groupValues[1], size(q("w"), 120), size(q("h"), 63))
        m == "GET" && (path == "/widget.html" || path == "/landing.html") -> page(path, q("unit") ?: "")
        m == "GET" && path == "/vast.xml" -> text("application/xml; charset=utf-8", fill(resource("web/vast.xml"), unitVars(q("unit") ?: ""), ::xmlEscape))
        m == "GET" && path == "/trek/om/omsdk-v1.js" -> text("application/javascript", resource("web/omsdk-v1.js"))
        m == "GET" && path == "/om/verification.js" -> text("application/javascript", resource("web/verification.js"))
        else -> errors(404, "NOT_FOUND", "No route for $m $path")
    }

    private fun fetch(body: String): MockResponse {
        val bo = Json.parseToJsonElement(body).jsonObject
        val place = bo.str("placeUid") ?: return errors(400, "BAD_REQUEST", "placeUid missing")
        val entry = places[place] as? JsonObject ?: return errors(404, "PLACE_NOT_FOUND", "No ad for place $place")
        entry["status"]?.let {
            return MockResponse().setResponseCode(it.jsonPrimitive.int)
                .setHeader("Content-Type", "text/plain").setBody("Stand-in status for place $place")
        }
        if (entry["noAd"]?.jsonPrimitive?.booleanOrNull == true) return json(200, """{"success":null,"errors":null}""")
        val unit = place.replace(Regex("[^A-Za-z0-9_-]"), "_") + "-" + counter.incrementAndGet()
        units[unit] = place
        val vars = mapOf(
            "base" to url, "placeUid" to place, "unitInstanceId" to unit,
            "uuid" to UUID.nameUUIDFromBytes(unit.toByteArray()).toString(),
            "category" to ((bo["payload"] as? JsonObject)?.str("category")?.ifEmpty { null } ?: "stand-in"),
        )
        val ad = Json.parseToJsonElement(fill(resource(entry.str("ad")!!), vars, ::jsonEscape))
        return json(200, JsonObject(mapOf("success" to ad, "errors" to JsonNull)).toString())
    }

    private fun eidsGenerate(body: String): MockResponse {
        val req = Json.parseToJsonElement(body).jsonObject
        val asked = (req["eid_types"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull }.orEmpty()
        val types = asked.ifEmpty { eids["defaultTypes"]!!.jsonArray.map { it.jsonPrimitive.content } }
        return json(200, JsonArray(types.map { eid(it, req["hashed_email"], req["hashed_phone"], ext = true) }).toString())
    }

    private fun eidsRefresh(body: String): MockResponse {
        val req = Json.parseToJsonElement(body).jsonObject
        val type = req.str("eid_type") ?: return errors(400, "BAD_REQUEST", "eid_type missing")
        val email = req["current_hashed_email"]?.takeIf { it !is JsonNull } ?: req["hashed_email"]
        val phone = req["current_hashed_phone"]?.takeIf { it !is JsonNull } ?: req["hashed_phone"]
        return json(200, eid(type, email, phone, ext = false).toString())
    }

    private fun eid(type: String, hashedEmail: JsonElement?, hashedPhone: JsonElement?, ext: Boolean): JsonObject {
        val n = counter.incrementAndGet()
        val now = System.currentTimeMillis()
        val ms = { key: String -> now + eids[key]!!.jsonPrimitive.long }
        val email = hashedEmail?.takeIf { it !is JsonNull && it.jsonPrimitive.content.isNotEmpty() }
        val phone = hashedPhone?.takeIf { it !is JsonNull && it.jsonPrimitive.content.isNotEmpty() }
        return buildJsonObject {
            put("eid_type", type)
            put("source", eids["sources"]?.jsonObject?.str(type) ?: "$type.stand-in")
            put("hashed_email", email ?: JsonNull)
            put("hashed_phone", phone ?: JsonNull)
            put("advertising_token", "adv-$type-$n")
            put("refresh_token", "ref-$type-$n")
            put("identity_expires", ms("identityExpiresMillis"))
            put("refresh_from", ms("refreshFromMillis"))
            put("refresh_expires", ms("refreshExpiresMillis"))
            put("refresh_key", "key-$type-$n")
            putJsonArray("remove_by") {
                if (email != null) add("hashed_email")
                if (phone != null) add("hashed_phone")
            }
            if (ext) put("ext", JsonObject(emptyMap()))
        }
    }

    private fun trackerRead(body: String): MockResponse {
        val bo = Json.parseToJsonElement(body).jsonObject
        val entity = bo["entity"] as? JsonObject ?: return errors(400, "BAD_REQUEST", "entity missing")
        val success = "${bo.str("type") ?: "read"}:${entity.str("type")}:${entity.str("id")}"
        return json(200, JsonObject(mapOf("success" to JsonPrimitive(success), "errors" to JsonNull)).toString())
    }

    private fun page(path: String, unit: String): MockResponse {
        val heading = if (path == "/widget.html") "Stand-in widget ad" else "Stand-in landing page"
        return text("text/html; charset=utf-8", fill(resource("web/page.html"), unitVars(unit) + ("heading" to heading), ::xmlEscape))
    }

    private fun unitVars(unit: String) = mapOf("base" to url, "unit" to unit, "place" to (units[unit] ?: "unknown"))

    private fun png(name: String, w: Int, h: Int): MockResponse {
        val bytes = images.getOrPut("$name@${w}x$h") {
            val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            val hue = (name.hashCode() and 0xff) / 255f
            img.createGraphics().apply {
                color = Color.getHSBColor(hue, 0.45f, 0.95f); fillRect(0, 0, w, h)
                color = Color.getHSBColor(hue, 0.7f, 0.55f); fillRect(w / 8, h / 4, w * 3 / 4, h / 2)
                dispose()
            }
            ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bytes))
    }

    private fun json(code: Int, body: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    private fun text(type: String, body: String) = MockResponse().setHeader("Content-Type", type).setBody(body)

    /** Error body in the shape of the SDK's Errors/Error DTOs. */
    private fun errors(code: Int, key: String, message: String) = json(code, buildJsonObject {
        putJsonArray("errors") { addJsonObject { put("code", code); put("key", key); put("message", message) } }
    }.toString())

    companion object {
        private val PING = Regex("/(imp|clc|tp/imp|tp/clc)/.+")
        private val IMAGE = Regex("/images/([A-Za-z0-9_.-]+)\\.png")
        private val templates = ConcurrentHashMap<String, String>()

        private fun resource(name: String): String = templates.getOrPut(name) {
            (TrekStubServer::class.java.classLoader.getResource(name) ?: error("missing data file $name")).readText()
        }

        private fun fill(template: String, vars: Map<String, String>, escape: (String) -> String) =
            Regex("\\{\\{(\\w+)}}").replace(template) { m -> vars[m.groupValues[1]]?.let(escape) ?: m.value }

        private fun jsonEscape(s: String) = JsonPrimitive(s).toString().let { it.substring(1, it.length - 1) }
        private fun xmlEscape(s: String) =
            s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

        private fun size(v: String?, default: Int) = v?.toIntOrNull()?.coerceIn(1, 2000) ?: default
        private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

        /** Starts the server (optional port argument), prints its URL and runs until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = TrekStubServer().start(args.firstOrNull()?.toIntOrNull() ?: 0)
            Runtime.getRuntime().addShutdownHook(Thread { server.shutdown() })
            println(server.url)
            System.out.flush()
            Thread.currentThread().join()
        }
    }
}
