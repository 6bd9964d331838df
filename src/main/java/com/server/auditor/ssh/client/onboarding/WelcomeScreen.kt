/*
 * Shows an onboarding carousel of slides in a ViewPager2 with tab dots and acts as a passive view
 * for WelcomeScreenPresenter. The presenter drives it through initView, showSlides, setButtonType,
 * scrollToSlide, setTabsVisible, openSignUpChooser and closeWithResult. The fragment sends clicks,
 * back presses, page selections, carousel touch ends and a rewind flag back to the presenter. The
 * binding exists only between onCreateView and onDestroyView, and the back callback only between
 * onAttach and onDetach. Every view command runs its UI work inside repeatOnStarted.
 */
package com.server.auditor.ssh.client.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import app.binding.WelcomeBinding
import extensions.smoothScrollTo
import app.tagswipe.TouchInterceptView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.adapters.pagers.WelcomeCarouselAdapter
import com.server.auditor.ssh.client.contracts.account.WelcomeView
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import kotlin.math.abs

class WelcomeScreen : MvpAppCompatFragment(), WelcomeView {

    private var binding: WelcomeBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView has set binding to null.
     */
    private val requireBinding get() = binding ?: throw IllegalStateException()

    private val presenter by moxyPresenter { WelcomeScreenPresenter() }
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Built lazily, so requireContext runs only when showSlides first attaches it, after the
     * fragment is attached; each touch end is forwarded to the presenter.
     */
    private val touchCarouselView: TouchInterceptView by lazy {
        object : TouchInterceptView(requireContext()) {
            override fun onTouchEnded() {
                super.onTouchEnded()
                presenter.onCarouselTouched()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so back presses go to the presenter
        // while the callback is enabled.
        onBackPressedCallback =
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                presenter.onBackPressed()
            }.apply {
                isEnabled = true
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = WelcomeBinding.inflate(inflater, container, false)
        applyWindowInsets()
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (requireBinding.welcomeCarouselPager.adapter as WelcomeCarouselAdapter).release()
        binding = null
    }

    override fun onDetach() {
        // Undoes the registration made in onAttach.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    private fun applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding.root) { view, insets ->
            return@setOnApplyWindowInsetsListener insets.applyInsets(view)
        }
    }

    /**
     * Pads the root so content sits below the status bar and above the navigation bar, keeping the
     * existing horizontal padding; the insets are returned unchanged so child views still receive
     * them.
     */
    private fun WindowInsetsCompat.applyInsets(view: View): WindowInsetsCompat {
        val status = getInsets(WindowInsetsCompat.Type.statusBars()).top
        val bottom = getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        view.setPadding(
            view.paddingLeft,
            status,
            view.paddingRight,
            bottom
        )
        return this
    }

    private fun setupNextButton() {
        requireBinding.nextButton.setOnClickListener {
            presenter.onNextClick()
        }
    }

    private fun observeRewindToFirstSlide() {
        // Another destination can set this boolean in this entry's saved state; it defaults to
        // false, and each value seen is passed to the presenter and then removed so it is not
        // handled again.
        findNavController()
            .currentBackStackEntry
            ?.savedStateHandle
            ?.getLiveData<Boolean>("rewindToFirstSlideKey", false)
            ?.observe(viewLifecycleOwner) { rewindToFirstSlide ->
                presenter.onRewindToFirstSlide(rewindToFirstSlide)
                // Consume the flag so it is handled only once
                findNavController()
                    .currentBackStackEntry
                    ?.savedStateHandle
                    ?.remove<Boolean>("rewindToFirstSlideKey")

            }
    }

    private fun styleTab(tab: TabLayout.Tab, position: Int) {
        // Hides the first tab, so slide 0 shows no dot in the indicator while later slides keep
        // theirs.
        if (position == 0) tab.view.visibility = View.GONE
    }

    // Fades pages out as they move away from the center
    private fun applyFade(page: View, position: Float) {
        // Position is the page's offset from the center in page widths; for example, -0.25 gives
        // alpha 0.75, and any page at least one full page away is fully transparent.
        when {
            position <= -1f || position >= 1f -> page.alpha = 0f
            position == 0f -> page.alpha = 1f
            else -> page.alpha = 1f - abs(position)
        }
    }

    override fun initView() {
        repeatOnStarted {
            setupNextButton()
            observeRewindToFirstSlide()
        }
    }

    override fun showSlides(slides: List<WelcomeScreenSlide>) {
        repeatOnStarted {
            val adapter = WelcomeCarouselAdapter(slides)
            requireBinding.welcomeCarouselPager.adapter = adapter

            TabLayoutMediator(
                requireBinding.tabLayout,
                requireBinding.welcomeCarouselPager,
                true
            ) { tab, position ->
                styleTab(tab, position)
            }.attach()

            // Touch handling is attached to the pager's first child view, if there is one, rather
            // than to the pager itself.
            requireBinding.welcomeCarouselPager.children.firstOrNull()?.setOnTouchListener(touchCarouselView)
            requireBinding.welcomeCarouselPager.setPageTransformer { page, position ->
                applyFade(page, position)
            }
            // Forwards every selected page index to the presenter, including selections made by
            // swipes and by scrollToSlide.
            requireBinding.welcomeCarouselPager.registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) = presenter.onPageSelected(position)
                }
            )
        }
    }

    override fun setButtonType(buttonType: WelcomeScreenPresenter.ButtonType) {
        repeatOnStarted {
            // Continue and Next show the same label, and every button type clears the icon.
            val phrase = when (buttonType) {
                WelcomeScreenPresenter.ButtonType.GetStarted -> {
                    getString(R.string.get_started)
                }
                WelcomeScreenPresenter.ButtonType.Next -> {
                    getString(R.string.next)
                }
                WelcomeScreenPresenter.ButtonType.Continue -> {
                    getString(R.string.next)
                }
            }
            requireBinding.nextButton.text = phrase
            requireBinding.nextButton.icon = null
        }
    }

    override fun openSignUpChooser(slidesAmount: Int, isOnboarding: Boolean, rewindToFirstSlide: Boolean) {
        // Passes this fragment explicitly, unlike the other calls to repeatOnStarted.
        repeatOnStarted(this) {
            val action = WelcomeScreenDirections.actionWelcomeScreenToSignUpChooserScreen(
                slidesAmount,
                isOnboarding,
                rewindToFirstSlide,
            )
            findNavController().navigate(action)
        }
    }

    override fun scrollToSlide(position: Int, smoothScroll: Boolean) {
        repeatOnStarted {
            if (smoothScroll) {
                // Smooth scrolling goes through the smoothScrollTo extension with a fixed 400L
                // argument; otherwise the pager jumps to the page without animation.
                requireBinding.welcomeCarouselPager.smoothScrollTo(position, 400L)
            } else {
                requireBinding.welcomeCarouselPager.setCurrentItem(position, false)
            }
        }
    }

    override fun setTabsVisible(isVisible: Boolean) {
        repeatOnStarted {
            // Uses INVISIBLE rather than GONE, so the tab row keeps its space and the layout does
            // not shift.
            requireBinding.tabLayout.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun closeWithResult() {
        repeatOnStarted {
            // Hands result code 12 to whoever started the host activity, then finishes it.
            activity?.setResult(12)
            activity?.finish()
        }
    }

    companion object

}
