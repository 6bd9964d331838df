package grpc

import com.server.auditor.ssh.client.app.TermiusStorage
import io.grpc.ManagedChannel
import io.grpc.MethodDescriptor
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.concurrent.Executor

/**
 * Opens the channels of the sign-in service. Its address is the "sync_grpc_address" setting, which points at
 * this machine unless set (the Launcher copies it from the command line, a test from its server). A channel to
 * this machine is plain text; one to any other address goes over TLS.
 */
object GrpcConnector {

    const val ADDRESS_KEY = "sync_grpc_address"
    const val DEFAULT_ADDRESS = "localhost:8081"

    /** Seconds a call may take before it ends as unavailable. */
    const val CALL_TIMEOUT_SECONDS = 30L

    @JvmStatic
    val address: String
        get() = TermiusStorage.getInstance().preferences.getString(ADDRESS_KEY, null)
            ?.takeIf { it.isNotBlank() } ?: DEFAULT_ADDRESS

    @JvmStatic
    @JvmOverloads
    fun connect(
        repository: SecureKeyGenerator,
        address: String,
        executor: Executor? = null,
        callback: SecureKeyGenerator.SignUpGrpcCallback,
    ) {
        repository.connect(address, executor, callback)
    }

    fun openChannel(address: String, executor: Executor?): ManagedChannel =
        NettyChannelBuilder.forTarget(address).apply {
            if (isThisMachine(address)) usePlaintext()
            if (executor != null) executor(executor)
        }.build()

    private fun isThisMachine(address: String): Boolean =
        address.substringBeforeLast(':').removeSurrounding("[", "]").let {
            it == "localhost" || it.startsWith("127.") || it == "::1"
        }

    /** Ends the channel without waiting: a reply's own callback may close it. */
    fun closeChannel(channel: ManagedChannel) {
        channel.shutdownNow()
    }
}

/** The service's methods, written by hand: the client's method names, JSON messages. */
object SignInMethods {

    const val SERVICE = "signin.SignIn"

    val signIn = unary("signIn", SignInRequest.serializer(), SignInReply.serializer())
    val sendSrpProof = unary("sendSrpProof", SrpProofRequest.serializer(), SrpProofReply.serializer())
    val signUp = unary("signUp", SignUpRequest.serializer(), SignUpReply.serializer())
    val sendClientPublicValue =
        unary("sendClientPublicValue", ClientPublicValueRequest.serializer(), ClientPublicValueReply.serializer())

    private fun <Q, R> unary(name: String, request: KSerializer<Q>, reply: KSerializer<R>): MethodDescriptor<Q, R> =
        MethodDescriptor.newBuilder(JsonMarshaller(request), JsonMarshaller(reply))
            .setType(MethodDescriptor.MethodType.UNARY)
            .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE, name))
            .build()
}

class JsonMarshaller<T>(private val serializer: KSerializer<T>) : MethodDescriptor.Marshaller<T> {

    override fun stream(value: T): InputStream =
        ByteArrayInputStream(json.encodeToString(serializer, value).encodeToByteArray())

    override fun parse(stream: InputStream): T = json.decodeFromString(serializer, stream.readBytes().decodeToString())

    private companion object {
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    }
}
