/*
 * Checks that text typed into the QR code screen becomes an image that ZXing decodes back to the
 * same text, both on screen and in the image saved to the gallery. Blank input, and saving before
 * anything is generated, are refused with a toast. The screen is opened with the intent that a
 * click on the toolbox's code-built image-tool button produced.
 */
package cn.belvilor.belvilor.tour.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.graphics.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;
import cn.belvilor.belvilor.tour.*;
import cn.belvilor.belvilor.tour.activity.*;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest extends Screens {
    private QrCodeActivity qr;

    @Before
    public void setUp() {
        ToolboxActivity toolbox = toolbox();
        // The intent comes from a real toolbox click, and click() has already checked that it
        // targets QrCodeActivity.
        qr = Robolectric.buildActivity(QrCodeActivity.class,
                click(toolbox, imageToolButton(toolbox, "二维码生成"), QrCodeActivity.class)).setup().get();
    }

    @Test
    public void generatesADecodableCodeAndSavesIt() throws Exception {
        String text = "博物馆导览 https://tour.example/?id=42";
        ((EditText) qr.findViewById(R.id.qr_content_edit_text)).setText(text);
        qr.findViewById(R.id.generate_qr_button).performClick();
        assertEquals("二维码生成成功", ShadowToast.getTextOfLatestToast());

        // Decoding the bitmap on screen proves the code holds the full text, Chinese characters
        // included.
        assertEquals(text, decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_image_view)).getDrawable()).getBitmap()));

        // saved to the gallery as a PNG that still reads back
        ShadowContentResolver resolver = shadowOf(qr.getContentResolver());
        // With the next insert id set to 1, the save goes to the images URI ending in 1, whose
        // registered stream catches the bytes.
        resolver.setNextDatabaseIdForInserts(1);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        qr.findViewById(R.id.save_qr_button).performClick();
        assertEquals("二维码已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(text, decode(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())));
    }

    /**
     * Copies the ARGB pixels row by row with the width as stride, binarizes them and lets
     * QRCodeReader find the code. If no code is found, ZXing throws and the test fails.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        return new QRCodeReader().decode(image).getText();
    }

    @Test
    public void emptyTextIsRefused() {
        qr.findViewById(R.id.save_qr_button).performClick();
        assertEquals("请先生成二维码", ShadowToast.getTextOfLatestToast());
        ((EditText) qr.findViewById(R.id.qr_content_edit_text)).setText("   ");
        qr.findViewById(R.id.generate_qr_button).performClick();
        assertEquals("请输入要生成二维码的内容", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) qr.findViewById(R.id.qr_code_image_view)).getDrawable());
    }
}
