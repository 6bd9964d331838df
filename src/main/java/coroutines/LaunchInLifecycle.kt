package coroutines

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs the block once on the owner's lifecycle scope; it is cancelled when the owner is destroyed.
 */
fun LifecycleOwner.launchInLifecycle(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(block = block)
