/*
 * Shows a color scheme and font editor with a terminal preview. User input from the spinners, seek
 * bar, save menu item and default-scheme button goes to the presenter, which calls back through
 * the view methods to update the preview, selection or title, or to deliver the result. Most view
 * callbacks run their work inside repeatOnStarted. The binding exists only between onCreateView
 * and onDestroyView. The screen mode comes from the arguments set by the two factory methods and
 * is passed to the presenter in onCreate.
 */
package app.charset

import analytics.Analytics
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import app.binding.ColorSchemeManagerBinding
import app.terminal.scheme.TerminalSchemeRegistry
import com.server.auditor.ssh.client.contracts.DataEntryView
import com.server.auditor.ssh.client.presenters.ColorSchemeManagerScreenPresenter
import lifecycle.repeatOnStarted
import listeners.ColorSchemeListener
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import contracts.ProxyEditorContract

class ColorSchemeSettingsFragment : MvpAppCompatFragment(), DataEntryView, ProxyEditorContract {

    /**
     * Set in onCreateView and nulled in onDestroyView; getBinding turns any access outside that
     * window into an IllegalStateException.
     */
    private var binding: ColorSchemeManagerBinding? = null

    /**
     * Receives the final position, scheme and typeface in onFontDialogResult; if it was never set,
     * the result is dropped but the screen still pops.
     */
    private var listener: ColorSchemeListener? = null

    /**
     * Starts as the color settings title and switches to the font title in showEmptyState;
     * getTitleResId reads it.
     */
    private var titleRes: Int = R.string.color_settings_dialog_title

    /**
     * Kept so that setupMenu can remove the previous provider before adding a new one, which stops
     * repeated calls from stacking save handlers.
     */
    private var menuProvider: MenuProvider? = null

    /**
     * requireContext means the presenter must first be reached while the fragment is attached, as
     * onCreate does.
     */
    private val presenter by moxyPresenter {
        val terminalSchemeRegistry = TerminalSchemeRegistry.getInstance(requireContext())
        val preferences = TermiusStorage.getInstance().getPreferences()
        ColorSchemeManagerScreenPresenter(terminalSchemeRegistry, preferences)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments setScreenMode is not called; missing keys read as false, and each
        // factory sets only one of the two flags.
        arguments?.let {
            presenter.setScreenMode(
                isSettingsMode = it.getBoolean(IS_SETTINGS_MODE, false),
                isGroupEditor = it.getBoolean(IS_GROUP_EDITOR, false)
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Not attached to the container; the fragment framework adds the returned root view
        // itself.
        binding = ColorSchemeManagerBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun showDialog(
        terminalSchemeNames: List<String>,
        typefacePath: String?,
        fontSize: Int,
        showFontControl: Boolean
    ) {
        // With font controls, the typeface and size rows are set up and the default-scheme button
        // is hidden; without them, the font rows are hidden and the button stays visible.
        repeatOnStarted {
            if (showFontControl) {
                setupTypefaceSpinner(typefacePath)
                setupFontSizeSeekBar(fontSize)
                hideDefaultSchemeButton()
            } else {
                hideFontControls()
            }
            setupMenu()
            applyFontPreview(fontSize, typefacePath)
            setupColorSchemeSpinner(terminalSchemeNames)
            bindDefaultSchemeClick()
        }
    }

    override fun onFontDialogResult(position: Int?, scheme: String?, typefaceModel: TypefaceModel?) {
        repeatOnStarted {
            listener?.onColorSchemeChanged(position, scheme, typefaceModel)
            // The listener is notified before the pop, so it gets the result while this fragment
            // is still on the back stack.
            parentFragmentManager.popBackStack()
        }
    }

    override fun selectPosition(position: Int) {
        repeatOnStarted {
            getBinding().colorSchemeSpinner.setSelection(position)
        }
    }

    /**
     * The foreground color goes to the preview text and the background color to the whole preview
     * view.
     */
    override fun moveItem(backgroundColor: Int, foregroundColor: Int) {
        repeatOnStarted {
            getBinding().terminalPreview.setTextColor(foregroundColor)
            getBinding().terminalPreview.setBackgroundColor(backgroundColor)
        }
    }

    /**
     * The number is both shown as the size label and applied as the preview text size in sp; for
     * example, 14 shows "14" and sets 14sp.
     */
    override fun removeItem(position: Int) {
        repeatOnStarted {
            getBinding().chooseFontSize.setText(position.toString())
            getBinding().terminalPreview.textSize = position.toFloat()
        }
    }

    override fun showEmptyState() {
        repeatOnStarted {
            // Only changes what getTitleResId returns; nothing here redraws a title already on
            // screen.
            titleRes = R.string.font_settings_dialog_title
        }
    }

    override fun getTitleResId(): Int {
        return titleRes
    }

    override fun onTypefaceSelected(selectedTypeface: TypefaceModel) {
        repeatOnStarted {
            Analytics.getInstance().reportTypefaceChanged(selectedTypeface.typefaceTitle)
            // The typeface title goes to analytics, and the font file is loaded from the app
            // assets at the model's path.
            val typeface = Typeface.createFromAsset(requireContext().assets, selectedTypeface.typefacePath)
            getBinding().terminalPreview.typeface = typeface
        }
    }

    fun onCurrentColorSchemeChanged(currentColorScheme: String) {
        repeatOnStarted {
            presenter.setCurrentColorScheme(currentColorScheme)
        }
    }

    fun onDefaultColorSchemeChanged(defaultColorScheme: String) {
        repeatOnStarted {
            presenter.setDefaultColorScheme(defaultColorScheme)
        }
    }

    fun onFontSettingsChanged(onFontSettingsChanged: ColorSchemeListener) {
        repeatOnStarted {
            listener = onFontSettingsChanged
        }
    }

    private fun applyFontPreview(fontSize: Int, typefacePath: String?) {
        // Sets the preview's size first, then its typeface, loaded from assets at typefacePath.
        getBinding().terminalPreview.textSize = fontSize.toFloat()

        val typeface = Typeface.createFromAsset(requireContext().assets, typefacePath)
        getBinding().terminalPreview.typeface = typeface
    }

    private fun setupColorSchemeSpinner(terminalSchemeNames: List<String>) {
        val adapter = ArrayAdapter<String>(
            requireContext(),
            R.layout.headerspiner,
            terminalSchemeNames
        )
        adapter.setDropDownViewResource(R.layout.simple_list_item)
        // Each selection, by the user or by selectPosition, is reported as an index into
        // terminalSchemeNames.
        getBinding().colorSchemeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                presenter.onColorSchemeSelected(position)
            }
        }
        getBinding().colorSchemeSpinner.adapter = adapter
    }

    private fun setupTypefaceSpinner(typefacePath: String?) {
        // The two arrays are read in parallel: the title at index i names the font whose asset
        // path is at index i of FontValues, so one spinner position serves both.
        val typefaceTitles = requireContext().resources.getStringArray(R.array.FontArray)
        val typefaces = requireContext().resources.getStringArray(R.array.FontValues)
        val adapterTypefaceSpinner = ArrayAdapter<String>(
            requireContext(),
            R.layout.headerspiner,
            typefaceTitles
        )
        adapterTypefaceSpinner.setDropDownViewResource(R.layout.simple_list_item)

        // Gives -1 when typefacePath is null or not in FontValues; the spinner then keeps its
        // default selection.
        val position = typefaces.indexOf(typefacePath)
        getBinding().chooseTypefaceSpinner.adapter = adapterTypefaceSpinner
        getBinding().chooseTypefaceSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                presenter.onTypefaceSelected(position, typefaceTitles, typefaces)
            }
        }

