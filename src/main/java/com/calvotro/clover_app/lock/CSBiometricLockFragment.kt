/*
 * Shows a fingerprint unlock screen. When the device reports biometrics as ready, it opens the
 * system biometric prompt as soon as its view is built, and again on each tap of the finger image.
 * A success from the prompt goes straight to the listener as onLockSucceed(0), and the password
 * text hands off to onUsePassword. The pattern-state hooks from the base fragment are left empty,
 * and the controller this fragment supplies reads the default stored key.
 */
package com.calvotro.clover_app.lock

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt

import com.calvotro.clover_app.R
import com.calvotro.clover_app.databinding.CsFragmentFingerUnLockBinding
import com.calvotro.clover_common.CSThreadpoolExecutorHelper
import com.calvotro.clover_app.helpers.click

class CSBiometricLockFragment: CSBaseLockFragment(){

    lateinit var binding: CsFragmentFingerUnLockBinding
    private var promptInfo: BiometricPrompt.PromptInfo? = null
    private var biometricPrompt: BiometricPrompt? = null
    /**
     * Stays null until initBiometric finds biometrics usable; startAuthentication treats null as
     * unavailable and returns without showing anything.
     */
    private var authCallback: BiometricPrompt.AuthenticationCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        inSaveInstanceState: Bundle?
    ): View {
        binding = CsFragmentFingerUnLockBinding.inflate(inflater)
        initView()
        super.onCreateView(inflater, container, inSaveInstanceState)
        return binding.root
    }

    private fun initView(){
        initBiometric()
        val gestureIconDrawable = loadCustomImage?.invoke()
        if (gestureIconDrawable != null) {
            binding.imageIcon.visibility = View.VISIBLE
            binding.imageIcon.setImageDrawable(gestureIconDrawable)
        }
        binding.textPassword.click {
            mListener?.onUsePassword()
        }
        binding.imageFinger.click {
            startAuthentication()
        }
    }

    private fun initBiometric(){
        requireContext().let {
            // If biometrics are not usable, authCallback is never set, so neither this call nor a
            // later tap on the finger image shows a prompt.
            if (!isBiometricSuccess(it)) {
                return
            }
            authCallback = object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    mListener?.onLockSucceed(0)
                }

            }
            startAuthentication()
        }

    }

    private fun startAuthentication(){
        // Each call builds a fresh prompt tied to this fragment, using the executor from
        // CSThreadpoolExecutorHelper.getMainThreadInstance(); the elvis return ends the call when
        // authCallback was never set.
        biometricPrompt = BiometricPrompt(this, CSThreadpoolExecutorHelper.getMainThreadInstance(),
            authCallback ?: return)

        // The library requires negative button text when device credentials are not allowed, so
        // build needs the cancel label here.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.cs_unlock_by_finger_title))
            .setNegativeButtonText(getString(R.string.cancel))
            .build()
        if (biometricPrompt != null && promptInfo != null && isAdded) {
            biometricPrompt!!.authenticate(promptInfo!!)
        }
    }

    companion object{
        /**
         * 生成实例
         */
        fun newInstance(): CSBiometricLockFragment {
            return CSBiometricLockFragment().also {
                it.arguments = Bundle().apply {

                }
            }
        }

        fun isBiometricSuccess(context: Context): Boolean {
            val manager = BiometricManager.from(context.applicationContext)
            val canAuthenticate = manager.canAuthenticate()
            // Only BIOMETRIC_SUCCESS counts as usable; any other code, such as no hardware or
            // nothing enrolled, yields false.
            val isOK = BiometricManager.BIOMETRIC_SUCCESS == canAuthenticate
            return isOK
        }
    }

    override fun onStateInit(state: Int) {

    }

    override fun onVerifySucceed(state: Int) {

    }

    override fun onVerifyFailed(state: Int) {

    }

    override fun setUpController(): CSPasswordVerifyController {
        // No customKey is set, so this controller reads the pattern stored under the default key.
        return CSDefaultGesturePasswordVerifyController(requireContext())
    }

}
