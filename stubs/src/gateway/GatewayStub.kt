/*
 * STAND-IN for the payment gateway, which can't be had here: a small working replacement that
 * speaks the SDK's JSON over HTTP on 127.0.0.1 and computes every reply from the request and
 * stubs/gateway-data.json (merchants with their keys, settings, fee and enabled methods; customers
 * with their saved accounts), and serves the images its SDK config points to from stubs/images/.
 * Tests start it in-process; `main` starts it on its own.
 */
package gateway

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicLong
import net.lordenix.payments.data.remote.request.CustomerADRequestModel
import net.lordenix.payments.data.remote.request.PaymentRequestModel
import net.lordenix.payments.data.remote.request.SettingRequestModel
import net.lordenix.payments.data.remote.response.CustomerADResponseModel
import net.lordenix.payments.data.remote.response.ErrorModel
import net.lordenix.payments.data.remote.response.PaymentReceiptResponseModel
import net.lordenix.payments.data.remote.response.SdkEndPointsResponseModel
import net.lordenix.payments.data.remote.response.SettingResponseModel
import net.lordenix.payments.data.remote.response.SubProcessResponseModel
import net.lordenix.payments.domain.enums.PaymentStatus
import net.lordenix.payments.domain.enums.ProcessMethod

class GatewayStub(port: Int = 0, dataFile: File = File("stubs/gateway-data.json")) {
    private class Merchant(
        val secretKey: String,
        val accessKey: String,
        val convenienceFee: Double,
        val settings: SettingResponseModel,
        val methods: List<SubProcessResponseModel>
    )

    private class Customer(
        val merchantId: String,
        val email: String,
        val phone: String,
        val firstName: String,
        val lastName: String,
        val accounts: List<CustomerADResponseModel.CustomerAccount>
    )

    private class Data(
        val sdkVersion: SdkEndPointsResponseModel.SdkVersion,
        val merchants: List<Merchant>,
        val customers: List<Customer>
    )

    private class Reply(val status: Int, val body: Any)

    private val gson = Gson()
    private val data = gson.fromJson(dataFile.readText(), Data::class.java)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val transactions = AtomicLong(System.currentTimeMillis() % 1_000_000_000L)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start(): GatewayStub = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val path = exchange.requestURI.path.trim('/').split('/')
        val reply = try {
            when {
                path == listOf("sdk", "config") -> sdkConfig(gson.fromJson(body, JsonObject::class.java))
                path == listOf("merchant", "settings") ->
                    settings(gson.fromJson(body, SettingRequestModel::class.java).merchantID)
                path.size == 3 && path[0] == "merchant" && path[2] == "sub-process-methods" ->
                    merchant(path[1])?.let { Reply(200, it.methods) } ?: unknownMerchant()
                path.size == 3 && path[0] == "merchant" && path[2] == "customer-accounts" ->
                    customerAccounts(path[1], gson.fromJson(body, CustomerADRequestModel::class.java))
                path == listOf("payment") -> pay(gson.fromJson(body, PaymentRequestModel::class.java))
                path.size == 2 && path[0] == "images" -> image(path[1])
                else -> Reply(404, ErrorModel("GW404", "No such service: ${exchange.requestURI.path}"))
            }
        } catch (e: RuntimeException) {
            Reply(400, ErrorModel("GW400", "Malformed request: ${e.message}"))
        }
        val bytes = reply.body as? ByteArray ?: gson.toJson(reply.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (reply.body is ByteArray) "image/png" else "application/json")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun merchant(id: String?) = data.merchants.find { it.settings.merchant.merchantId == id }

    private fun unknownMerchant() = Reply(404, ErrorModel("GW002", "Unknown merchant"))

    private fun customer(merchantId: String, email: String?, phone: String?) =
        data.customers.find { it.merchantId == merchantId && it.email == email && it.phone == phone }

    /** A merchant logo or bank or wallet icon, from stubs/images/ under the working directory. */
    private fun image(name: String): Reply =
        File("stubs/images", name).takeIf { it.isFile }?.let { Reply(200, it.readBytes()) }
            ?: Reply(404, ErrorModel("GW404", "No such image: $name"))

    /** The version limits and the service URLs, for the merchant whose keys these are. */
    private fun sdkConfig(keys: JsonObject): Reply {
        val secretKey = keys.get("secretKey")?.asString
        val accessKey = keys.get("accessKey")?.asString
        if (data.merchants.none { it.secretKey == secretKey && it.accessKey == accessKey }) {
            return Reply(401, ErrorModel("GW001", "Invalid secret key or access key"))
        }
        val urls = SdkEndPointsResponseModel.Urls(
            settings = "$url/merchant/settings",
            subProcessMethods = "$url/merchant/{merchantId}/sub-process-methods",
            customerAccounts = "$url/merchant/{merchantId}/customer-accounts",
            payment = "$url/payment",
            images = "$url/images"
        )
        return Reply(200, SdkEndPointsResponseModel(data.sdkVersion, urls))
    }

