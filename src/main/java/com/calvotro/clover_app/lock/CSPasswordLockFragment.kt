/*
 * Shows a four-digit PIN pad whose titles, buttons and success messages depend on an integer state
 * taken from the fragment arguments. Each keypad listener goes to addDigit or removeLastDigit.
 * These edit enteredPassword and call refreshPasswordState, which hands a copy to
 * onPasswordInputFinished once four digits are in. onVerifySucceed and onVerifyFailed, overridden
 * here, both reset the entry and the indicators. onStateInit picks the title and bottom-button
 * layout, and setupBottomButtons wires those buttons to the listener's forgot-password callback or
 * to finishing the activity.
 */
package com.calvotro.clover_app.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.widget.TextView
import android.widget.Toast
import com.calvotro.clover_app.R
import com.calvotro.clover_app.databinding.CsFragmentPasswordLockBinding
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper
import com.calvotro.clover_app.helpers.click

class CSPasswordLockFragment : CSBaseLockFragment() {

  /**
   * Key read from the "current_key" argument; setUpController reads that argument directly instead
   * of this field.
   */
  private var currentKey: String? = null
  lateinit var binding: CsFragmentPasswordLockBinding
  lateinit var lockTitle: TextView
  /**
   * Digits typed so far, oldest first; refreshPasswordState treats a size of exactly four as a
   * finished entry.
   */
  private val enteredPassword: MutableList<Int> = mutableListOf()

