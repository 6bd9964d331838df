/*
 * Builds an AnimatedFactory by reflection. It looks up an implementation class by its fully
 * qualified name, finds its nine-parameter constructor and passes the caller's arguments through
 * in the same order. Any failure along the way is swallowed and reaches the caller as a null
 * result, so callers must handle null.
 */
package animated.factory

import com.facebook.common.executors.SerialExecutorService
import com.facebook.imagepipeline.animated.factory.AnimatedFactory
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.cache.AnimatedCache
import com.facebook.imagepipeline.cache.CountingMemoryCache
import com.facebook.imagepipeline.core.ExecutorSupplier
import java.util.concurrent.ExecutorService

object AnimatedFactoryLoader {
    /**
     * Only read as a guard here. While it is false, every call repeats the class lookup and builds
     * a new instance.
     */
    private var loaded: Boolean = false

    @JvmStatic
    fun createAnimatedFactory(platformBitmapFactory: PlatformBitmapFactory?,
                              frameCache: ExecutorSupplier?,
                              executorSupplier: CountingMemoryCache<*, *>?,
                              animatedCache: AnimatedCache,
                              enableAndroidAnimatedBGTaskSchedulingForOreoAndAbove: Boolean,
                              assignIntermediateResultFramesToBackingReferences: Boolean,
                              useBackingReferenceCountMask: Int,
                              debugLogCountIntervalMillis: Int,
                              executorService: ExecutorService?): AnimatedFactory? {
        if (!loaded) {
            try {
                // Class.forName throws ClassNotFoundException when the class is not on the
                // classpath, which lands in the catch and ends in a null return.
                val factoryImplClass = Class.forName(
                    "com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl")
                // The parameter types must match the constructor exactly, in this order; the ninth
                // argument is looked up as SerialExecutorService even though an ExecutorService is passed.
                val constructor = factoryImplClass.getConstructor(
                    PlatformBitmapFactory::class.java,
                    ExecutorSupplier::class.java,
                    CountingMemoryCache::class.java,
                    AnimatedCache::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    SerialExecutorService::class.java)
                // The Boolean and Int values are boxed by Kotlin and unboxed by newInstance into
                // the primitive parameters. An executorService that is neither null nor a
                // SerialExecutorService makes newInstance throw IllegalArgumentException. That
                // exception is caught, and so is any exception thrown by the constructor itself,
                // so either case ends in null.
                val factory = constructor.newInstance(
                    platformBitmapFactory, frameCache, executorSupplier,
                    animatedCache, enableAndroidAnimatedBGTaskSchedulingForOreoAndAbove,
                    assignIntermediateResultFramesToBackingReferences,
                    useBackingReferenceCountMask, debugLogCountIntervalMillis, executorService)
                // The created instance is cast and returned
                return factory as AnimatedFactory

            } catch (ignored: Throwable) {
            }
        }
        // Null is returned when construction did not succeed.
        return null
    }
}
