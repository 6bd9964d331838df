package lifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import kotlinx.coroutines.launch

/**
 * Runs the block once, when the fragment's view has reached STARTED, at once when it already has. A
 * block that comes while the fragment has no view, or whose view is destroyed before it starts, is
 * dropped, so the block may read the view binding.
 */
fun Fragment.withStartedViews(block: () -> Unit) {
    val owner = viewLifecycleOwnerLiveData.value ?: return
    owner.lifecycleScope.launch {
        owner.withStarted(block)
    }
}
