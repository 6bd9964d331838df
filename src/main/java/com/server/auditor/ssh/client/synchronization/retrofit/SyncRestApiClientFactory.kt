package com.server.auditor.ssh.client.synchronization.retrofit

import android.content.SharedPreferences
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Builds clients of the sync server. The server address is the "sync_server_url" preference, read for
 * every new client, and defaults to this machine.
 */
class SyncRestApiClientFactory(private val preferences: SharedPreferences) {

    private val json = Json { ignoreUnknownKeys = true }

    private val httpClient: OkHttpClient by lazy { OkHttpClient() }

    /**
     * A client whose requests carry the given API key's username and token.
     */
    fun createCustomApiKeyApiClient(apiKey: ApiKey): SyncRestInterface {
        val authorization = "ApiKey ${apiKey.username}:${apiKey.token}"
        val client = httpClient.newBuilder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", authorization).build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(getServerUrl())
            .client(client)
            .addConverterFactory(JsonConverterFactory(json))
            .build()
            .create(SyncRestInterface::class.java)
    }

    /**
     * A client whose requests carry no account: sign-up, sign-in and the calls made before them.
     */
    fun createRegularRestApiClient(): SyncRestInterface = Retrofit.Builder()
        .baseUrl(getServerUrl())
        .client(httpClient)
        .addConverterFactory(JsonConverterFactory(json))
        .build()
        .create(SyncRestInterface::class.java)

    /**
     * A client whose requests carry the signed-in account's API key; null when no account is signed in.
     */
    fun createAuthenticatedRestApiClient(): SyncRestInterface? =
        TermiusStorage.getInstance().apiKey?.let { createCustomApiKeyApiClient(it) }

    private fun getServerUrl(): String {
        val url = preferences.getString(SERVER_URL, null).takeUnless { it.isNullOrBlank() } ?: DEFAULT_SERVER_URL
        // Endpoint paths resolve below the address only when it ends with a slash.
        return if (url.endsWith("/")) url else "$url/"
    }

    /**
     * Reads and writes bodies as JSON with the models' serializers.
     */
    private class JsonConverterFactory(private val json: Json) : Converter.Factory() {

        private val mediaType = "application/json; charset=UTF-8".toMediaType()

        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> {
            val serializer = json.serializersModule.serializer(type)
            return Converter<ResponseBody, Any> { body -> body.use { json.decodeFromString(serializer, it.string()) } }
        }

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody> {
            val serializer = json.serializersModule.serializer(type)
            return Converter<Any, RequestBody> { value -> json.encodeToString(serializer, value).toRequestBody(mediaType) }
        }
    }

    companion object {
        private const val SERVER_URL = "sync_server_url"
        private const val DEFAULT_SERVER_URL = "http://localhost/"
    }
}
