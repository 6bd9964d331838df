/*
 * Runs a suspend block that calls itself through invoke without growing the thread stack. Each
 * nested invoke stores its caller's continuation and argument, then suspends. runLoop then starts
 * the block again with that argument and hands each finished value back to the waiting caller. The
 * completion, receiver and result fields are shared across passes, and runLoop must be called to
 * drive everything.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal class BlockContinuation<T, R>(
    private var function: suspend BlockScope<T, R>.(T) -> R,
    private var receiver: Any?
) : BlockScope<T, R>(), Continuation<R> {
    /**
     * This starts as the object itself, so the outermost call's final value lands in resumeWith.
     */
    private var completion: Continuation<Any?>? = this as Continuation<Any?>
    /**
     * UNDECIDED means the call in receiver still needs to be started; any other value is waiting
     * to be delivered to completion.
     */
    private var result: Result<Any?> = UNDECIDED

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<R>) {
        // Clearing completion is the stop signal: the next pass of runLoop returns the stored
        // result.
        completion = null
        this.result = result
    }

    // Records the pending call and suspends; runLoop picks it up.
    override suspend fun invoke(receiver: T): R = suspendCoroutineUninterceptedOrReturn { completion ->
        this.completion = completion as Continuation<Any?>
        this.receiver = receiver
        COROUTINE_SUSPENDED
    }

    // Drives the block iteratively until the outermost call has completed.
    fun runLoop(): Any? {
        while (true) {
            val result = result
            val completion = completion ?: return result.getOrThrow()

            if (UNDECIDED == result) {
                val res: Any? = try {
                    function.startCoroutineUninterceptedOrReturn(this, receiver as T, completion)
                } catch (e: Throwable) {
                    // The exception reaches the waiting caller as a failure, so it can be caught
                    // further up the chain of calls.
                    completion.resumeWith(Result.failure(e))
                    continue
                }
                // COROUTINE_SUSPENDED means invoke has already set a new completion and receiver
                // for the next pass.
                if (res !== COROUTINE_SUSPENDED)
                    completion.resumeWith(Result.success(res))
            } else {
                // This is reset before resuming, so that a nested invoke reached during the resume
                // starts fresh.
                this.result = UNDECIDED
                completion.resumeWith(result)
            }
        }
    }
}
