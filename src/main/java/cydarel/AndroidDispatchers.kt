/*
 * Builds Android Handlers, asynchronous where the platform allows, and wraps them as coroutine
 * dispatchers. It also holds a main-looper dispatcher created once, when the object initialises.
 */
package cydarel

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object AndroidDispatchers {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Any Throwable while building the handler or dispatcher leaves this null, so callers must
     * handle a missing dispatcher.
     */
    val dispatcher: HandlerDispatcher? = try {
        createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
    } catch (e: Throwable) {
        null
    }

    // Conditionally requires API level 28+
    fun createHandler(looper: Looper, async: Boolean): Handler {
        // When async is false, or when no async route exists, an ordinary Handler is returned.
        return if (async) {
            if (Build.VERSION.SDK_INT >= 28) {
                // This is a static method, so it is invoked with a null receiver; reflection
                // failures here propagate to the caller.
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                method.invoke(null, looper) as Handler
            } else {
                val constructor: Constructor<Handler>
                try {
                    constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                } catch (ignored: NoSuchMethodException) {
                    // Constructor absent. Fall back to a plain handler.
                    return Handler(looper)
                }
                // Passes a null callback and true for the boolean flag. Apart from a missing
                // constructor, any reflection failure here propagates.
                constructor.newInstance(looper, null, true)
            }

        } else {
            Handler(looper)
        }
    }

    fun createDispatcher(handler: Handler, name: String?): HandlerDispatcher =
        handler.asCoroutineDispatcher(name)

}
