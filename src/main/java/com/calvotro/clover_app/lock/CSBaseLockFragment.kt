/*
 * Base for lock input fragments that runs a small state machine on mState around a
 * CSPasswordVerifyController. onPasswordInputFinished verifies the input, except in state 1, and
 * handleVerifyResult moves between states: 2 goes to 1, 1 goes to 4 after caching the input, 4
 * saves it, 3 saves an empty password, and 0 only reports success. Subclasses draw each state in
 * onStateInit and react in onVerifySucceed and onVerifyFailed. The controller comes from
 * setPasswordVerifyController if that is called before onCreate; otherwise it comes from
 * setUpController.
 */
package com.calvotro.clover_app.lock

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class CSBaseLockFragment: Fragment() {

    var mState = 0//当前的模式是创建还是校验
    var loadCustomImage: (() -> Drawable)? = null
    var loadCustomTitle: (() -> CharSequence)? = null
    var loadCustomHint: (() -> CharSequence)? = null
    /**
     * Set by injection or by onCreate, so setUpController runs at most once and never overrides an
     * injected controller.
     */
    private var controllerSet = false
    /**
     * Must be set by onCreate, because onCreateView reads it.
     */
    protected lateinit var passwordVerifyControllerInner: CSPasswordVerifyController
    /**
     * 是否展示忘记密码
     */
    var isEnableForgotPassword: Boolean = true
    var isEnableToast: Boolean = true

    abstract fun onVerifyFailed(currentState: Int)

    abstract fun onVerifySucceed(currentState: Int)

    abstract fun onStateInit(currentState: Int)

    var mListener: OnSetLockListener? = null

    private fun verifyInput(rawPassWord: MutableList<Int>): Boolean {
        return passwordVerifyControllerInner.verifyPassword(rawPassWord)
    }

    private fun savePassword(rawPassWord: List<Int>) {
        passwordVerifyControllerInner.savePassWord(rawPassWord)
    }

    private fun cacheInputPassword(rawPassWord: MutableList<Int>) {
        passwordVerifyControllerInner.cachePassword(rawPassWord)
    }

    /**
     * 处理成功后相关逻辑，比如修改、删除、验证成功后
     */
    private fun handleVerifyResult(currentState: Int, rawPassWord: MutableList<Int>) {
        onVerifySucceed(currentState)
        // Starts from the current state, so states 0, 3 and 4 keep mState and trigger no
        // onStateInit.
        var newState = mState
        when (currentState) {
            0 -> {
                mListener?.onLockSucceed(currentState)
            }
            1 -> {
                newState = 4//二次输入密码
                cacheInputPassword(rawPassWord)
            }
            2 -> {
                newState = 1//已成功验证原密码
            }
            3 -> {
                // After input passes verification in state 3, an empty list is saved as the
                // password.
                savePassword(emptyList())
                mListener?.onLockSucceed(currentState)
            }
            4 -> {
                savePassword(rawPassWord)
                mListener?.onLockSucceed(currentState)
            }
        }
        // onStateInit runs only when the state actually changes, for example 2 to 1 or 1 to 4.
        if (newState != mState) {
            mState = newState
            onStateInit(mState)
        }
    }

    /**
     * 处理失败后相关逻辑，比如修改、删除、验证失败后
     */
    private fun handleVerifyFailed(currentState: Int) {
        onVerifyFailed(currentState)
    }

    fun onPasswordInputFinished(rawPassWord: MutableList<Int>) {
        // Example: in state 1 any entry skips verification, is cached, and moves the fragment to
        // state 4. There the next entry must pass verifyInput before it is saved.
        if (mState != 1 && !verifyInput(rawPassWord)) {
           handleVerifyFailed(mState)
        } else {
            handleVerifyResult(mState, rawPassWord)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val currentMode = mState
        // Example: mState 0 with no stored password becomes 3; states 1, 2 and 4 are never changed
        // here.
        if ((currentMode == 0 || currentMode == 3) && !passwordVerifyControllerInner.isPassWordExist()) {
            mState = 3
        }
        onStateInit(mState)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs setUpController only when no controller was injected before onCreate.
        if (!controllerSet) {
            controllerSet = true
            this.passwordVerifyControllerInner = setUpController()
        }
    }

    fun setPasswordVerifyController(controller: CSPasswordVerifyController) {
        // Setting the flag stops onCreate from replacing this controller; a call after onCreate
        // still swaps the controller in use.
        controllerSet = true
        this.passwordVerifyControllerInner = controller
    }

    abstract fun setUpController(): CSPasswordVerifyController

    companion object
}
