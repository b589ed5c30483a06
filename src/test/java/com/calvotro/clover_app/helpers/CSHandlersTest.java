/*
 * Exercises helper singletons under Robolectric in two independent tests. The first checks that
 * text encrypted with a key comes back unchanged when decrypted with the same key. The second runs
 * three checks in order on one Application: the device id is non-empty and repeatable, two log
 * writes both land in one file, and a view renders to a bitmap of the asked width that can be
 * saved and read back from internal storage.
 */
package com.calvotro.clover_app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Device id, encryption, log file and IO helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSHandlersTest {

    @Test
    public void encryptDecryptRoundTrip() throws Exception {
        String encrypted = CSEncryptHelper.INSTANCE.encrypt("secret key", "hello, 世界");
        assertNotEquals("hello, 世界", encrypted);
        // Comparing with the upper-cased form proves the cipher text holds no lower-case letters.
        assertEquals(encrypted.toUpperCase(), encrypted);
        assertEquals("hello, 世界", CSEncryptHelper.INSTANCE.decrypt("secret key", encrypted));
    }

    @Test
    public void deviceIdLogAndIo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0000");
        String token = CSDeviceIdHelperKt.getDeviceId(app);
        assertFalse(token.isEmpty());
        // A second call must return the same token, so the id cannot be freshly generated per
        // call.
        assertEquals(token, CSDeviceIdHelperKt.getDeviceId(app));

        File log = new File(app.getCacheDir(), "logs/test.txt");
        // The log flag is set through a static setter, so it is global; it is turned on only
        // around the two writes and off again so other tests see it disabled.
        CSLogHelper.setLOG_ENABLE(true);
        CSLogHelper.INSTANCE.logToFile(app, "tag", "one", log.getPath());
        CSLogHelper.INSTANCE.logToFile(app, "tag", "two", log.getPath());
        CSLogHelper.setLOG_ENABLE(false);
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // Both lines must be present, so the second write appends to the file rather than
        // replacing the first.
        assertTrue(text.contains(" - tag - one\n") && text.contains(" - tag - two\n"));

        View view = new View(app);
        view.setBackgroundColor(0xFF00FF00);
        Bitmap bitmap = CSIOHelper.INSTANCE.viewToBitmap(view, 20, 10);
        assertNotNull(bitmap);
        assertEquals(20, bitmap.getWidth());
        CSIOHelper.INSTANCE.saveImage(bitmap, "shot", app);
        // A non-empty file under the same name shows that saveImage and getImageInternalFile agree
        // on where "shot" is stored.
        assertTrue(CSIOHelper.INSTANCE.getImageInternalFile("shot", app).length() > 0);
    }
}
