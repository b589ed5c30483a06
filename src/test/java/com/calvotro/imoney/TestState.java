package com.calvotro.imoney;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * What one test leaves in the JVM-wide singletons that the next test's application can't use: the
 * roots FileProvider read from the first application, and EventBus's main-thread poster, which
 * waits forever for a message that the end of a test dropped from the main looper.
 */
final class TestState {
    private TestState() {
    }

    static void reset() throws ReflectiveOperationException {
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        Object poster = field(EventBus.class, "mainThreadPoster").get(EventBus.getDefault());
        field(poster.getClass(), "handlerActive").setBoolean(poster, false);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
