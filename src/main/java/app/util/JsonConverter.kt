/*
 * Converts kotlinx.serialization JSON trees to plain Kotlin values and back, recursing through
 * nested structures. toPlainValue turns objects into Maps, arrays into Lists and primitives into
 * String, Boolean, Int, Long, Double or null. toJsonElement takes maps, collections and arrays of
 * any kind and rebuilds JsonObject and JsonArray trees. The JvmName annotation lets Java call
 * these top-level functions as static methods of JsonConverter.
 */
@file:JvmName("JsonConverter")

package app.util

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

fun toPlainValue(element: JsonElement): Any? = jsonToValue(element)

fun toJsonElement(value: Any?): JsonElement = valueToJsonElement(value)

private fun jsonToValue(element: JsonElement): Any? {
    // JsonNull is itself a JsonPrimitive, so its branch has to come before the JsonPrimitive one
    // or null would reach primitiveToValue.
    return when (element) {
        is JsonObject -> element.map { (key, value) -> key to jsonToValue(value) }.toMap()
        is JsonArray -> element.map { jsonToValue(it) }
        is JsonNull -> null
        is JsonPrimitive -> primitiveToValue(element)
    }
}

private fun primitiveToValue(primitive: JsonPrimitive): Any? {
    val content = primitive.content

    // Quoted content comes back unchanged, so the JSON string "true" stays a String.
    if (primitive.isString) {
        return content
    }

    // Unquoted literals match case-insensitively and numbers take the smallest type that parses:
    // 42 gives Int, 3000000000 passes Int's 2147483647 limit and gives Long, 1.5 gives Double.
    return when {
        content.equals("null", ignoreCase = true) -> null
        content.equals("true", ignoreCase = true) -> true
        content.equals("false", ignoreCase = true) -> false
        else -> {
            content.toIntOrNull()
                ?: content.toLongOrNull()
                ?: content.toDoubleOrNull()
                ?: throw SerializationException("Unknown value: $content")
        }
    }
}

private fun valueToJsonElement(value: Any?): JsonElement {
    return when (value) {
        // Char and Enum values go out as strings, so reading them back yields String, not the
        // original type.
        null -> JsonNull
        is Map<*, *> -> value.mapToJsonObject()
        is Collection<*> -> value.listToJsonArray()
        is ByteArray -> value.toList().listToJsonArray()
        is CharArray -> value.toList().listToJsonArray()
        is ShortArray -> value.toList().listToJsonArray()
        is IntArray -> value.toList().listToJsonArray()
        is LongArray -> value.toList().listToJsonArray()
        is FloatArray -> value.toList().listToJsonArray()
        is DoubleArray -> value.toList().listToJsonArray()
        is BooleanArray -> value.toList().listToJsonArray()
        is Array<*> -> value.arrayToJsonArray()
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Char -> JsonPrimitive(value.toString())
        is String -> JsonPrimitive(value)
        is Enum<*> -> JsonPrimitive(value.toString())
        else -> error("Can't serialize unknown type: $value")
    }
}

fun Collection<*>.listToJsonArray(): JsonElement = buildJsonArray {
    this@listToJsonArray.forEach { element -> add(valueToJsonElement(element)) }
}

fun Map<*, *>.mapToJsonObject(): JsonElement = buildJsonObject {
    // Keys are cast to String, so a map with any other key type throws ClassCastException.
    this@mapToJsonObject.forEach { (key, value) -> put(key as String, valueToJsonElement(value)) }
}

fun Array<*>.arrayToJsonArray(): JsonElement = buildJsonArray {
    this@arrayToJsonArray.forEach { element -> add(valueToJsonElement(element)) }
}
