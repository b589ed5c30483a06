/*
 * Shows a single lock fragment in R.id.container, chosen from intent extras. In mode 0, with
 * biometrics enabled and available, it shows the biometric fragment; otherwise it shows the
 * gesture fragment when type is 0, or the password fragment. Each fragment receives lockListener,
 * plus a custom verify controller when a subclass provides one. onCreate and onNewIntent both read
 * the intent and then rebuild, which replaces the current fragment. Any success sets RESULT_OK and
 * finishes.
 */
package com.calvotro.clover_app.lock

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.calvotro.clover_app.R
import com.calvotro.clover_app.helpers.fullScreen

abstract class CSBaseLockActivity2 : FragmentActivity() {
    /**
     * The fragment last placed in the container; setOnSetLockListener acts on it.
     */
    private var currentFragment: Fragment? = null

    private var mode: Int = 0
    /**
     * 0 selects the gesture lock, and any other value selects the password lock.
     */
    private var type: Int = 0

    private var customKey: String? = null
    private var biometricEnabled: Boolean = false // 参数里设置

    /**
     * Given to every fragment this activity shows: success closes with RESULT_OK, "use password"
     * swaps the fingerprint for the gesture or password lock.
     */
    private val lockListener = object : OnSetLockListener {
        // The state is ignored, so every success closes the activity the same way.
        override fun onLockSucceed(state: Int) {
            setResult(RESULT_OK)
            finish()
        }

        // Replaces the biometric fragment with the gesture or password fragment picked from the
        // current mode and type.
        override fun onUsePassword() {
            showLockFragment()
        }

        override fun onForgotPassword() {
        }
    }

    /**
     * 自定义密码校验控制器，返回 null 时使用 fragment 自身的
     */
    open fun setUpCustomController(): CSPasswordVerifyController? {
        return null
    }

    private fun showBiometricFragment() {
        val fragment = CSBiometricLockFragment.newInstance()
        // Called once per fragment shown. Injecting the controller before the fragment's onCreate
        // makes the fragment skip its own setUpController.
        setUpCustomController()?.also {
            fragment.setPasswordVerifyController(it)
        }
        fragment.mListener = lockListener
        currentFragment = fragment
        // replace removes the fragment shown before, so only one lock fragment is in the container
        // at a time.
        supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(R.id.container, currentFragment!!, "biometric").commit()
    }

    private fun showLockFragment() {
        val tag: String
        if (type == 0) {
            val fragment = CSGestureLockFragment.newInstance(mode, customKey)
            setUpCustomController()?.also {
                fragment.setPasswordVerifyController(it)
            }
            currentFragment = fragment
            tag = "gesture"
        } else {
            val fragment = CSPasswordLockFragment.newInstance(mode, customKey)
            setUpCustomController()?.also {
                fragment.setPasswordVerifyController(it)
            }
            currentFragment = fragment
            tag = "password"
        }
        (currentFragment as CSBaseLockFragment).mListener = lockListener
        supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(R.id.container, currentFragment!!, tag).commit()
    }

    private fun initView() {
        actionBar?.hide()

        // Biometrics are used only in mode 0, only when the BIOMETRIC_ENABLED extra is true, and
        // only when isBiometricSuccess returns true.
        if (mode == 0 && biometricEnabled && CSBiometricLockFragment.isBiometricSuccess(this)) {
            showBiometricFragment()
        } else {
            showLockFragment()
        }
        // The !! throws if the layout lacks view_wrapper.
        val rootView = findViewById<LinearLayout>(R.id.view_wrapper)!!
        fullScreen { insets ->
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the top padding changes, to the system bar inset, so content sits below the
            // status bar; the other paddings are kept.
            rootView.setPadding(rootView.paddingLeft, systemBarInsets.top, rootView.paddingRight, rootView.paddingBottom)
        }
    }

    private fun readIntent() {
        // With no intent, the fields keep their previous values (the defaults on first creation).
        if (intent != null) {
            mode = intent.getIntExtra("Mode", 0)
            type = intent.getIntExtra("Type", 0)
            customKey = intent.getStringExtra("CS_ARG_CUSTOM_KEY")
            biometricEnabled = intent.getBooleanExtra("BIOMETRIC_ENABLED", false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cs_activity_lock)
        // readIntent must run before initView, which reads mode, type and biometricEnabled.
        readIntent()
        initView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, readIntent would read the old intent's extras.
        setIntent(intent)
        readIntent()
        initView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // No item is handled here; every selection goes to super.
        when (item.itemId) {

        }
        return super.onOptionsItemSelected(item)
    }

    fun setOnSetLockListener(mListener: OnSetLockListener?) {
        // Only the current fragment changes; a fragment shown later gets lockListener again
        // instead.
        if (currentFragment != null) {
            if (currentFragment is CSBaseLockFragment) {
                (currentFragment as CSBaseLockFragment).mListener = mListener
            }
        }
    }

    companion object
}
