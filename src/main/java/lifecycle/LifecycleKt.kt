package lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withStarted

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The coroutine lives in lifecycleScope, so the block restarts each time the owner reaches
 * CREATED and is cancelled below it, until the owner is destroyed.
 */
fun LifecycleOwner.repeatOnCreated(block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launch {
        this@repeatOnCreated.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED, block)
    }
}

/**
 * Same pattern at STARTED: the block is cancelled on stop and launched again on the next start.
 */
fun LifecycleOwner.repeatOnStarted(block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launch {
        this@repeatOnStarted.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED, block)
    }
}

/**
 * Runs the block once, as soon as the owner is started: a command to a screen that may be stopped
 * waits for it.
 */
fun repeatOnStarted(owner: LifecycleOwner, block: () -> Unit) {
    owner.lifecycleScope.launch { owner.withStarted(block) }
}
