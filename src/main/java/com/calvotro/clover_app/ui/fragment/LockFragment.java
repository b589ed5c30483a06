/*
 * Draws and checks an unlock pattern on CSLocusPassWordView in one of the modes listed above.
 * onCreateView hands the custom key to the view, reads the stored pattern from it and binds one of
 * two completion listeners. The redraw listener records a first drawing, and the complete listener
 * compares the next drawing with the recorded or stored one. Listeners are swapped after drawings,
 * so the flow is a small state machine over mode and confirmKey, and success is reported through
 * OnSetLockListener with true.
 */
package com.calvotro.clover_app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.clover_app.views.CSLocusPassWordView;

// Modes: 0 unlock, 1 set lock, 2 modify lock, 3 check only
public class LockFragment extends Fragment {

    private static final String ARG_STATE = "state";
    private static final String ARG_CUR_KEY = "current_key";

    TextView titleText;
    CSLocusPassWordView passwordView;

    private int mode;
    private String currentKey;
    /**
     * The pattern the next drawing must match: at first the stored one, then in set mode the
     * user's first drawing.
     */
    private String confirmKey;

    OnSetLockListener lockListener;

    public interface OnSetLockListener {
        void onLockSetted(boolean set);
    }

    public void setOnsetLockLintener(OnSetLockListener listener) {
        lockListener = listener;
    }

    private void bindCompleteListener() {
        passwordView.setOnCompleteListener(new CSLocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String mPassword) {
                // Example in mode 1: drawing 123 and then 123 matches; drawing 123 and then 124
                // fails, and the next drawing starts over as a new first drawing.
                if (confirmKey.equals(mPassword)) {
                    passwordView.resetPassWord(mPassword);
                    if (mode == 1) {
                        CSAppSharedPreferencesHelper.setUseFinger(getContext(),true);
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.lock_set_ok), Toast.LENGTH_SHORT).show();
                        // In set mode the code continues after popBackStack, clearing the view and
                        // notifying the listener.
                        getFragmentManager().popBackStack();
                    } else if (mode == 2) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.lock_confirm_ok), Toast.LENGTH_SHORT).show();

                        // Modify mode: the old pattern was confirmed, so it switches to set mode
                        // and waits for a new first drawing; returning here means the listener is
                        // not told yet.
                        mode = 1;
                        titleText.setText(getString(R.string.lock_draw_new));
                        bindRedrawListener();
                        passwordView.clearPassword(0L);
                        return;
                    } else if (mode == 0) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.lock_confirm_ok), Toast.LENGTH_SHORT).show();
                    }
                    passwordView.clearPassword(0L);
                    if (lockListener != null) {
                        lockListener.onLockSetted(true);
                    }
                } else {
                    if (mode == 1) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.lock_set_failed), Toast.LENGTH_SHORT).show();
                        // Set mode starts over from the first drawing; the other modes keep
                        // checking against the same confirmKey.
                        bindRedrawListener();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.lock_confirm_failed), Toast.LENGTH_SHORT).show();
                        bindCompleteListener();
                    }
                    passwordView.markError();
                    passwordView.clearPassword();
                }
            }
        });
    }

    private void updateTitleForMode() {
        confirmKey = passwordView.getPassword();
        // With no stored pattern, unlock and check modes succeed at once: mode becomes 3 and the
        // listener gets true without any title or drawing listener being set.
        if ((mode == 0 || mode == 3) && TextUtils.isEmpty(confirmKey)) {
            mode = 3;
            if (lockListener != null) {
                lockListener.onLockSetted(true);
            }
            return;
        }
        // A mode outside 0 to 3 gets neither a title nor a drawing listener.
        switch (mode) {
            case 0:
            case 3:
                titleText.setText(getString(R.string.lock_draw_to_unlock));//提供提示
                bindCompleteListener();
                break;
            case 1:
                titleText.setText(getString(R.string.lock_draw_map));//设置密码
                bindRedrawListener();
                break;
            case 2:
                titleText.setText(getString(R.string.lock_draw_old));//修改密码
                bindCompleteListener();
                break;
        }
    }

    /**
     * Records the drawing as confirmKey and switches to the complete listener, which then requires
     * the same pattern again.
     */
    private void bindRedrawListener() {
        passwordView.setOnCompleteListener(new CSLocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String mPassword) {
                confirmKey = mPassword;
                titleText.setText(getString(R.string.lock_draw_again));
                passwordView.clearPassword(0L);
                bindCompleteListener();
            }
        });
    }

    /**
     * Mode and key travel in the arguments bundle and are read back in onCreate; the key may be
     * null.
     */
    public static LockFragment newInstance(int mode, String customKey) {
        LockFragment fragment = new LockFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATE, mode);
        args.putString(ARG_CUR_KEY, customKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt(ARG_STATE);
            currentKey = getArguments().getString(ARG_CUR_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cs_fragment_lock, container, false);
        titleText = (TextView) v.findViewById(R.id.lock_title);
        passwordView = (CSLocusPassWordView) v.findViewById(R.id.lock_view);
        passwordView.setCustomKey(currentKey);
        // The lock listener must already be set for the empty-pattern shortcut to reach it;
        // CSBaseLockActivity sets it before committing the transaction.
        updateTitleForMode();
        return v;
    }
}