  companion object {
    // Stores state and key in the arguments bundle so they are kept when the fragment is
    // re-created; onCreate and setUpController read them back under the same "state" and
    // "current_key" keys.
    fun newInstance(state: Int, key: String?): CSPasswordLockFragment {
      val fragment = CSPasswordLockFragment()
      val args = Bundle()
      args.putInt("state", state)
      args.putString("current_key", key)
      fragment.arguments = args
      return fragment
    }

    // Each handler maps one button to a fixed digit or to deletion; the View argument is not used.
    private fun onZeroClicked(lock: CSPasswordLockFragment, view : View) = lock.addDigit(0)
    private fun onOneClicked(lock: CSPasswordLockFragment, view : View) = lock.addDigit(1)
    private fun onDeleteClicked(lock: CSPasswordLockFragment, view : View) = lock.removeLastDigit()
    private fun onTwoClicked(lock: CSPasswordLockFragment, view : View) = lock.addDigit(2)
    private fun onThreeClicked(lock: CSPasswordLockFragment, view : View) = lock.addDigit(3)
    private fun onFourClicked(lock: CSPasswordLockFragment, view : View) = lock.addDigit(4)
    private fun onFiveClicked(lock: CSPasswordLockFragment, view : View) = lock.addDigit(5)
    private fun onSixClicked(lock: CSPasswordLockFragment, view : View) = lock.addDigit(6)
    private fun onSevenClicked(lock: CSPasswordLockFragment, view : View) = lock.addDigit(7)
    private fun onEightClicked(lock: CSPasswordLockFragment, view : View) = lock.addDigit(8)
    private fun onNineClicked(lock: CSPasswordLockFragment, view : View) = lock.addDigit(9)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without arguments neither mState nor currentKey is assigned here.
    arguments?.let {
      mState = requireArguments().getInt("state")
      currentKey = requireArguments().getString("current_key")
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflated without a parent, so layout params from container are not applied to the root.
    binding = CsFragmentPasswordLockBinding.inflate(inflater)
    lockTitle = binding.s
    initView()
    super.onCreateView(inflater, container, savedInstanceState)
    return binding.root
  }

  private fun initView() {
    binding.b.setOnClickListener { onZeroClicked(this, it) }
    binding.c.setOnClickListener { onOneClicked(this, it) }
    binding.d.setOnClickListener { onTwoClicked(this, it) }
    binding.e.setOnClickListener { onThreeClicked(this, it) }
    binding.f.setOnClickListener { onFourClicked(this, it) }
    binding.g.setOnClickListener { onFiveClicked(this, it) }
    binding.h.setOnClickListener { onSixClicked(this, it) }
    binding.i.setOnClickListener { onSevenClicked(this, it) }
    binding.j.setOnClickListener { onEightClicked(this, it) }
    binding.k.setOnClickListener { onNineClicked(this, it) }
    binding.l.setOnClickListener { onDeleteClicked(this, it) }
  }

  override fun setUpController(): CSPasswordVerifyController {
    // read here: the base calls this from onCreate before currentKey is read
    return CSDefaultGesturePasswordVerifyController(requireContext()).apply {
      customKey = arguments?.getString("current_key")
    }
  }

  override fun onVerifySucceed(code: Int) {
    // Clears first so the next attempt starts from zero digits and unchecked indicators.
    clearInput()

    // 恢复提示文本
    binding.v.text = loadCustomHint?.invoke() ?: " "

    // State 1 has no branch, so success there only resets entry and hint; state 2 also retitles
    // for entering the new password, and state 4 also stores true through setUseFinger.
    when (mState) {
      0 -> {
        if (isEnableToast) {
          Toast.makeText(requireActivity().applicationContext, getString(R.string.lock_confirm_ok), Toast.LENGTH_SHORT).show()
        }
      }
      2 -> {
        if (isEnableToast) {
          Toast.makeText(requireActivity().applicationContext, getString(R.string.lock_confirm_ok), Toast.LENGTH_SHORT).show()
        }
        lockTitle.text = getString(R.string.lock_password_new)
      }
      3 -> {
        if (isEnableToast) {
          Toast.makeText(requireActivity().applicationContext, getString(R.string.lock_delete_ok), Toast.LENGTH_SHORT).show()
        }
      }
      4 -> {
        CSAppSharedPreferencesHelper.setUseFinger(context, true)
        if (isEnableToast) {
          Toast.makeText(requireActivity().applicationContext, getString(R.string.lock_set_ok), Toast.LENGTH_SHORT).show()
        }
      }
    }
  }

  override fun onVerifyFailed(code: Int) {
    // A non-null custom hint from the controller wins; otherwise code 1 gives the set-password
    // failure text and any other code, e.g. 2, the confirm failure text.
    val customHint = passwordVerifyControllerInner.getCustomErrorHint(code)
    val hintText = customHint ?: when (code) {
      1 -> getString(R.string.lock_set_password_failed)
      else -> getString(R.string.lock_confirm_password_failed)
    }
    binding.v.setText(hintText)
    // The error hint is set before clearInput, which leaves the hint alone, so the message stays
    // visible after the digits are wiped.
    shakeInput()
    clearInput()
  }

  /**
   * 更新 UI：4 个小圆点显示
   */
  private fun updateIndicators(count: Int) {
    // A view is checked once the count passes its position: count 2 checks o and p and leaves q
    // and r unchecked; count 0 unchecks all four.
    binding.o.isChecked = count > 0
    binding.p.isChecked = count > 1
    binding.q.isChecked = count > 2
    binding.r.isChecked = count > 3
  }

  /**
   * 更新密码输入状态，输入完成后请求密码校验
   */
  private fun refreshPasswordState() {
    updateIndicators(enteredPassword.size)
    // Only a size of exactly four starts verification; sizes 0 to 3 restore the normal hint, which
    // also replaces an earlier error text.
    if (enteredPassword.size == 4) {
      // toMutableList passes a copy, so clearInput emptying enteredPassword cannot change the list being
      // verified or cached.
      onPasswordInputFinished(enteredPassword.toMutableList())
    } else {
      // 让输入框正常显示hint
      binding.v.text = loadCustomHint?.invoke() ?: " " // 这里设置空格，不显示错误
    }
  }

  private fun removeLastDigit() {
    // Deleting from an empty entry does nothing and skips the refresh.
    if (enteredPassword.isNotEmpty()) {
      enteredPassword.removeAt(enteredPassword.lastIndex)
      refreshPasswordState()
    }
  }

  private fun addDigit(digit: Int) {
    if (enteredPassword.size <= 4) {
      enteredPassword.add(digit)
      refreshPasswordState()
    }
  }

  /**
   * Leaves the hint text untouched, so callers decide whether an error message stays.
   */
  private fun clearInput() {
    enteredPassword.clear()
    updateIndicators(0)
  }

  override fun onStateInit(state: Int) {
    // Hint, title and image come from optional providers; a missing provider or a null result
    // gives a blank hint, the default title and a hidden image.
    val hint = loadCustomHint?.invoke()
    val title = loadCustomTitle?.invoke()
    binding.v.text = hint ?: " "

    binding.n.visibility= View.GONE
    loadCustomImage?.invoke()?.let {
      binding.n.visibility = View.VISIBLE
      binding.n.setImageDrawable(it)
    }

    when (mState) {
      0 ->{
        // Only state 0 accepts a custom title; states 1 to 4 always use fixed strings.
        if (title !== null){
          lockTitle.text = title
        }
        else {
          lockTitle.text = getString(R.string.lock_password_to_unlock)
        }
        // State 0 offers no cancel, so the lock cannot be dismissed from here; forgot-password
        // appears only when isEnableForgotPassword is set.
        setupBottomButtons(cancel = false, isEnableForgotPassword)
      }
      1 -> {
        lockTitle.text = getString(R.string.lock_input_password)
        setupBottomButtons(cancel = true, false)
      }
      2 -> {
        lockTitle.text = getString(R.string.lock_password_old)
        setupBottomButtons(cancel = true, isEnableForgotPassword)
      }
      3 -> {
        lockTitle.text = getString(R.string.lock_password_old)
        setupBottomButtons(cancel = true, isEnableForgotPassword)
      }
      4 -> {
        lockTitle.text = getString(R.string.lock_password_again)
        setupBottomButtons(cancel = true, false)
      }
    }
  }

  /**
   * 控制底部按钮的显示和事件
   */
  private fun setupBottomButtons(cancel: Boolean, forgot: Boolean) {
    val cancelText = getString(R.string.cancel)
    val forgotText = getString(R.string.cs_forgot_password)

    // u starts visible and m invisible but still taking its space, so the single-button cases only
    // have to set up u.
    binding.u.visibility = View.VISIBLE
    binding.m.visibility = View.INVISIBLE
    // With both buttons, m is shown and takes cancel, and u takes forgot.
    if (cancel && forgot) {
      binding.m.visibility = View.VISIBLE
      binding.m.text = cancelText
      binding.u.text = forgotText
      bindForgotButton(binding.u)
      bindCancelButton(binding.m)
    } else if (cancel) {
      binding.u.text = cancelText
      binding.u.visibility = View.VISIBLE
      bindCancelButton(binding.u)
    } else if (forgot) {
      binding.u.text = forgotText
      binding.u.visibility = View.VISIBLE
      bindForgotButton(binding.u)
    } else {
      // With neither button, u is removed from the layout and m stays invisible.
      binding.u.visibility = View.GONE
    }
  }

  private fun bindForgotButton(button: TextView) {
    button.click {
      // Nothing happens when no listener is set.
      mListener?.onForgotPassword()
    }
  }

  private fun bindCancelButton(button: TextView) {
    button.click {
      // Nothing happens if the fragment is no longer attached to an activity.
      activity?.finish()
    }
  }

  private fun shakeInput() {
    // xBy is relative and CycleInterpolator(4f) runs four sine cycles that end at zero, so w
    // swings 20px either side of its position over 300 ms and then comes to rest where it started.
    binding.w.animate()
      .xBy(-20f)
      .setInterpolator(CycleInterpolator(4f))
      .setDuration(300)
      .start()
  }
}
