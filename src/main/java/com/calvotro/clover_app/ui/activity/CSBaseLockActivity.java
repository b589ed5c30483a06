/*
 * Shows a lock screen for a subclass: onCreate reads the mode and custom key from the intent, then
 * showUnlockFragment puts either the biometric fragment or the pattern LockFragment into the
 * container. Both fragments report back through listeners that, on a true result, set RESULT_OK
 * and finish the activity. From the biometric screen the user can switch to a pattern fragment in
 * unlock mode, which is pushed on the back stack so Back returns to the biometric screen. The
 * biometric switch is stored per key through the shared preferences helper.
 */
package com.calvotro.clover_app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.clover_app.ui.fragment.CSFingerUnLockFragment;
import com.calvotro.clover_app.ui.fragment.LockFragment;

public abstract class CSBaseLockActivity extends FragmentActivity {

    /**
     * Reads only the per-key preference; whether the device can actually authenticate is checked
     * separately in showUnlockFragment.
     */
    public static boolean isBiometricEnable(Context context, String key) {
        return CSAppSharedPreferencesHelper.isUseBiometric(context, key);
    }

    private void showUnlockFragment() {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // Tag used for FragmentManager to identify the currently displayed fragment
        String tag;
        //check finger enable (mode 0 is unlock):
        if (mode == 0 && isBiometricEnable(this, customKey)) {
            // Biometrics are used only when the preference is on and the device reports
            // BIOMETRIC_SUCCESS; otherwise the pattern lock is shown even in mode 0.
            boolean hasBiometric = CSFingerUnLockFragment.isBiometricSuccess(this);
            if (hasBiometric) {
                currentFragment = CSFingerUnLockFragment.newInstance(logoId, this::showPasswordLock, this::handleFingerResult);
                tag = "finger";
            } else {
                currentFragment = LockFragment.newInstance(this.mode, customKey);
                tag = "lock";
            }
        } else {
            currentFragment = LockFragment.newInstance(this.mode, customKey);
            tag = "lock";
        }
        // A pattern unlock closes the activity with RESULT_OK like the biometric one; a subclass
        // may set its own listener afterwards.
        setOnSetLockListener(this::handleLockResult);
        // replace drops whatever the container held, and this first screen is not put on the back
        // stack.
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.container, currentFragment, tag)
                .commit();
    }

    /**
     * A false result is ignored, so the lock screen stays open for another try.
     */
    private void handleLockResult(boolean result) {
        // Handle the result from LockFragment
        if (result) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Mode is fixed at 0 here whatever mode the activity was started with; add plus addToBackStack
     * keeps the biometric fragment underneath.
     */
    private void showPasswordLock(View v) {
        LockFragment fragment = LockFragment.newInstance(0, this.customKey);
        fragment.setOnsetLockLintener(this::handleLockResult);
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.container, fragment, "lock")
                .addToBackStack(null)
                .commit();
    }

    private void handleFingerResult(boolean result) {
        // Handle the result from finger
        if (result) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public static void setBiometricEnable(Context context, String key, boolean enable) {
        CSAppSharedPreferencesHelper.setUseBiometric(context, key, enable);
    }

    protected int mode;
    protected String customKey;
    protected int logoId;
    Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_activity_lock);

        if (getIntent() != null) {
            // A missing Mode extra gives 0, the unlock mode; a missing key leaves customKey null.
            this.mode = getIntent().getIntExtra("Mode", 0);
            this.customKey = getIntent().getStringExtra("CS_ARG_CUSTOM_KEY");
        }

        // Runs after setContentView so R.id.container exists when the transaction is committed.
        showUnlockFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    public void setOnSetLockListener(LockFragment.OnSetLockListener listener) {
        // Get the currently displayed LockFragment
        if (currentFragment != null) {
            if (currentFragment instanceof LockFragment) {
                ((LockFragment) currentFragment).setOnsetLockLintener(listener);
            }
        }
    }
}
