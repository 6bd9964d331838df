package encryptionschema

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads a refused security token request (400): the server's "message" and the first error of the "password"
 * field, each empty when absent.
 */
internal object SecurityTokenErrors {

    fun parse(body: String?): Pair<String, String> = try {
        val json = JSONObject(body.orEmpty())
        val message = json.optString("message")
        val detail = json.optJSONArray("password")?.optString(0).orEmpty()
        message to detail
    } catch (e: JSONException) {
        "" to ""
    }
}
