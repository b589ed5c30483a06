/*
 * Opens each lock activity with "Mode" and "Type" extras and feeds it real input. Drawn patterns
 * map onto a 3x3 grid centred in the lock view, taps are hit-tested through the window, and digits
 * click the keys in DIGIT_KEYS. storedLock reads the saved pattern back from SharedPreferences.
 * Each test sets a lock before unlocking with it, and success means the activity is finishing with
 * RESULT_OK.
 */
package com.calvotro.clover_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.clover_app.lock.CSBaseLockActivity2;
import com.calvotro.clover_app.ui.activity.CSBaseLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/**
 * The lock screens as a program would use them: the smallest subclass of each host activity, set a
 * lock in mode 1 (entered twice), then unlock in mode 0, where a wrong entry is refused and the
 * right one closes the activity with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSLockScreensTest {

    /** Smallest caller of the older family (pattern lock + fingerprint). */
    public static class PatternLockActivity extends CSBaseLockActivity {
    }

    /** Smallest caller of the newer family (gesture / 4-digit password / biometric). */
    public static class LockActivity2 extends CSBaseLockActivity2 {
    }

    /**
     * The top row from left to right, then down the right column.
     */
    private static final int[] PATTERN = {0, 1, 2, 5, 8};
    /**
     * Down the left column, then along the bottom row; it starts and ends on the same cells as
     * PATTERN, so only the path differs.
     */
    private static final int[] WRONG_PATTERN = {0, 3, 6, 7, 8};

    private static <T extends Activity> T start(Class<T> activityClass, int mode, int type) {
        // Mode 1 sets a lock, 0 unlocks and 2 changes it; in the newer family, Type 0 picks the
        // gesture and 1 the digits.
        Intent intent = new Intent().putExtra("Mode", mode).putExtra("Type", type);
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags a finger over the given points of a 3x3 pattern view (numbered 0..8 row by row). */
    private static void draw(View lockView, int... points) {
        // The grid is a square centred in the view. For example, a 900x1200 view gives side 900,
        // cell 300, left 0 and top 150, so point 5 (row 1, column 2) lands at x 750, y 600.
        float side = Math.min(lockView.getWidth(), lockView.getHeight());
        assertTrue("the pattern view is laid out", side > 0);
        float cell = side / 3f;
        float left = (lockView.getWidth() - side) / 2f;
        float top = (lockView.getHeight() - side) / 2f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = left + cell * (points[i] % 3 + 0.5f);
            float y = top + cell * (points[i] / 3 + 0.5f);
            // One gesture: DOWN on the first point, MOVE over the rest, then UP on the last point;
            // event times grow by 1 ms so they stay in order.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lockView.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
            if (i == points.length - 1) {
                lockView.dispatchTouchEvent(MotionEvent.obtain(time, time + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs whatever the lock view posted to the main thread before the test checks the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of a view through its window, so whatever lies on top there takes it. */
    private static void tap(View view) {
        // Unlike performClick, this hit-tests from the root at the view's window position, so a
        // view laid over it gets the touch; the second tap in the fingerprint test depends on
        // this.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 1, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Indexed by digit value, so '0' clicks the first id and '4' the fifth.
     */
    private static final int[] DIGIT_KEYS = {R.id.b, R.id.c, R.id.d, R.id.e, R.id.f, R.id.g, R.id.h, R.id.i, R.id.j, R.id.k};

    private static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Only the characters '0' to '9' map to a key; anything else falls outside the array.
            activity.findViewById(DIGIT_KEYS[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertUnlocked(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Reads the lock view's SharedPreferences file through a fresh activity and gives "" when
     * nothing is stored.
     */
    private static String storedLock(String key) {
        return Robolectric.setupActivity(Activity.class)
                .getSharedPreferences("com.calvotro.clover_app.views.CSLocusPassWordView", Context.MODE_PRIVATE)
                .getString(key, "");
    }

    @Test
    public void patternLockIsSetTwiceThenUnlocksOnlyWithTheRightPattern() {
        PatternLockActivity setting = start(PatternLockActivity.class, 1, 0);
        draw(setting.findViewById(R.id.lock_view), PATTERN);
        // One drawing does not finish the screen; the same pattern has to be drawn a second time.
        assertFalse(setting.isFinishing());
        draw(setting.findViewById(R.id.lock_view), PATTERN);
        assertUnlocked(setting);
        // The pattern is stored as its cell numbers joined by commas.
        assertEquals("0,1,2,5,8", storedLock("password"));

        PatternLockActivity unlocking = start(PatternLockActivity.class, 0, 0);
        draw(unlocking.findViewById(R.id.lock_view), WRONG_PATTERN);
        assertFalse(unlocking.isFinishing());
        draw(unlocking.findViewById(R.id.lock_view), PATTERN);
        assertUnlocked(unlocking);
    }

    /**
     * The fixed screen size gives the views a real layout, so the window taps and the drawing land
     * on them.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void usePasswordCoversTheFingerprintScreenThenTheRightPatternUnlocks() {
        PatternLockActivity setting = start(PatternLockActivity.class, 1, 0);
        draw(setting.findViewById(R.id.lock_view), PATTERN);
        draw(setting.findViewById(R.id.lock_view), PATTERN);
        // Turns fingerprint on and makes the shadow BiometricManager report that it can
        // authenticate, so the next unlock opens on the fingerprint screen.
        CSBaseLockActivity.setBiometricEnable(setting, null, true);
        ((ShadowBiometricManager) Shadow.extract(setting.getSystemService(BiometricManager.class))).setCanAuthenticate(true);

        PatternLockActivity unlocking = start(PatternLockActivity.class, 0, 0);
        View usePassword = unlocking.findViewById(R.id.text_password);
        tap(usePassword);
        // The pattern screen now covers "Use password": a second tap there does not reach it.
        tap(usePassword);
        // Both the fingerprint screen and the pattern screen over it are fragments of the
        // activity.
        assertEquals(2, unlocking.getSupportFragmentManager().getFragments().size());
        draw(unlocking.findViewById(R.id.lock_view), PATTERN);
        assertUnlocked(unlocking);
    }

    @Test
    public void gestureLockIsSetTwiceThenUnlocksOnlyWithTheRightPattern() {
        LockActivity2 setting = start(LockActivity2.class, 1, 0);
        draw(setting.findViewById(R.id.lock_view), PATTERN);
        assertFalse(setting.isFinishing());
        draw(setting.findViewById(R.id.lock_view), PATTERN);
        assertUnlocked(setting);
        assertEquals("0,1,2,5,8", storedLock("password"));

        LockActivity2 unlocking = start(LockActivity2.class, 0, 0);
        draw(unlocking.findViewById(R.id.lock_view), WRONG_PATTERN);
        assertFalse(unlocking.isFinishing());
        draw(unlocking.findViewById(R.id.lock_view), PATTERN);
        assertUnlocked(unlocking);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void passwordLockIsSetTwiceThenUnlocksOnlyWithTheRightCode() {
        LockActivity2 setting = start(LockActivity2.class, 1, 1);
        type(setting, "1234");
        assertFalse(setting.isFinishing());
        type(setting, "1234");
        assertUnlocked(setting);

        LockActivity2 unlocking = start(LockActivity2.class, 0, 1);
        // A wrong code of the right length keeps the screen open.
        type(unlocking, "1111");
        assertFalse(unlocking.isFinishing());
        type(unlocking, "1234");
        assertUnlocked(unlocking);

        // Changing it offers both "forgot password" and a cancel that closes the screen.
        LockActivity2 changing = start(LockActivity2.class, 2, 1);
        tap(changing.findViewById(R.id.m));
        assertTrue(changing.isFinishing());
    }
}
