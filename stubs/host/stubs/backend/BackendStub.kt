// Stand-in for the app's backend server, which is not to be had here: a loopback HTTP server per
// country port (127.0.0.1:18100+i, as res/raw/country_urls) with the endpoints the app calls, real
// state in memory seeded from a data file (default stubs/backend-data.json), and PGP bodies.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.philips.src.nightbalance.dto.*
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import org.spongycastle.bcpg.CompressionAlgorithmTags
import org.spongycastle.openpgp.*
import org.spongycastle.openpgp.operator.bc.*

class Account {
    var username = ""
    var password = ""
    var emailVerified = true
    var active = true
    var firstLogin = true // cleared by the account's first PUT /rest/v2/account (onboarding)
    var daysUntilExpiration = 90
    var firstName: String? = null
    var lastName: String? = null
    var dateOfBirth: String? = null
    var phonePrefix: String? = null
    var phone: String? = null
    var mobilePhonePrefix: String? = null
    var mobilePhone: String? = null
    var language: String? = null
    var country: String? = null
    var timezone: String? = null
    var sharingOptions: SharingOptionsDto? = null
    var automatedNotifications: AutomatedNotificationsDto? = null
    var serialNumber: String? = null
    var uuid = UUID.randomUUID().toString()
    var specialists = mutableListOf<FullSpecialistDto>()
    var distributor: DistributorDto? = null
    var consentApprovalTime: String? = null

    fun toDto() = AccountDataResponseDto(firstName, lastName, username, dateOfBirth, phonePrefix, phone,
        mobilePhonePrefix, mobilePhone, language, country, timezone, sharingOptions, automatedNotifications,
        serialNumber, uuid, specialists.toTypedArray(), distributor, consentApprovalTime)
}

class Hospital(val id: Int, val name: String, val specialists: List<SpecialistDto>)

class BackendData {
    var countries = mutableListOf<String>()
    var hospitals = listOf<Hospital>()
    var distributors = listOf<DistributorDto>()
    lateinit var privacyPolicy: PrivacyPolicyDto
    lateinit var openSourceLicense: String
    lateinit var version: VersionDto
    var accounts = mutableListOf<Account>()
}

data class Request(val country: String, val method: String, val path: String, val body: String?)

class BackendStub private constructor(var dataFile: File) {
    private class Session(val account: Account, val publicKey: String)
    private class Reply(val status: Int, val body: Any? = null)

    lateinit var data: BackendData
        private set
    val requests = CopyOnWriteArrayList<Request>()
    val therapyUploads = CopyOnWriteArrayList<UploadTherapyDataDto>()
    val firmwareReports = CopyOnWriteArrayList<FirmwareUpgradeInfoDto>()
    private val sessions = HashMap<String, Session>()
    private val forced = HashMap<String, ArrayDeque<Int>>()
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    /** Restores the seeded state: re-reads the data file, drops sessions, records and forced replies. */
    @Synchronized fun reset() {
        data = dataFile.reader().use { gson.fromJson(it, BackendData::class.java) }
        listOf(requests, therapyUploads, firmwareReports).forEach { it.clear() }
        sessions.clear()
        forced.clear()
    }

    @Synchronized fun account(email: String) = data.accounts.firstOrNull { it.username.equals(email, true) }

    /** The next [method] call to [path] answers [status] with no body and changes nothing. */
    @Synchronized fun failNext(method: String, path: String, status: Int) {
        forced.getOrPut("$method $path") { ArrayDeque() }.add(status)
    }

