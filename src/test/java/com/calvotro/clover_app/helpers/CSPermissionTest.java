/*
 * Drives requestPermissionsWithConfig through three outcomes against one activity, appending each
 * callback's boolean to a shared list so that order and count can be checked. A permission the
 * shadow application already holds calls back true synchronously. An ungranted one only records a
 * system request, and its callback fires when PermissionManager.onRequestPermissionsResult is
 * handed that request's code. Once a result is delivered, that code's entry is gone from the
 * permission map.
 */
package com.calvotro.clover_app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Permissions: an already granted permission calls back true at once; otherwise the system request
 * goes out and the result the host forwards to PermissionManager reaches the callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSPermissionTest {

    @Test
    public void grantedAtOnceElseForwardedResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION};

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CSPermissionUtilKt.requestPermissionsWithConfig(activity, null, new String[]{Manifest.permission.CAMERA},
                granted -> { results.add(granted); return Unit.INSTANCE; });
        assertEquals(List.of(true), results);

        CSPermissionUtilKt.requestPermissionsWithConfig(activity, null, location,
                granted -> { results.add(granted); return Unit.INSTANCE; });
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Still one result: the location request stays pending until its result is forwarded by
        // hand.
        assertEquals(1, results.size());
        PermissionManager.INSTANCE.onRequestPermissionsResult(activity, request.requestCode, location,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(true, true), results);
        // The request code's entry is removed after its callback ran, so the map does not keep
        // answered requests.
        assertFalse(PermissionManager.INSTANCE.getPermissionMap().containsKey(request.requestCode));

        // An interrupted request comes back with no results: nothing was granted.
        CSPermissionUtilKt.requestPermissionsWithConfig(activity, null, location,
                granted -> { results.add(granted); return Unit.INSTANCE; });
        // Empty permission and result arrays are delivered under the newest request code; the
        // callback still fires, with false.
        PermissionManager.INSTANCE.onRequestPermissionsResult(activity,
                shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(List.of(true, true, false), results);
    }
}
