package json

import kotlinx.serialization.json.Json

/**
 * The app's JSON settings for what it stores and syncs; fields it does not know are skipped.
 */
class JsonProvider {
    companion object {
        val json: Json = Json { ignoreUnknownKeys = true }
    }
}
