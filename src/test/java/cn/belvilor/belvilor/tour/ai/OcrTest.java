/*
 * Robolectric tests of the OCR screen, opened from the toolbox. Words are rendered into PNGs and
 * served through content URIs, then handed to the screen as an image-picker result. The recognised
 * text is read once the recognize button is enabled again. A counter gives each rendered image its
 * own URI, and the session is seeded with user 7.
 */
package cn.belvilor.belvilor.tour.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.OcrActivity;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    private OcrActivity activity;
    /**
     * Incremented by each printed call so no two rendered images share a URI.
     */
    private int picked;

    @Before
    public void setUp() {
        // Starts the backend; this test keeps no reference to it.
        TestSupport.backend();
        TestSupport.resetSingletons();
        UserSessionManager.getInstance(ApplicationProvider.getApplicationContext()).saveUserSession(7, "tester");
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.tool_ocr).performClick();
        // Builds OcrActivity from the intent the toolbox queued when its OCR tool was clicked.
        activity = Robolectric.buildActivity(OcrActivity.class, shadowOf(toolbox).getNextStartedActivity())
                .setup().get();
    }

    /** A gallery image (content URI) of black printed words on white. */
    private Uri printed(String words) throws Exception {
        // Headless mode lets AWT render text without a display.
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(560, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 560, 120);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
        // 48-point sans-serif drawn with its baseline at y 78 on a 120-pixel-tall white canvas,
        // starting 30 pixels in.
        g.drawString(words, 30, 78);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Uri uri = Uri.parse("content://cn.belvilor.test.gallery/images/" + (++picked));
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    private void pick(Uri... uris) {
        activity.findViewById(R.id.select_image_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The pick intent must allow selecting several images.
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent data = new Intent();
        // One URI is returned as the intent's data; several go in a ClipData whose first item is
        // uris[0], with the rest added in order.
        if (uris.length == 1) {
            data.setData(uris[0]);
        } else {
            ClipData clip = ClipData.newRawUri("images", uris[0]);
            for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
            data.setClipData(clip);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data);
    }

    private String recognize() {
        activity.findViewById(R.id.recognize_button).performClick();
        TextView result = activity.findViewById(R.id.ocr_result);
        // tesseract takes a moment per image: allow a few of waitFor's 10 s rounds
        for (int round = 0; ; round++) {
            try {
                // The button is enabled again only when recognition has finished.
                TestSupport.waitFor(() -> activity.findViewById(R.id.recognize_button).isEnabled());
                return result.getText().toString();
            } catch (AssertionError e) {
                if (round == 5) throw e;
            }
        }
    }

    @Test
    public void picksAreRecognisedOneByOne() throws Exception {
        pick(printed("HELLO MUSEUM"), printed("BRONZE MIRROR"));
        String text = recognize();
        // Each image gets a numbered header starting at 1, and sections are separated by a blank
        // line.
        assertEquals("----- 图片 1 -----\nHELLO MUSEUM\n\n----- 图片 2 -----\nBRONZE MIRROR", text);
        assertEquals("识别完成", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.copy_result_button).isEnabled());
    }

    @Test
    public void removingAnImageKeepsTheListsPaired() throws Exception {
        pick(printed("ALPHA"), printed("BRAVO"));
        pick(printed("CHARLIE"));
        ViewGroup previews = activity.findViewById(R.id.image_preview_container);
        // A second pick appends to the first, giving three previews.
        assertEquals(3, previews.getChildCount());
        ((ViewGroup) previews.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(2, previews.getChildCount());
        String text = recognize();
        assertEquals("----- 图片 1 -----\nALPHA\n\n----- 图片 2 -----\nCHARLIE", text);
        assertFalse(text.contains("BRAVO"));
    }

    @Test
    public void recognitionNeedsAnImageAndALogin() throws Exception {
        activity.findViewById(R.id.recognize_button).performClick();
        // With no image chosen, the screen refuses with a toast.
        assertEquals("请先选择一张图片", ShadowToast.getTextOfLatestToast());
        pick(printed("TOUR"));
        UserSessionManager.getInstance(activity).clearUserSession();
        activity.findViewById(R.id.recognize_button).performClick();
        // Without a session, the refusal goes into the result view, not a toast, and the button
        // stays enabled.
        assertEquals("请先登录", ((TextView) activity.findViewById(R.id.ocr_result)).getText().toString());
        assertTrue(activity.findViewById(R.id.recognize_button).isEnabled());
    }
}