    private fun handle(country: String, ex: HttpExchange) {
        val reply = try {
            synchronized(this) { route(country, ex) }
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(if (e is com.google.gson.JsonParseException) 400 else 500)
        }
        val bytes = reply.body?.let { gson.toJson(it).toByteArray() }
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    private fun route(code: String, ex: HttpExchange): Reply {
        val method = ex.requestMethod
        val path = ex.requestURI.path
        val call = "$method $path"
        val raw = ex.requestBody.readBytes()
        val body = when {
            raw.isEmpty() -> null
            call in ENCRYPTED_REQUESTS -> try { decrypt(raw) } catch (e: Exception) { requests += Request(code, method, path, null); return Reply(400) }
            else -> String(raw)
        }
        requests += Request(code, method, path, body)
        forced[call]?.removeFirstOrNull()?.let { return Reply(it) }
        if (code !in data.countries) return Reply(404)
        val session = sessions[ex.requestHeaders.getFirst("Authorization")]
        fun authed(block: (Account) -> Reply) = if (session == null) Reply(403) else block(session.account)
        fun taken(email: String?, except: Account? = null) = data.accounts.any { it !== except && it.username.equals(email, true) }
        fun encrypted(a: Account) = Reply(200, mapOf("encrypted" to encrypt(session!!.publicKey, gson.toJson(a.toDto()))))
        return when (call) {
            "GET /rest/v2/version" -> Reply(200, data.version)
            "GET /rest/v2/opensource" -> Reply(200, OpenSourceDto(data.openSourceLicense))
            "POST /rest/v2/login" -> {
                val req = parse<LoginRequestDto>(body)
                val a = account(req.username)
                if (a == null || a.password != req.password) Reply(403) else {
                    val token = UUID.randomUUID().toString()
                    sessions[token] = Session(a, req.encryptionKey)
                    Reply(200, LoginResponseDto(token, a.emailVerified, a.firstLogin, a.active, a.daysUntilExpiration, 14))
                }
            }
            "POST /rest/v2/account" -> {
                val req = parse<CreateAccountRequestDto>(body)
                if (req.username.isNullOrBlank() || req.password.isNullOrEmpty() || taken(req.username)) Reply(409) else {
                    data.accounts += Account().apply {
                        username = req.username!!; password = req.password!!; firstName = req.firstName; lastName = req.lastName
                        country = req.country; language = req.language; consentApprovalTime = req.consentApprovalTime
                    }
                    Reply(204)
                }
            }
            "POST /rest/v2/account/registrationemail" -> Reply(200)
            "POST /rest/v2/email" -> Reply(if (taken(parse<CheckEmailRequestDto>(body).username)) 409 else 200)
            "POST /rest/v2/password" -> Reply(if (taken(parse<ForgotPasswordRequestDto>(body).username)) 200 else 409)
            "GET /rest/v2/account" -> authed { encrypted(it) }
            "PUT /rest/v2/account" -> authed { a -> update(a, parse(body)) ?: encrypted(a) }
            "DELETE /rest/v2/account" -> authed { a -> data.accounts.remove(a); endSessions(a); Reply(200) }
            "POST /rest/v2/account/deactivate" -> authed { a -> a.active = false; endSessions(a); Reply(200) }
            "POST /rest/v2/account/reactivate" -> authed { a -> a.active = true; Reply(200) }
            "DELETE /rest/v2/account/distributor" -> authed { a ->
                if (a.distributor?.id == parse<RemoveDistributorDto>(body).id) a.distributor = null
                Reply(200)
            }
            "PUT /rest/v2/email" -> authed { a ->
                val email = parse<ChangeEmailRequestDto>(body).username
                if (email.isNullOrBlank() || taken(email, a)) Reply(409) else { a.username = email; Reply(200) }
            }
            "PUT /rest/v2/password" -> authed { a ->
                val req = parse<ChangePasswordRequestDto>(body)
                if (req.currentPassword != a.password || req.newPassword.isNullOrEmpty()) Reply(409) else {
                    a.password = req.newPassword!!
                    a.daysUntilExpiration = 90
                    val token = UUID.randomUUID().toString()
                    sessions.remove(ex.requestHeaders.getFirst("Authorization"))
                    sessions[token] = Session(a, session!!.publicKey)
                    Reply(200, ChangePasswordResponseDto(token))
                }
            }
            "POST /rest/v2/logout" -> authed { sessions.remove(ex.requestHeaders.getFirst("Authorization")); Reply(200) }
            "GET /rest/v2/hospitals" -> authed { Reply(200, data.hospitals.map { HospitalDto(it.id, it.name) }) }
            "GET /rest/v2/distributors" -> authed { Reply(200, data.distributors) }
            "POST /rest/v2/device" -> authed { a -> a.serialNumber = parse<SensorDeviceDto>(body).serialNumber; Reply(200) }
            "DELETE /rest/v2/device" -> authed { a -> a.serialNumber = null; Reply(200) }
            "POST /rest/v2/therapydata" -> authed {
                val run = parse<UploadTherapyDataDto>(body)
                when {
                    run.serialNumber == null -> Reply(400)
                    run in therapyUploads -> Reply(409)
                    else -> { therapyUploads += run; Reply(200) }
                }
            }
            "POST /rest/v2/firmware" -> authed { firmwareReports += parse<FirmwareUpgradeInfoDto>(body); Reply(200) }
            else -> when {
                method == "GET" && path.startsWith("/rest/v2/privacypolicy/") -> Reply(200, data.privacyPolicy)
                method == "GET" && path.startsWith("/rest/v2/specialists/") -> authed {
                    data.hospitals.firstOrNull { it.id.toString() == path.substringAfterLast('/') }
                        ?.let { Reply(200, it.specialists) } ?: Reply(404)
                }
                else -> Reply(404)
            }
        }
    }

    /** Applies the non-null fields; null on success, else the error reply (unknown specialist or distributor). */
    private fun update(a: Account, u: UpdateAccountRequestDto): Reply? {
        val specialists = u.specialists?.map { s ->
            val h = data.hospitals.firstOrNull { it.id == s.hospitalId } ?: return Reply(400)
            val sp = h.specialists.firstOrNull { it.username == s.username } ?: return Reply(400)
            FullSpecialistDto(sp.username, sp.name, h.id, h.name)
        }
        val distributor = u.distributor?.let { id -> data.distributors.firstOrNull { it.id == id } ?: return Reply(400) }
        u.firstName?.let { a.firstName = it }
        u.lastName?.let { a.lastName = it }
        u.phone?.let { a.phone = it }
        u.phonePrefix?.let { a.phonePrefix = it }
        u.mobilePhone?.let { a.mobilePhone = it }
        u.mobilePhonePrefix?.let { a.mobilePhonePrefix = it }
        u.dateOfBirth?.let { a.dateOfBirth = it.ifEmpty { null } }
        u.language?.let { a.language = it }
        u.country?.let { a.country = it }
        u.timezone?.let { a.timezone = it }
        u.consentApprovalTime?.let { a.consentApprovalTime = it }
        u.sharingOptions?.let { a.sharingOptions = it }
        u.automatedNotifications?.let { a.automatedNotifications = it }
        specialists?.let { a.specialists = it.toMutableList() }
        distributor?.let { a.distributor = it }
        a.firstLogin = false
        return null
    }

    private fun endSessions(a: Account) = sessions.values.removeIf { it.account === a }

    private inline fun <reified T> parse(body: String?): T =
        gson.fromJson(body, T::class.java) ?: throw com.google.gson.JsonParseException("empty body")

    companion object {
        val COUNTRIES = listOf("AU", "AT", "BE", "CA", "DK", "FI", "FR", "DE", "IT", "LU", "MT", "NL", "NZ", "NO", "PT", "ES", "SE", "CH", "GB", "US")
        const val BASE_PORT = 18100
        private const val PASSPHRASE = "backend-stand-in"
        private val ENCRYPTED_REQUESTS = setOf("POST /rest/v2/login", "PUT /rest/v2/account", "POST /rest/v2/account",
            "PUT /rest/v2/password", "POST /rest/v2/therapydata", "POST /rest/v2/firmware")
        private const val KEEPER = "backend-stand-in"
        private var running: BackendStub? = null
        private var keeper: Thread? = null
        private val fingerprints = BcKeyFingerprintCalculator()
        private val secretKeys by lazy {
            val stream = BackendStub::class.java.getResourceAsStream("server-secret.asc")
                ?: File("stubs/host/stubs/backend/server-secret.asc").inputStream()
            stream.use { PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(it), fingerprints) }
        }

        fun defaultDataFile() = File(System.getProperty("backend.data") ?: "stubs/backend-data.json")

        /**
         * Starts the servers once per JVM and returns the running instance (re-seeded if [dataFile] differs).
         * A copy of this class in another class loader (another Robolectric sandbox) takes the ports over.
         */
        @JvmStatic @JvmOverloads @Synchronized
        fun start(dataFile: File = defaultDataFile()): BackendStub {
            running?.takeIf { keeper?.isAlive == true }?.let {
                if (it.dataFile != dataFile) { it.dataFile = dataFile; it.reset() }
                return it
            }
            Thread.getAllStackTraces().keys.filter { it.name == KEEPER }.forEach { it.interrupt(); it.join() }
            val stub = BackendStub(dataFile).apply { reset() }
            val servers = COUNTRIES.mapIndexed { i, country ->
                HttpServer.create(InetSocketAddress("127.0.0.1", BASE_PORT + i), 0).apply {
                    createContext("/") { stub.handle(country, it) }
                    start()
                }
            }
            keeper = Thread({
                try { CountDownLatch(1).await() } catch (e: InterruptedException) { servers.forEach { it.stop(0) } }
            }, KEEPER).apply { isDaemon = true; start() }
            running = stub
            return stub
        }

        @JvmStatic fun main(args: Array<String>) {
            val stub = start(args.firstOrNull()?.let(::File) ?: defaultDataFile())
            println("Backend stand-in on 127.0.0.1:$BASE_PORT-${BASE_PORT + COUNTRIES.size - 1}, serving ${stub.data.countries}")
        }

        /** Decrypts an OpenPGP message made by the app's PgpUtils.encrypt with the mendix public key. */
        fun decrypt(message: ByteArray): String {
            val factory = PGPObjectFactory(PGPUtil.getDecoderStream(message.inputStream()), fingerprints)
            val list = factory.nextObject().let { if (it is PGPEncryptedDataList) it else factory.nextObject() as PGPEncryptedDataList }
            val data = list.encryptedDataObjects.asSequence().filterIsInstance<PGPPublicKeyEncryptedData>()
                .first { secretKeys.getSecretKey(it.keyID) != null }
            val key = secretKeys.getSecretKey(data.keyID)
                .extractPrivateKey(BcPBESecretKeyDecryptorBuilder(BcPGPDigestCalculatorProvider()).build(PASSPHRASE.toCharArray()))
            var content = PGPObjectFactory(data.getDataStream(BcPublicKeyDataDecryptorFactory(key)), fingerprints).nextObject()
            if (content is PGPCompressedData) content = PGPObjectFactory(content.dataStream, fingerprints).nextObject()
            val text = (content as PGPLiteralData).inputStream.readBytes()
            if (!data.isIntegrityProtected || !data.verify()) throw PGPException("integrity check failed")
            return String(text)
        }

        /** Encrypts [text] (ZIP-compressed literal, AES-256 with MDC) to the base64 binary public ring from login; returns base64. */
        fun encrypt(publicKeyBase64: String, text: String): String {
            val ring = PGPPublicKeyRing(Base64.getDecoder().decode(publicKeyBase64), fingerprints)
            val key = ring.publicKeys.asSequence().filterIsInstance<PGPPublicKey>().firstOrNull { it.isEncryptionKey && !it.isMasterKey }
                ?: ring.publicKey
            val bytes = text.toByteArray()
            val compressed = ByteArrayOutputStream()
            val zip = PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP)
            PGPLiteralDataGenerator().open(zip.open(compressed), PGPLiteralData.BINARY, "", bytes.size.toLong(), Date()).use { it.write(bytes) }
            zip.close()
            val out = ByteArrayOutputStream()
            val generator = PGPEncryptedDataGenerator(
                BcPGPDataEncryptorBuilder(PGPEncryptedData.AES_256).setWithIntegrityPacket(true).setSecureRandom(SecureRandom()))
            generator.addMethod(BcPublicKeyKeyEncryptionMethodGenerator(key))
            generator.open(out, compressed.size().toLong()).use { it.write(compressed.toByteArray()) }
            return Base64.getEncoder().encodeToString(out.toByteArray())
        }
    }
}
