/*
 * Shows a biometric unlock screen with a logo, a finger icon and a switch to pattern entry. When
 * the view is created, it builds an authentication callback only if the device can authenticate
 * and the finger preference is on, and then starts the system prompt at once; tapping the finger
 * icon starts it again. A successful authentication is reported as true through the lock listener;
 * errors and failed attempts are only passed to the superclass and report nothing. Tapping the
 * password text hands the view to the click listener so the host can offer another unlock method.
 */
package com.calvotro.clover_app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.clover_common.CSThreadpoolExecutorHelper;

public class CSFingerUnLockFragment extends Fragment {

    TextView passwordText;
    ImageView fingerImage;
    ImageView logoImage;

    int logoId;

    private void setupAuthentication() {
        // Leaving authCallback null here also makes the finger icon do nothing, since authenticate
        // returns early without it.
        if (isBiometricSuccess(getContext()) && CSAppSharedPreferencesHelper.isUseFinger(getContext())) {
            authCallback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // Runs on the main-thread executor the prompt is built with in authenticate.
                    if (onSetLockListener != null) {
                        onSetLockListener.onLockSetted(true);
                    }
                }
            };
            authenticate();
        }
    }

    private void initUi() {
        // logoId is 0 when no arguments were set; the value goes straight to setImageResource.
        logoImage.setImageResource(logoId);
        setupAuthentication();
        passwordText.setOnClickListener(this::onPasswordClick);
        fingerImage.setOnClickListener(this::onFingerClick);
    }

    private void onPasswordClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onUsePassWord(view);
        }
    }

    private void onFingerClick(View view) {
        authenticate();
    }

    private void authenticate() {
        // No callback when the prompt was never set up (finger preference off or no biometrics).
        if (authCallback == null) {
            return;
        }
        // A new prompt and prompt info are built on every call, so each tap of the finger icon
        // opens a fresh dialog. The builder requires the negative button text when no
        // device-credential fallback is allowed.
        biometricPrompt = new BiometricPrompt(this, CSThreadpoolExecutorHelper.getMainThreadInstance(), authCallback);
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.cs_unlock_by_finger_title))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();
        // isAdded keeps the prompt from being shown once the fragment is no longer in its
        // activity.
        if (biometricPrompt != null && promptInfo != null && this.isAdded()) {
            biometricPrompt.authenticate(promptInfo);
        }
    }

    BiometricPrompt.PromptInfo promptInfo;
    BiometricPrompt.AuthenticationCallback authCallback;
    BiometricPrompt biometricPrompt;

    /**
     * True only for BIOMETRIC_SUCCESS; no hardware, hardware unavailable, nothing enrolled and
     * every other code give false.
     */
    public static boolean isBiometricSuccess(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context.getApplicationContext());

        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return false;
            default:
                return false;
        }
    }

    /**
     * Only the logo id goes into the arguments bundle; the two listeners are kept in plain fields
     * set here.
     */
    public static CSFingerUnLockFragment newInstance(int logoId, CSFingerUnLockFragment.OnFragmentClickListener listener, LockFragment.OnSetLockListener onSetLockListener) {
        CSFingerUnLockFragment fragment = new CSFingerUnLockFragment();
        fragment.setClickListener(listener);
        fragment.setOnSetLockListener(onSetLockListener);
        Bundle args = new Bundle();
        args.putInt(ARG_LOGO_ID, logoId);
        fragment.setArguments(args);
        return fragment;
    }

    public CSFingerUnLockFragment.OnFragmentClickListener getClickListener() {
        return clickListener;
    }

    public interface OnFragmentClickListener {
        void onUsePassWord(View v);
    }

    private OnFragmentClickListener clickListener;

    private static final String ARG_LOGO_ID = "ARG_LOGO_ID";

    private LockFragment.OnSetLockListener onSetLockListener;

    public LockFragment.OnSetLockListener getOnSetLockListener() {
        return onSetLockListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent.
            logoId = getArguments().getInt(ARG_LOGO_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cs_fragment_finger_un_lock, container, false);
        passwordText = v.findViewById(R.id.text_password);
        fingerImage = v.findViewById(R.id.image_finger);
        logoImage = v.findViewById(R.id.image_logo);
        // initUi needs the three views found above and starts authentication, so the prompt can
        // appear as soon as the view is created.
        initUi();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the click listener is dropped on detach; the lock listener stays set.
        clickListener = null;
    }

    public CSFingerUnLockFragment setClickListener(OnFragmentClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public CSFingerUnLockFragment setOnSetLockListener(LockFragment.OnSetLockListener listener) {
        this.onSetLockListener = listener;
        return this;
    }
}
