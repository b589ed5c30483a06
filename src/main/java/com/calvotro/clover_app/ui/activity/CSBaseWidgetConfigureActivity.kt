/*
 * Base screen for configuring a home-screen widget. Subclasses supply the titles, a preview
 * (either RemoteViews or a plain View), an optional app-specific view and a save action, and build
 * their setting rows inside initView through the addSetting* methods. Each row reports changes
 * through its listener and then calls refreshPreview, which rebuilds the preview container from
 * the current subclass values. onCreate runs initView before wiring the toolbar and save button,
 * draws the first preview, and after layout may hide the preview or stretch the app-specific view
 * based on measured heights. Rows are tagged so they can be found later to enable them or change
 * their summary.
 */
package com.calvotro.clover_app.ui.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.children
import com.calvotro.clover_app.R
import com.calvotro.clover_app.databinding.CsActivityWidgetConfigureBinding
import com.calvotro.clover_app.databinding.CsItemWidgetSettingBaseBinding
import com.calvotro.clover_app.databinding.CsItemWidgetSettingSeekBinding
import com.calvotro.clover_app.databinding.CsItemWidgetSettingSwitchBinding
import com.calvotro.clover_app.databinding.CsItemWidgetSettingTabBinding
import com.calvotro.clover_app.helpers.click
import com.calvotro.clover_app.helpers.getDp
import com.google.android.material.tabs.TabLayout

abstract class CSBaseWidgetConfigureActivity : AppCompatActivity() {
    private lateinit var binding: CsActivityWidgetConfigureBinding
    /**
     * Read in onCreate only after initView returns, so a subclass must set it before or inside
     * initView to get the add-to-launcher label.
     */
    var isNewCreated = false
    // Set once the post-layout check has dropped the preview to leave room for the settings.
    private var isPreviewDropped = false

    /**
     * The value becomes the tab's id and is what the tab listener receives when this option is
     * chosen.
     */
    data class CSBaseWidgetConfigureTab(val title: String, val value: Int, val icon: Drawable?)

    /**
     * Supplied by each widget configuration screen.
     */
    abstract val activityTitle: String
    abstract val settingStyleTitle: String?
    abstract val preview: View?
    abstract val remoteViews: RemoteViews?
    abstract val appSpecificView: View?
    abstract val miuiEditScheme: String

    /**
     * Called from onCreate after the binding exists, so the addSetting* methods can be used here.
     */
    abstract fun initView()
    abstract fun onSaveClicked()

    /**
     * Both flags request dark system-bar icons, which suit a light background.
     */
    private fun setLightSystemBars() {
        WindowInsetsControllerCompat(window, binding.root).isAppearanceLightStatusBars = true
        WindowInsetsControllerCompat(window, binding.root).isAppearanceLightNavigationBars = true
    }

    /**
     * Every addSetting* call also shows the outer config section, so it stays hidden for screens
     * that add no rows.
     */
    fun addSettingSwitchConfig(
        tag: String,
        title: String,
        checked: Boolean,
        listener: ((Boolean) -> Unit)
    ) {
        binding.viewConfigOut.visibility = View.VISIBLE
        CsItemWidgetSettingSwitchBinding.inflate(layoutInflater).apply {
            this.title.text = title
            switcher.isChecked = checked
            // The listener sees the new state before the preview is rebuilt, so the preview
            // reflects the change.
            switcher.setOnCheckedChangeListener { _, b ->
                listener.invoke(b)
                refreshPreview()
            }
            root.tag = tag
            binding.configWrapper.addView(root)
        }
    }

