/*
 * Gives a debug screen for driving CSPresentationManager by hand and for showing its state.
 * onCreate reads the optional ad JSON argument. onCreateView inflates the layout and calls
 * initView, which wires each button to a manager entry point. Most buttons then call
 * refreshDebugInfo, which rebuilds one styled text block from the manager's start info,
 * presentation list and stored histories. The three URL buttons save an override to shared
 * preferences, then relaunch the app and kill the current process.
 */
package com.calvotro.clover_app.ui.fragment

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvotro.clover_app.R
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper
import com.calvotro.clover_app.helpers.click
import com.calvotro.clover_app.helpers.closeKeyboard
import com.calvotro.clover_app.helpers.dealWithUrl
import com.calvotro.clover_app.helpers.presentation.CSAdPresentationController
import com.calvotro.clover_app.helpers.presentation.CSPresentationManager
import com.calvotro.clover_app.models.presentaion.CSAppStartInfoModel
import com.calvotro.clover_app.models.presentaion.CSPresentationHistoryModel
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Bundle key that newInstance writes the ad JSON under and onCreate reads it back from.
 */
private const val ARG_PARAM_AD_JSON = "ARG_PARAM_AD_JSON"

class CSPresentationDebugFragment : Fragment() {

    private var adJson: String? = null

    /**
     * Assigned in onCreateView before initView runs; refreshDebugInfo and every click handler read
     * it, so touching it before inflation throws UninitializedPropertyAccessException.
     */
    lateinit var rootView: View

    /**
     * Passes the new switch state to the manager; initView reads the current state from the same
     * callback by passing null.
     */
    private fun applyAppDebugSwitch(buttonView: CompoundButton?, isChecked:Boolean) {
        CSPresentationManager.appIsDebugCallback(isChecked)
    }

    /**
     * Builds one controller on the application context, loads its config list from the raw JSON
     * text and registers it with the manager as a one-element list; context!! throws if the
     * fragment is not attached.
     */
    private fun loadAdJson(adJson:String) {
        val ad = CSAdPresentationController(this.context!!.applicationContext as Application)
        ad.loadConfigList(adJson)
        CSPresentationManager.loadCustomPresentations(
            arrayListOf(
                ad
            )
        )

    }