    /** The merchant's settings, its logo named in the data file served from the images URL. */
    private fun settings(merchantId: String?): Reply {
        val settings = merchant(merchantId)?.settings ?: return unknownMerchant()
        val logo = "$url/images/${settings.merchant.logo}"
        return Reply(200, settings.copy(merchant = settings.merchant.copy(logo = logo)))
    }

    private fun customerAccounts(merchantId: String, request: CustomerADRequestModel): Reply {
        merchant(merchantId) ?: return unknownMerchant()
        val accounts = customer(merchantId, request.email, request.phone)?.accounts ?: emptyList()
        return Reply(200, CustomerADResponseModel(accounts))
    }

    /**
     * Turns a payment into a receipt: Authorized when the request is valid for the merchant (a card
     * that passes the Luhn check and hasn't expired, a UPI id name@handle, an enabled bank or
     * wallet, or an active saved account of this customer), otherwise Declined with the reason.
     */
    private fun pay(request: PaymentRequestModel): Reply {
        val merchant = merchant(request.merchantId) ?: return unknownMerchant()
        val customer = customer(request.merchantId, request.email, request.phone)
        val method = ProcessMethod.values().find { it.code == request.processMethod }
        val enabled = merchant.methods.find { it.processMethod == request.processMethod }
        val saved = request.customerAccountId?.let { id -> customer?.accounts?.find { it.accountId == id } }
        val choice = enabled?.subProcessMethod?.find { it.code == request.subProcessCode }
        val card = request.card
        val reason: Pair<String, String>? = when {
            method == null || enabled == null -> "PM01" to "This payment method is not enabled"
            request.customerAccountId != null ->
                if (saved == null || !saved.isActive || saved.isUPIId != (method == ProcessMethod.UPI)) {
                    "SA01" to "Saved account not found"
                } else null
            method == ProcessMethod.UPI ->
                if (request.upiId?.matches(Regex("[\\w.-]+@[A-Za-z]+")) != true) "UPI01" to "Invalid UPI id" else null
            method == ProcessMethod.NetBanking || method == ProcessMethod.Wallets ->
                if (choice == null) "SP01" to "This bank or wallet is not enabled" else null
            card == null || !luhn(card.number) -> "14" to "Invalid card number"
            expired(card.expiry) -> "54" to "Expired card"
            else -> null
        }
        val authorized = reason == null
        val tender = PaymentReceiptResponseModel.TenderInfo(
            amount = request.amount,
            captureAmount = if (authorized) request.amount + merchant.convenienceFee else 0.0,
            commission = merchant.convenienceFee,
            discountAmount = 0.0,
            taxAmount = 0.0,
            accountHolderName = card?.holderName ?: saved?.takeIf { !it.isUPIId }?.let { "${customer?.firstName} ${customer?.lastName}" },
            maskAccount = card?.let { "XXXX XXXX XXXX ${it.number.takeLast(4)}" } ?: saved?.takeIf { !it.isUPIId }?.account,
            upiId = request.upiId ?: saved?.takeIf { it.isUPIId }?.account,
            bankName = choice?.name?.takeIf { method == ProcessMethod.NetBanking },
            walletProvider = choice?.name?.takeIf { method == ProcessMethod.Wallets }
        )
        val receipt = PaymentReceiptResponseModel(
            transactionStatus = (if (authorized) PaymentStatus.Authorized else PaymentStatus.Declined).code,
            processMethod = request.processMethod,
            transactionId = "TXN${transactions.incrementAndGet()}",
            transactionDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
            reasonCode = reason?.first,
            reasonMessage = reason?.second,
            isConvenienceFeeEnable = merchant.convenienceFee > 0,
            result = PaymentReceiptResponseModel.Result(if (authorized) (100000..999999).random().toString() else ""),
            tenderInfo = tender,
            billingContact = PaymentReceiptResponseModel.BillingContact(
                PaymentReceiptResponseModel.Name(customer?.firstName ?: "", customer?.lastName ?: ""),
                request.email,
                request.phone
            )
        )
        return Reply(200, receipt)
    }

    private fun luhn(number: String): Boolean {
        if (!number.matches(Regex("\\d{12,19}"))) return false
        val sum = number.reversed().mapIndexed { i, c ->
            val d = c - '0'
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum()
        return sum % 10 == 0
    }

    private fun expired(expiry: String): Boolean {
        val (month, year) = expiry.split('/').map { it.toInt() }
        return YearMonth.of(2000 + year, month).isBefore(YearMonth.now())
    }
}

/** Starts the stand-in gateway on its own: the port is the first argument (8089 when none). */
fun main(args: Array<String>) {
    val gateway = GatewayStub(args.firstOrNull()?.toInt() ?: 8089).start()
    println("Stand-in payment gateway on ${gateway.url}")
}
