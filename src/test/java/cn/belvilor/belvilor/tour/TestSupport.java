package cn.belvilor.belvilor.tour;

import android.os.Looper;

import cn.belvilor.belvilor.tour.database.DiaryDatabase;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;
import cn.belvilor.belvilor.tour.wechat.WeChatManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import tourbackend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend stand-in on loopback, and a fresh app state for each test. */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    /** Starts the backend stand-in once, points ApiClient at it, gives it its seed state and creates the manifest's providers. */
    public static BackendServer backend() {
        if (server == null) {
            server = Host.startBackend(0);
        }
        // Each Robolectric sandbox has its own copy of this class and of its server: point the app
        // at this one.
        System.setProperty(ApiClient.SERVER_PROPERTY, server.url());
        server.store.reset();
        Host.retrofitOnMainThread();
        Host.installProviders();
        return server;
    }

    /**
     * The app's singletons keep the Context of an earlier test's Application, and FileProvider
     * keeps its folders: drop them.
     */
    public static void resetSingletons() {
        try {
            for (Class<?> c : new Class<?>[] {UserSessionManager.class, DiaryDatabase.class, WeChatManager.class}) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (network and background threads), or fails. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
