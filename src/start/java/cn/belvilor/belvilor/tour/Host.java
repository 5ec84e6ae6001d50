package cn.belvilor.belvilor.tour;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import cn.belvilor.belvilor.tour.network.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

import tourbackend.BackendServer;

/** The host's part that Robolectric leaves out, shared by the start and the tests. */
public final class Host {
    private Host() {
    }

    /** Starts the backend stand-in on loopback and points the app's ApiClient at it. */
    public static BackendServer startBackend(int port) {
        BackendServer server;
        try {
            server = BackendServer.start(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(ApiClient.SERVER_PROPERTY, server.url());
        retrofitOnMainThread();
        return server;
    }

    /**
     * Creates the content providers that the manifest declares, with their manifest entries, as
     * Android does when the app's process starts; Robolectric leaves them out.
     */
    public static void installProviders() {
        Context app = RuntimeEnvironment.getApplication();
        // On a device the public folders (Documents, Pictures) lie under the external storage root
        // that FileProvider's external-path serves; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        try {
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Retrofit picks its platform once, by java.vm.name: off Dalvik it runs enqueue() callbacks on
     * OkHttp's threads, where the app's toasts and views fail. Let it pick Android (callbacks on the
     * main looper, as on a device), and only it: OkHttp keeps its JVM platform.
     */
    public static void retrofitOnMainThread() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
