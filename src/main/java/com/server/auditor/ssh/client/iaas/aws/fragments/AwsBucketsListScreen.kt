/*
 * Shows a list of host buckets passed in through navigation arguments and returns the user's
 * choice to the calling activity. The presenter is built from navArgs.bucketsArray and drives this
 * view through initView, navigateUp and finishSelection, while the fragment only draws rows and
 * forwards taps. Bucket rows reuse HostsRecyclerAdapter, and a drag-state change on a row is
 * treated as a click. The view binding exists only between onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.AwsBucketsListBinding
import app.hosts.DragCallbacks
import app.hosts.ListItem
import app.hosts.StateChangeListener
import app.hosts.list.HostsRecyclerAdapter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.HostBucketSelectionView
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.presenters.sftp.AwsBucketsListPresenter
import lifecycle.repeatOnCreated
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class AwsBucketsListScreen : MvpAppCompatFragment(), HostBucketSelectionView {
    private val navArgs: AwsBucketsListArgs by navArgs()

    private lateinit var awsBucketsAdapter: HostsRecyclerAdapter

    /**
     * The presenter is created from the navigation arguments, so those arguments must carry
     * bucketsArray.
     */
    private val presenter: AwsBucketsListPresenter by moxyPresenter {
        AwsBucketsListPresenter(navArgs.bucketsArray)
    }

    /**
     * Only onDragStateChanged does anything: it passes the row position to
     * presenter.onBucketClicked. The location and drop callbacks always return false.
     */
    private val itemListener = object : DragCallbacks {
        override fun onDragStateChanged(position: Int, listener: StateChangeListener) {
            this@AwsBucketsListScreen.repeatOnCreated {
                presenter.onBucketClicked(position)
            }
        }

        override fun onDragLocation(position: Int, point: Point, listener: StateChangeListener): Boolean {
            return false
        }

        override fun onDropAllowed(position: Int, listener: StateChangeListener): Boolean {
            return false
        }
    }

    private var _binding: AwsBucketsListBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _binding.
     */
    private val binding: AwsBucketsListBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Each call builds a new layout manager and adapter, replacing any earlier list instead of
     * updating it.
     */
    private fun renderBuckets(list: List<ListItem>) {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        awsBucketsAdapter = HostsRecyclerAdapter(list, itemListener)
        binding.recyclerView.adapter = awsBucketsAdapter
    }

    private fun setupToolbar() {
        binding.toolbar.title.text = getString(R.string.bucket_selection_title)
        binding.toolbar.backButton.setOnClickListener(::onBackClicked)
    }

    private fun onBackClicked(v: View) {
        presenter.onBackPressed()
    }

    override fun initView(bucketsArrayList: List<ListItem>) {
        repeatOnCreated {
            setupToolbar()
            renderBuckets(bucketsArrayList)
        }
    }

    override fun navigateUp() {
        repeatOnCreated {
            findNavController().navigateUp()
        }
    }

    override fun finishSelection(hostBucketWrapper: HostBucketWrapper) {
        repeatOnCreated {
            val activity = requireActivity()
            // The caller reads the chosen wrapper under "selected_aws_host", with result code
            // 1002, and then the whole activity finishes, not just this screen.
            val intent = Intent().putExtra("selected_aws_host", hostBucketWrapper)
            activity.setResult(1002, intent)
            activity.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = AwsBucketsListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to stop holding
        // destroyed views.
        _binding = null
    }
}
