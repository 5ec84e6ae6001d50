package cn.belvilor.belvilor.tour.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.provider.*;
import android.view.*;
import java.io.*;
import java.util.*;
import java.util.function.*;
import org.robolectric.shadows.*;

/** Pictures and pickers shared by the image-area tests. */
final class Pics {
    private Pics() {
    }

    /** Fresh app state and backend for a test; returns a folder for its files. */
    static File fresh() {
        cn.belvilor.belvilor.tour.TestSupport.backend();
        cn.belvilor.belvilor.tour.TestSupport.resetSingletons();
        return org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
    }

    /** Launches the screen the activity just started, checking it is the expected one. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(expected, next).setup().get();
    }

    /** A PNG file of the given size, each pixel from color(x, y). */
    static File png(File dir, String name, int w, int h, IntBinaryOperator color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                b.setPixel(x, y, color.applyAsInt(x, y));
            }
        }
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Answers the activity's latest started picker with the file, as the gallery would. */
    static void pick(Activity activity, File file) throws Exception {
        Uri uri = Uri.fromFile(file);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Collects what the app writes to the gallery: one stream per inserted image, in order. */
    static List<ByteArrayOutputStream> gallery(ContentResolver resolver) {
        List<ByteArrayOutputStream> saved = new ArrayList<>();
        ShadowContentResolver shadow = shadowOf(resolver);
        shadow.setNextDatabaseIdForInserts(1);
        for (int id = 1; id <= 20; id++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            saved.add(out);
            shadow.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)), out);
        }
        return saved;
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.app.Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static Bitmap decode(ByteArrayOutputStream out) {
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** A touch gesture on the view: down at the first point, moves through the rest, up at the last. */
    static void drag(View view, float... xy) {
        long t = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    static void assertSize(int w, int h, Bitmap b) {
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }
}
