package animated.factory

import a9.d_2
import a9.r_2
import c9.f_2
import com.facebook.imagepipeline.animated.factory.AnimatedFactory
import z8.b_2
import java.util.concurrent.ExecutorService

/**
 * Holds the loaded flag; nothing shown ever sets it, so the reflective lookup runs on every call.
 */
object AnimatedFactoryLoader {
    private var loaded: Boolean = false

    @JvmStatic
    fun createAnimatedFactory(platformBitmapFactory: b_2?,
                              frameCache: f_2?,
                              executorSupplier: r_2?,
                              animatedCache: d_2,
                              enableAndroidAnimatedBGTaskSchedulingForOreoAndAbove: Boolean,
                              assignIntermediateResultFramesToBackingReferences: Boolean,
                              useBackingReferenceCountMask: Int,
                              debugLogCountIntervalMillis: Int,
                              executorService: ExecutorService?): AnimatedFactory? {
        // Any failure, such as the class being absent, a constructor mismatch or a failed cast, is
        // swallowed, and the method still returns null.
        if (!loaded) {
            try {
                val factoryImplClass = Class.forName(
                    "com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl")
                // The parameter types must match the constructor exactly, in this order; the ninth
                // argument is looked up as v7.d_2 even though an ExecutorService is passed.
                val constructor = factoryImplClass.getConstructor(
                    b_2::class.java,
                    f_2::class.java,
                    r_2::class.java,
                    d_2::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    v7.d_2::class.java)
                val factory = constructor.newInstance(
                    platformBitmapFactory, frameCache, executorSupplier,
                    animatedCache, enableAndroidAnimatedBGTaskSchedulingForOreoAndAbove,
                    assignIntermediateResultFramesToBackingReferences,
                    useBackingReferenceCountMask, debugLogCountIntervalMillis, executorService)
                // The created instance is only type-checked; it is not kept
                factory as AnimatedFactory

            } catch (ignored: Throwable) {
            }
        }
        // Null is always returned, whether or not construction succeeded.
        return null
    }
}
