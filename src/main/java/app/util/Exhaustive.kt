package app.util

/**
 * Turns a when statement into an expression, so that the compiler asks for every branch of a sealed type.
 */
val <T> T.exhaustive: T
    get() = this
