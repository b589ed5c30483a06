/*
 * Rewards a share: doShare raises a flag, onPause stamps the time while that flag is up, and
 * onResume or onStop then calls the subclass's onShareUnlocked. onResume requires the fragment to
 * have been away longer than the delay, and it always lowers the flag afterwards.
 */
package com.calvotro.imoney.ui.fragment;

import android.content.pm.PackageManager;
import android.widget.Toast;

import com.calvotro.imoney.utils.AnalyticsHelper;

import java.util.Calendar;

public abstract class BaseShareUnlockFragment extends BaseFragment {
    /**
     * Minimum time away, in ms, before onResume counts a share as done.
     */
    private static long unlockDelayMillis = 8 * 1000; // 8 sec
    long pausedAtMillis;

    protected boolean hasShared = false;

    protected void doShare() {
        hasShared = true;
        AnalyticsHelper.logEvent(getClass().getName(), "Sections", "DoShare");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasShared) {
            pausedAtMillis = Calendar.getInstance().getTimeInMillis();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled: a granted first result starts the share, and anything
        // else, an empty result included, shows a short toast.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doShare();
            } else {
                //User has denied this permission.
                Toast.makeText(getActivity(), getString(2131820625), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasShared) {
            if (pausedAtMillis != 0) {
                long currentMills = Calendar.getInstance().getTimeInMillis();
                // Strictly greater: paused at 1000 and resumed at 9000 gives 8000, which does not
                // unlock; resuming at 9001 does.
                if (currentMills - pausedAtMillis > unlockDelayMillis) {
                    onShareUnlocked();
                    pausedAtMillis = 0;
                }
            }
        }
        hasShared = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (hasShared) {
            onShareUnlocked();
        }
    }

    protected abstract void onShareUnlocked();

    public void shareApp() {
        doShare();
    }
}
