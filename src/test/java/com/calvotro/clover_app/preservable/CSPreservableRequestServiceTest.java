/*
 * Robolectric builds and starts the service, and the test reads the shadow's last foreground
 * notification. It checks that starting puts the service in the foreground with the loading-hint
 * title and id 257, and that removeStatusNotification takes it out again.
 */
package com.calvotro.clover_app.preservable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;

import com.calvotro.clover_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The keep-alive service is in the foreground with its notification while started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSPreservableRequestServiceTest {

    @Test
    public void showsNotificationWhileStarted() {
        // create and then startCommand with flags 0 and start id 1 run onCreate and onStartCommand
        // in the order a device would.
        ServiceController<CSPreservableRequestService> controller =
                Robolectric.buildService(CSPreservableRequestService.class).create().startCommand(0, 1);
        CSPreservableRequestService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(service.getString(R.string.cs_job_loading_hint),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(257, shadowOf(service).getLastForegroundNotificationId());

        // After removal the shadow reports no foreground notification, so the next assertion
        // catches a service left in the foreground.
        service.removeStatusNotification();
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
