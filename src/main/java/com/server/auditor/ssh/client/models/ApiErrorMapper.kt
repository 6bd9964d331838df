package com.server.auditor.ssh.client.models

import retrofit2.Response

/**
 * Tells what kind of failure a response of the sync server is.
 */
object ApiErrorMapper {

    /**
     * A response that is successful carries no content here; 400, 401, 403 and 429 each have their
     * kind, and any other status is an error with a body.
     */
    fun fromResponse(response: Response<*>): ApiError = when {
        response.isSuccessful -> NoContentResponse
        response.code() == 400 -> BadRequestErrorResponse
        response.code() == 401 -> ErrorCodeResponse
        response.code() == 403 -> ForbiddenResponse
        response.code() == 429 -> ApiErrorWithRetry
        else -> BodyErrorResponse
    }
}

/**
 * A failed request to the sync server.
 */
sealed class ApiError

/** The server found the request invalid (400). */
data object BadRequestErrorResponse : ApiError()

/** The account's key was not accepted (401). */
data object ErrorCodeResponse : ApiError()

/** The account may not do this (403). */
data object ForbiddenResponse : ApiError()

/** Too many requests; the client may try again later (429). */
data object ApiErrorWithRetry : ApiError()

/** Another status, with the server's error body. */
data object BodyErrorResponse : ApiError()

/** A success that carried no content where content was expected. */
data object NoContentResponse : ApiError()
