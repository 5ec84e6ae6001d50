package cn.belvilor.belvilor.tour.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

/** Pictures and pickers shared by the image-area tests. */
final class Pics {
    private Pics() {
    }

    /**
     * Retrofit picks its platform once, by java.vm.name: off Dalvik its enqueue() callbacks run on
     * OkHttp's threads. Let it pick Android, so callbacks come on the main looper as on a device.
     */
    static void retrofitOnMainThread() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Pics.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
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
