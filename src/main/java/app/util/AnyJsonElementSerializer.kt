package app.util

import kotlinx.serialization.KSerializer

/**
 * JsonElementSerializer as an object, the form `@Serializable(with = ...)` takes.
 */
object AnyJsonElementSerializer : KSerializer<Any> by JsonElementSerializer.instance
