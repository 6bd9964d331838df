package coroutines

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * The scope a BlockContinuation's block runs in: invoke calls the block again, one level deeper.
 */
abstract class BlockScope<T, R> {
    abstract suspend fun invoke(receiver: T): R
}

/** Marks that no result is waiting to be handed on. */
internal val UNDECIDED: Result<Any?> = Result.success(COROUTINE_SUSPENDED)
