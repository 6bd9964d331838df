package scopes

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs the block on the scope of the fragment's view, so it is cancelled when the view is
 * destroyed. Only valid while the fragment has a view.
 */
fun Fragment.launchInViewScope(block: suspend CoroutineScope.() -> Unit): Job =
    viewLifecycleOwner.lifecycleScope.launch(block = block)
