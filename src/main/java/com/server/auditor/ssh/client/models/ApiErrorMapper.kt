package com.server.auditor.ssh.client.models

import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Tells what kind of failure a response of the sync server is.
 */
object ApiErrorMapper {

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A response that is successful carries no content here; 400, 401, 403 and 429 each have their
     * kind, and any other status is an error with a body.
     */
    fun map(response: Response<*>): ApiError = when {
        response.isSuccessful -> NoContentResponse(response)
        response.code() == 400 -> BadRequestErrorResponse(response, parseCommon(response))
        response.code() == 401 -> ErrorCodeResponse(response)
        response.code() == 403 -> ForbiddenResponse(response)
        response.code() == 429 -> ApiErrorWithRetry(response)
        else -> BodyErrorResponse(response)
    }

    fun fromResponse(response: Response<*>): ApiError = map(response)

    /**
     * Reads a 400 body as the plain error answer without consuming it, so callers can still read
     * the body for the field errors.
     */
    private fun parseCommon(response: Response<*>): CommonApiErrorResponse? = try {
        response.errorBody()?.source()?.let { source ->
            source.request(Long.MAX_VALUE)
            json.decodeFromString(CommonApiErrorResponse.serializer(), source.buffer.clone().readUtf8())
        }
    } catch (_: Exception) {
        null
    }
}

/**
 * A failed request to the sync server, with the response it came in.
 */
sealed class ApiError(val response: Response<*>) {

    fun code(): Int = response.code()

    fun errorBody(): ResponseBody? = response.errorBody()
}

/** The server found the request invalid (400); errorResponse is the plain answer when it is one. */
class BadRequestErrorResponse(
    response: Response<*>,
    val errorResponse: CommonApiErrorResponse?
) : ApiError(response)

/** The account's key was not accepted (401). */
class ErrorCodeResponse(response: Response<*>) : ApiError(response)

/** The account may not do this (403). */
class ForbiddenResponse(response: Response<*>) : ApiError(response)

/** Too many requests; the client may try again after retryAfter() seconds (429). */
class ApiErrorWithRetry(response: Response<*>) : ApiError(response) {

    /** The Retry-After header in seconds; null when absent or not a number. */
    fun retryAfter(): Int? = response.headers()["Retry-After"]?.trim()?.toIntOrNull()

    /** The server's message, when the body is the plain error answer. */
    fun message(): String? = try {
        errorBody()?.string()?.let {
            Json { ignoreUnknownKeys = true }.decodeFromString(CommonApiErrorResponse.serializer(), it).errorMessage
        }
    } catch (_: Exception) {
        null
    }
}

/** Another status (404, 487, 490...), with the server's error body. */
class BodyErrorResponse(response: Response<*>) : ApiError(response)

/** A success that carried no content where content was expected. */
class NoContentResponse(response: Response<*>) : ApiError(response)