        if (position != NON_POSITION) {
            getBinding().chooseTypefaceSpinner.setSelection(position)
        }
    }

    private fun setupFontSizeSeekBar(fontSize: Int) {
        // The seek bar starts at zero, so its progress is the font size minus the minimum size
        getBinding().fontSizeSeekBar.max = MAX_PROGRESS - MIN_PROGRESS
        // Example: a size of 14 gives a progress of 12 on a bar whose max is 70, and dragging to
        // the end reports 72.
        getBinding().fontSizeSeekBar.progress = fontSize - MIN_PROGRESS
        getBinding().chooseFontSize.text = fontSize.toString()
        // The listener is attached after the initial progress is set, so that setup does not
        // report a size change.
        getBinding().fontSizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser is not checked, so later progress changes made in code also reach the
                // presenter.
                presenter.onFontSizeChanged(progress + MIN_PROGRESS)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    private fun setupMenu() {
        menuProvider?.let { requireActivity().removeMenuProvider(it) }
        // Bound to viewLifecycleOwner at RESUMED: the save item shows only while the view is
        // resumed and goes away when the view is destroyed.
        requireActivity().addMenuProvider(
            object : MenuProvider {

                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.editor_menu, menu)
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    if (menuItem.itemId == R.id.save) {
                        presenter.onSaveClicked()
                        return true
                    }
                    // Only save is claimed; other items are left to the activity and other providers.
                    return false
                }
            }.also { menuProvider = it },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    private fun getBinding() = binding ?: throw IllegalStateException()

    /**
     * Hides both the typeface row and the whole font size row, including its min, current and max
     * labels.
     */
    private fun hideFontControls() {
        repeatOnStarted {
            getBinding().typefaceTitle.visibility = View.GONE
            getBinding().chooseTypefaceSpinner.visibility = View.GONE
            getBinding().fontSizeLabel.visibility = View.GONE
            getBinding().fontSizeSeekBar.visibility = View.GONE
            getBinding().minFontSize.visibility = View.GONE
            getBinding().chooseFontSize.visibility = View.GONE
            getBinding().maxFontSize.visibility = View.GONE
        }
    }

    private fun hideDefaultSchemeButton() {
        repeatOnStarted {
            getBinding().buttonDefaultScheme.visibility = View.GONE
        }
    }

    private fun bindDefaultSchemeClick() {
        // Set even when the button is hidden in font mode, where the click cannot happen.
        getBinding().buttonDefaultScheme.setOnClickListener(::onDefaultSchemeClick)
    }

    private fun onDefaultSchemeClick(view: View?) {
        presenter.onDefaultSchemeClicked()
    }

    companion object {

        /**
         * Argument keys read in onCreate and written by the factory methods below.
         */
        private const val IS_SETTINGS_MODE = "is_settings_mode"
        private const val IS_GROUP_EDITOR = "is_group_editor"

        private const val NON_POSITION = -1

        /**
         * The bounds of the seek bar's range of font sizes, from 2 to 72 inclusive.
         */
        private const val MIN_PROGRESS = 2
        private const val MAX_PROGRESS = 72

        /**
         * Opens the screen in group editor mode, with settings mode left false.
         */
        fun newInstanceForGroupEditor() = ColorSchemeSettingsFragment().apply {
            arguments = Bundle().apply { putBoolean(IS_GROUP_EDITOR, true) }
        }

        /**
         * Opens the screen in settings mode, with group editor mode left false.
         */
        fun newInstanceForSettings() = ColorSchemeSettingsFragment().apply {
            arguments = Bundle().apply { putBoolean(IS_SETTINGS_MODE, true) }
        }
    }
}