    /**
     * Rebuilds the whole debug text on each call. Per presentation it appends the bold name, the
     * model as indented JSON, its history in red, then each group's history under a bold red
     * title. Gson output is parsed back into a JSONObject only so that toString(4) can indent it
     * by four spaces.
     */
    private fun refreshDebugInfo() {
        rootView.findViewById<TextView>(R.id.text_app_start_info).text = CSPresentationManager.currentAppStartInfo.toString()
        val presentation = rootView.findViewById<TextView>(R.id.text_presentation);
        val sb = SpannableStringBuilder()
        val gson = Gson()
        for (model in CSPresentationManager.presentationList) {

            val spannableString = SpannableString(model.presentationName)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at the span edges out of the bold
            // style.
            spannableString.setSpan(StyleSpan(android.graphics.Typeface.BOLD),0,model.presentationName.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append(spannableString).append("\n")
            sb.append(JSONObject(gson.toJson(model)).toString(4)).append("\n\n")
            val historystr = JSONObject(gson.toJson(CSPresentationManager.getHistory(model.presentationName))).toString(4)
            sb.append(SpannableString(historystr).apply {
                setSpan(
                    ForegroundColorSpan(Color.RED),
                    0,
                    historystr.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            })
            // With null groups, no group section is written. With groups ["a","b"], two "Group
            // History:" blocks are written, each after a blank line, and an extra blank line
            // follows them. Group histories are looked up through the same getHistory call, keyed
            // by group name.
            if(model.groups!=null) {
                for (group in model.groups!!) {
                    sb.append("\n\n")
                    val title = "Group History: $group"
                    sb.append(SpannableString(title).apply {
                        setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(ForegroundColorSpan(Color.RED), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    })
                    sb.append("\n")
                    val groupHistory =
                        gson.toJson(CSPresentationManager.getHistory(group))

                    sb.append(
                        JSONObject(
                            groupHistory
                        ).toString(4)
                            .let { SpannableString(it).apply {
                            setSpan(
                                ForegroundColorSpan(Color.RED),
                                0,
                                it.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        } })
                }
                sb.append("\n\n")
            }
            sb.append("\n\n")
        }


        // The builder is assigned directly so the TextView keeps the bold and colour spans.
        presentation.text = sb;

    }

    /**
     * Wires every control on the inflated layout. rootView must already be set. It ends with one
     * render.
     */
    fun initView() {


        rootView.findViewById<TextView>(R.id.text_package_name).apply {
            text = this.context.packageName
        }
        rootView.findViewById<Switch>(R.id.switch_is_debug).apply {
            // isChecked is set before the listener is attached, so this initial value is not sent
            // back through applyAppDebugSwitch.
            isChecked = CSPresentationManager.appIsDebugCallback(null)
            setOnCheckedChangeListener { buttonView, isChecked-> applyAppDebugSwitch(buttonView, isChecked) }
        }
        rootView.findViewById<TextView>(R.id.trigger_launch).click {
            CSPresentationManager.tryToShowOnAppLaunch(requireActivity())
            refreshDebugInfo()
        }
        // Calls the launch entry point twice back to back before a single refresh, so the shown
        // history reflects both calls.
        rootView.findViewById<TextView>(R.id.trigger_launch_double).click {
            CSPresentationManager.tryToShowOnAppLaunch(requireActivity())
            CSPresentationManager.tryToShowOnAppLaunch(requireActivity())
            refreshDebugInfo()
        }
        rootView.findViewById<TextView>(R.id.trigger_foreground).click {
            CSPresentationManager.tryToShowOnAppForeground(requireActivity())
            refreshDebugInfo()
        }
        // Hands the typed text to dealWithUrl; no refresh follows, since no manager state is
        // touched here.
        rootView.findViewById<TextView>(R.id.trigger_url).click {
            val url = rootView.findViewById<EditText>(R.id.text_url)
                .text
            rootView.context.dealWithUrl(url.toString())
        }
        rootView.findViewById<TextView>(R.id.trigger_in_view).click {
            // it.rootView is the top of the clicked view's window hierarchy, not the rootView
            // field. The cast throws ClassCastException if that top view is not a FrameLayout.
            val trigger = it.rootView.findViewById<EditText>(R.id.edit_trigger_inview_custom);
            CSPresentationManager.tryToShowInView(it.rootView as FrameLayout, trigger.text.toString())
            refreshDebugInfo()
        }
        // Same container and trigger field as the in-view button, but calls the pre-show entry
        // point.
        rootView.findViewById<TextView>(R.id.trigger_pre_in_view).click {
            val trigger = it.rootView.findViewById<EditText>(R.id.edit_trigger_inview_custom);
            CSPresentationManager.tryToPreShowInView(it.rootView as FrameLayout, trigger.text.toString())
            refreshDebugInfo()
        }
        rootView.findViewById<TextView>(R.id.trigger_custom).click {

            val trigger = it.rootView.findViewById<EditText>(R.id.edit_trigger_custom);
            CSPresentationManager.tryToShowOnCustomTrigger(requireActivity(), trigger.text.toString())
            refreshDebugInfo()
        }

        // Overwrites the stored start info with a fresh model for the current version code, then
        // reloads it so the manager's cached copy matches what was saved.
        rootView.findViewById<TextView>(R.id.clear_app_start_info).click {
            CSAppStartInfoModel.saveModel(it.context, CSAppStartInfoModel(CSPresentationManager.currentVersionCode))
            CSPresentationManager.currentAppStartInfo = CSAppStartInfoModel.getAppStartInfoModel(it.context, CSPresentationManager.currentVersionCode)
            refreshDebugInfo()
        }

        // Clears every stored presentation history, resets the showing flag so the manager does
        // not treat a presentation as on screen, and sets privacy confirmation back to false.
        rootView.findViewById<TextView>(R.id.clear_history).click {
            CSPresentationHistoryModel.clearAll(it.context)
            CSPresentationManager.showingPresentation = false
            CSAppSharedPreferencesHelper.setConfirmPrivacy(it.context,false)
            refreshDebugInfo()
        }
        // Reads the JSON fresh from the edit box on each click. toString never returns null, so
        // the let block always runs, even for an empty field.
        rootView.findViewById<TextView>(R.id.add_ad_json).click {
            adJson = it.rootView.findViewById<EditText>(R.id.edit_ad_json).text.toString()
            adJson?.let {
                loadAdJson(it)
            }
            refreshDebugInfo()
            requireActivity().closeKeyboard()
        }
        // Only empties the input; presentations already loaded through add_ad_json stay
        // registered.
        rootView.findViewById<TextView>(R.id.clear_ad_json).click {
            it.rootView.findViewById<EditText>(R.id.edit_ad_json).text.clear()
            requireActivity().closeKeyboard()
        }
        // Pre-fills the three URL fields with the saved overrides.
        val text_cloud_page = rootView.findViewById<TextView>(R.id.edit_cloud_page_url);
        text_cloud_page.text = CSAppSharedPreferencesHelper.getCustomCloudPageUrl(text_cloud_page.context)
        val edit_user_url = rootView.findViewById<TextView>(R.id.edit_user_url);
        edit_user_url.text = CSAppSharedPreferencesHelper.getCustomUserUrl(edit_user_url.context)
        val edit_sync_url = rootView.findViewById<TextView>(R.id.edit_sync_url);
        edit_sync_url.text = CSAppSharedPreferencesHelper.getCustomSyncUrl(edit_sync_url.context)
        // Blank text stores null and non-blank text stores the typed URL. The app is then
        // relaunched from its own launch intent and the current process is killed.
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and !!
        // then throws.
        rootView.findViewById<TextView>(R.id.button_use_cloud_page_url).click {

            val edit_cloud_page_url = it.rootView.findViewById<EditText>(R.id.edit_cloud_page_url);
            if (edit_cloud_page_url.text.isBlank()) {
                CSAppSharedPreferencesHelper.setCustomCloudPageUrl(it.context, null)
            } else {
                CSAppSharedPreferencesHelper.setCustomCloudPageUrl(it.context, edit_cloud_page_url.text.toString())
            }


            val intent: Intent = it.context.packageManager.getLaunchIntentForPackage(
                it.context.packageName
            )!!

            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )

            startActivity(intent)

            Process.killProcess(Process.myPid())

            requireActivity().closeKeyboard()
        }
        // Same save-and-relaunch sequence as the cloud page button, applied to the sync URL
        // override.
        rootView.findViewById<TextView>(R.id.button_use_sync_url).click {
            val edit_sync_url = it.rootView.findViewById<EditText>(R.id.edit_sync_url);
            if (edit_sync_url.text.isBlank()) {
                CSAppSharedPreferencesHelper.setCustomSyncUrl(it.context, null)
            } else {
                CSAppSharedPreferencesHelper.setCustomSyncUrl(it.context, edit_sync_url.text.toString())
            }


            val intent: Intent = it.context.packageManager.getLaunchIntentForPackage(
                it.context.packageName
            )!!

            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )

            startActivity(intent)

            Process.killProcess(Process.myPid())

            requireActivity().closeKeyboard()
        }
        // Same save-and-relaunch sequence, applied to the user URL override.
        rootView.findViewById<TextView>(R.id.button_use_user_url).click {
            val edit_user_url = it.rootView.findViewById<EditText>(R.id.edit_user_url);
            if (edit_user_url.text.isBlank()) {
                CSAppSharedPreferencesHelper.setCustomUserUrl(it.context, null)
            } else {
                CSAppSharedPreferencesHelper.setCustomUserUrl(it.context, edit_user_url.text.toString())
            }


            val intent: Intent = it.context.packageManager.getLaunchIntentForPackage(
                it.context.packageName
            )!!

            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )

            startActivity(intent)

            Process.killProcess(Process.myPid())

            requireActivity().closeKeyboard()
        }


        // First render, once every listener is in place.
        refreshDebugInfo()
    }

    /**
     * Restores adJson from the arguments bundle; it stays null when newInstance was given no JSON.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            adJson = it.getString(ARG_PARAM_AD_JSON)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_c_s_presentaiton_debug, container, false)
        // initView runs only after inflation because it looks up views through rootView.
        initView()
        return rootView
    }

    /**
     * Re-renders on each resume, so the text reflects manager state that changed while the
     * fragment was not visible.
     */
    override fun onResume() {
        super.onResume()
        refreshDebugInfo()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param adJson Parameter 1.
         * @return A new instance of fragment CSPresentationDebugFragment.
         */
        @JvmStatic
        fun newInstance(adJson : String? = null) =
            CSPresentationDebugFragment().apply {
                // The value is stored even when null; onCreate then reads back null.
                arguments = Bundle().apply {
                    putString(ARG_PARAM_AD_JSON, adJson)
                }
            }
    }

}
