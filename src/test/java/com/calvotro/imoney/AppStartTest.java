/*
 * RatesServer is started once for the whole class and the imoney.api.url system property is
 * pointed at it. The test then brings up MainActivity under the real AppApplication and waits for
 * the pages to load. It checks that the view pager holds three pages whose fragments include a
 * ConvertWarpperFragment, a RatesFragment and a MoreFragment. Native graphics mode lets the decor
 * view be drawn into a bitmap, which is saved as a PNG.
 */
package com.calvotro.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.application.AppApplication;
import com.calvotro.imoney.ui.fragment.ConvertWarpperFragment;
import com.calvotro.imoney.ui.fragment.MoreFragment;
import com.calvotro.imoney.ui.fragment.RatesFragment;
import com.calvotro.stubserver.RatesServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the real AppApplication and MainActivity come up under Robolectric with the three
 * pages, against the stand-in rates server; the window is saved as a PNG (the README's start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * Port the server listens on, shared by the class setup and the URL written into the system
     * property.
     */
    static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        port = RatesServer.start(System.getProperty("imoney.api.url") == null ? 0
                : java.net.URI.create(System.getProperty("imoney.api.url")).getPort());
        System.setProperty("imoney.api.url", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        RatesServer.stop();
    }

    @Test
    public void appStartsWithThreePages() throws Exception {
        TestState.reset();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Thirty rounds of a 100 ms sleep and a main-looper idle give about three seconds of real
        // time for the rates request and the page setup to finish.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, activity.getViewPager().getAdapter().getCount());
        assertNotNull(activity.getSupportFragmentManager().getFragments());
        // Each flag turns true if any attached fragment has its type, so neither the order nor the
        // number of fragments matters.
        boolean convert = false, rates = false, more = false;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            convert |= f instanceof ConvertWarpperFragment;
            rates |= f instanceof RatesFragment;
            more |= f instanceof MoreFragment;
        }
        assertTrue(convert && rates && more);

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // imoney.screenshot picks the output path, defaulting to target/start/main.png, and
        // missing parent directories are created before writing.
        File out = new File(System.getProperty("imoney.screenshot", "target/start/main.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Window saved to " + out);
    }
}
