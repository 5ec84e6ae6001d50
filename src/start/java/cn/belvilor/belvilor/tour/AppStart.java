/*
 * Drives the app's start as one Robolectric test. It starts the loopback backend, creates the
 * providers, builds SplashActivity, agrees to the privacy dialog and polls until the splash starts
 * another activity. That intent is followed into IndexActivity, and optionally into one more
 * screen named by a system property. Every screen goes through show, which prints its visible
 * texts and writes a PNG into SCREENS. Waiting is done by idleFor, which advances the main looper
 * and also sleeps in real time so the app's other threads can finish.
 */
package cn.belvilor.belvilor.tour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.belvilor.belvilor.tour.activity.IndexActivity;
import cn.belvilor.belvilor.tour.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import tourbackend.BackendServer;

/**
 * The app's start under Robolectric, its host here: the backend stand-in on loopback, then the
 * launcher activity as a first-run user meets it (privacy dialog, agree, splash images, home
 * screen). With -Dscreen=ClassName it then opens that activity by its intent, and with
 * -Dtaps=id,id,... it taps those views there, in order. Each screen's visible texts are printed
 * and its picture is written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        // The port comes from backend.port and is 0 when that property is unset.
        BackendServer server = Host.startBackend(Integer.getInteger("backend.port", 0));
        // This is done before any activity is built, so the providers already exist when the app
        // starts.
        Host.installProviders();
        SCREENS.mkdirs();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog privacy = waitForDialog();
            // Gives the dialog one more second before it is pictured.
            idleFor(1);
            show("privacy", privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.btn_agree).performClick();
            ViewGroup images = splash.findViewById(R.id.splash_container);
            Intent next = null;
            boolean shown = false;
            // The loop polls up to 600 rounds of at least 0.1 s each, about a minute. The splash
            // picture is taken once, half a second after the first image view appears.
            for (int i = 0; i < 600 && next == null; i++) {
                idleFor(0.1);
                if (!shown && images.getChildCount() > 0) {
                    idleFor(0.5);
                    show("splash", splash.getWindow().getDecorView());
                    shown = true;
                }
                // getNextStartedActivity removes the intent it returns, so it is read once per
                // round and the loop ends on the first non-null one.
                next = shadowOf(splash).getNextStartedActivity();
            }
            // If the splash never started anything, next is null and open throws.
            Activity index = open(next, "IndexActivity");
            String screen = System.getProperty("screen", "");
            if (!screen.isEmpty() && !screen.equals("IndexActivity")) {
                // A name with a dot is used as is; a bare name is placed in the activity package,
                // e.g. SettingsActivity becomes
                // cn.belvilor.belvilor.tour.activity.SettingsActivity.
                Intent intent = new Intent(index, Class.forName(
                        screen.contains(".") ? screen : "cn.belvilor.belvilor.tour.activity." + screen));
                open(intent, screen);
            }
        } finally {
            // The server is stopped in finally, so a failed wait still shuts it down.
            server.stop();
        }
    }

    /**
     * Builds the activity that the intent's component names, using that intent, and pictures it
     * after two seconds. Taps are replayed only when name equals the screen property; screens
     * reached by a tap are opened recursively under their short name.
     */
    private Activity open(Intent intent, String name) throws Exception {
        if (intent == null) {
            throw new IllegalStateException("nothing started " + name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idleFor(2);
        show(name, activity.getWindow().getDecorView());
        String taps = System.getProperty("taps", "");
        if (name.equals(System.getProperty("screen")) && !taps.isEmpty()) {
            // Each tap goes to the screen in front; a screen that a tap starts comes to the front.
            for (String id : taps.split(",")) {
                View view = activity.findViewById(activity.getResources().getIdentifier(id.trim(), "id", activity.getPackageName()));
                if (view == null) {
                    throw new IllegalArgumentException("no view " + id + " on " + activity.getClass().getSimpleName());
                }
                view.performClick();
                idleFor(2);
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    // replaceFirst greedily drops everything up to the last dot, e.g.
                    // .activity.SettingsActivity becomes SettingsActivity. The returned activity
                    // then receives the remaining taps.
                    activity = open(started, started.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
                    continue;
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A dialog opened by the tap is pictured in place of the activity, but only while
                // it is still showing.
                View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
                show(activity.getClass().getSimpleName() + "-" + id.trim(), shown);
            }
        }
        return activity;
    }

    /**
     * Up to 100 rounds of 0.1 s give the privacy dialog about ten seconds to appear.
     */
    private static Dialog waitForDialog() {
        for (int i = 0; i < 100; i++) {
            idleFor(0.1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new IllegalStateException("no privacy dialog");
    }

    /** Lets the main looper and the app's network and background threads run for a while. */
    private static void idleFor(double seconds) {
        // Each round advances the looper clock by 50 ms and also sleeps 50 ms of real time. The
        // do-while runs at least once, so idleFor(0) still gives one round, and idleFor(2) gives
        // about 40.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("===== " + name + " =====");
        printTexts(root);
        // A view that is not laid out has width or height 0, which createBitmap rejects, so such a
        // view is pictured as 1x1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Parts the views leave transparent come out white in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file.getPath() + ")");
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint instead. An empty plain TextView prints nothing,
            // and line breaks are flattened so each view prints one line.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