    fun addSettingTabConfig(
        tag: String,
        title: String,
        list: List<CSBaseWidgetConfigureTab>,
        selectedValue: Int,
        listener: ((Int) -> Unit)
    ) {
        binding.viewConfigOut.visibility = View.VISIBLE
        CsItemWidgetSettingTabBinding.inflate(layoutInflater).apply {
            this.title.text = title
            list.forEach {
                val tab = this.tabLayout.newTab()
                tab.id = it.value
                tab.text = it.title
                tab.icon = it.icon
                if (selectedValue == it.value) {
                    // The selection is posted, so it runs after the listener below is attached;
                    // the first added tab is auto-selected, so this fires either onTabSelected or
                    // onTabReselected and reports the initial value once, with a preview refresh.
                    this.tabLayout.post { tab.select() }
                }
                this.tabLayout.addTab(tab)
            }
            this.tabLayout.disableTooltip()
            this.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    listener.invoke(tab.id)
                    refreshPreview()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                // Tapping the current tab re-applies its value and redraws the preview.
                override fun onTabReselected(tab: TabLayout.Tab) {
                    listener.invoke(tab.id)
                    refreshPreview()
                }
            })
            root.tag = tag
            binding.configWrapper.addView(root)
        }
    }

    /**
     * The summary can be replaced later by updateSettingWidgetSummary, which looks up the summary
     * view under this row's tag.
     */
    fun addSettingWidgetConfig(tag: String, title: String, summary: String, listener: (() -> Unit)) {
        binding.viewConfigOut.visibility = View.VISIBLE
        CsItemWidgetSettingBaseBinding.inflate(layoutInflater).apply {
            this.title.text = title
            this.summary.text = summary
            this.root.click {
                listener.invoke()
                refreshPreview()
            }
            root.tag = tag
            binding.configWrapper.addView(root)
        }
    }

    fun addSettingWidgetSeekConfig(tag: String, title: String, progress: Int, listener: ((Int) -> Unit)) {
        binding.viewConfigOut.visibility = View.VISIBLE
        CsItemWidgetSettingSeekBinding.inflate(layoutInflater).apply {
            this.title.text = title
            // Set before the listener is attached, so the starting progress does not trigger a
            // callback.
            this.seekBar.progress = progress
            this.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // fromUser is not checked, so programmatic progress changes also reach the
                // listener and redraw the preview.
                override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) {
                    listener.invoke(value)
                    refreshPreview()
                }

                override fun onStartTrackingTouch(bar: SeekBar) {
                }

                override fun onStopTrackingTouch(bar: SeekBar) {
                }
            })
            root.tag = tag
            binding.configWrapper.addView(root)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CsActivityWidgetConfigureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setLightSystemBars()
        initView()
        binding.buttonSave.click {
            onSaveClicked()
        }
        binding.toolbar.title = activityTitle
        binding.toolbar.setNavigationOnClickListener { finish() }
        val styleTitle = settingStyleTitle
        if (styleTitle == null) {
            binding.textStyleTitle.visibility = View.GONE
        } else {
            binding.textStyleTitle.visibility = View.VISIBLE
            binding.textStyleTitle.text = styleTitle
        }
        val specificView = appSpecificView
        if (specificView != null) {
            binding.appSpecificView.visibility = View.VISIBLE
            binding.appSpecificView.addView(specificView)
        } else {
            binding.appSpecificView.visibility = View.GONE
        }
        if (isNewCreated) {
            binding.buttonSave.text = getString(R.string.add_to_launcher)
        } else {
            binding.buttonSave.text = getString(R.string.save)
        }
        // Draws the first preview from the values initView left in place.
        refreshPreview()
        // Once heights are measured, hide the preview or resize the app-specific view
        binding.appSpecificView.post {
            val scrollHeight = binding.scrollPreview.height
            val mainHeight = binding.layoutMain.height
            val baseAppearViewHeight = binding.appSpecificView.height
            val configOutViewHeight = binding.viewConfigOut.height
            val configInViewHeight = binding.viewConfigIn.height
            val bottomViewHeight = binding.viewBottom.height

            // Only the third branch below uses this: stretching happens only when these two
            // heights differ.
            val outerViewHeightEqualsToInnerViewHeight = configOutViewHeight == configInViewHeight
            // The branches are checked in order. If the app-specific view is shown and is under
            // 200dp, or the main layout is under 400dp, the preview is hidden. Otherwise, if
            // settings rows exist, the app-specific view is resized. For example, with a main
            // height of 900px and an inner config height of 300px, the view becomes 600px tall.
            if (binding.appSpecificView.visibility == View.VISIBLE && baseAppearViewHeight < getDp(200)) {
                // Recorded so that later refreshPreview calls keep the preview hidden instead of
                // showing it again.
                isPreviewDropped = true
                binding.scrollPreview.visibility = View.GONE
            } else if (binding.appSpecificView.visibility == View.VISIBLE && mainHeight < getDp(400)) {
                isPreviewDropped = true
                binding.scrollPreview.visibility = View.GONE
            } else if (binding.viewConfigOut.visibility == View.VISIBLE) {
                if (!outerViewHeightEqualsToInnerViewHeight && baseAppearViewHeight >= getDp(200)) {
                    binding.appSpecificView.apply {
                        layoutParams = layoutParams.apply {
                            height =
                                (mainHeight) - configInViewHeight// Let the app-specific view fill the remaining space
                        }
                    }
                }
            }
        }
    }

    fun refreshPreview() {
        // Clears the container on each call so repeated refreshes do not pile up views. It also
        // detaches a reused preview instance so that instance can be added again below.
        binding.previewContainer.removeAllViews()
        // RemoteViews takes priority; the preview view is shown only when there are no
        // RemoteViews. A preview that the post-layout check dropped stays hidden.
        val remoteView = remoteViews?.apply(baseContext, binding.previewContainer)
        val previewView = preview
        if (remoteView == null && previewView == null) {
            binding.scrollPreview.visibility = View.GONE
        } else if (remoteView != null) {
            binding.scrollPreview.visibility = if (isPreviewDropped) View.GONE else View.VISIBLE
            binding.previewContainer.addView(remoteView)
        } else {
            binding.scrollPreview.visibility = if (isPreviewDropped) View.GONE else View.VISIBLE
            binding.previewContainer.addView(previewView)
        }
    }

    fun setSettingWidgetEnabled(tag: String, enabled: Boolean) {
        // Only direct children of configWrapper are searched. If tags repeat, the first match
        // wins. An unknown tag does nothing.
        val view = binding.configWrapper.children.firstOrNull { it.tag == tag }
        view?.isEnabled = enabled
        (view as? ViewGroup)?.children?.forEach { it.isEnabled = enabled }
    }

    fun updateSettingWidgetSummary(tag: String, summary: String) {
        // findViewWithTag searches the whole subtree. Nothing changes if no row has the tag or the
        // row has no summary view, as with switch, tab and seek rows whose bindings do not
        // reference a summary.
        binding.configWrapper.findViewWithTag<ViewGroup>(tag)?.findViewById<TextView>(R.id.summary)?.text =
            summary
    }

}
