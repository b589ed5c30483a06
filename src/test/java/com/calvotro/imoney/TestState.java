package com.calvotro.imoney;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.calvotro.imoney.net.NetController;
import com.calvotro.stubserver.RatesServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What one test leaves in the JVM-wide singletons that the next test's application can't use: the
 * roots FileProvider read from the first application, and EventBus's main-thread poster, which
 * waits forever for a message that the end of a test dropped from the main looper; and the
 * stand-in server, started again on the address that NetController was first made with. Beside
 * them, the waits on the paused main looper that the page tests share.
 */
final class TestState {
    private TestState() {
    }

    static void reset() throws ReflectiveOperationException {
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        Object poster = field(EventBus.class, "mainThreadPoster").get(EventBus.getDefault());
        field(poster.getClass(), "handlerActive").setBoolean(poster, false);
    }

    /**
     * A page test's start: the leftovers reset, the stand-in server up, and NetController (which
     * keeps the address and the context it was first made with) on this test's application.
     */
    static Application setUp() throws Exception {
        reset();
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        NetController.getInstance(app).setContext(app);
        return app;
    }

    /** Starts the stand-in server on the port of the previous start in this JVM; returns it. */
    static int startServer() throws IOException {
        String url = System.getProperty("imoney.api.url");
        int port = RatesServer.start(url == null ? 0 : URI.create(url).getPort());
        System.setProperty("imoney.api.url", "http://127.0.0.1:" + port + "/");
        return port;
    }

    /** Runs the main looper and lets the clock pass until the condition holds, for 30 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
