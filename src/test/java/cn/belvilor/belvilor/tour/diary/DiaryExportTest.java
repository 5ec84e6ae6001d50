/*
 * Tests the diary export and backup helpers directly, with no activity: PDF, ZIP and long-image
 * exports of DiaryEntry lists, and a full backup that is listed, restored and deleted. Each export
 * is passed as a method reference through the Export interface. The export helper here blocks
 * until the callback reports either a File or an error string. Outputs are opened with the PDF and
 * zip libraries or BitmapFactory and checked for the diary text, the author and the copied images.
 */
package cn.belvilor.belvilor.tour.diary;

import static cn.belvilor.belvilor.tour.diary.DiaryTests.*;
import static cn.belvilor.belvilor.tour.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.model.DiaryEntry;
import cn.belvilor.belvilor.tour.utils.*;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfName;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DiaryExportTest {
    private Context context;
    /**
     * A 60 by 40 PNG written before each test.
     */
    private File image;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        image = png(context, "photo.png", 60, 40);
    }

    /**
     * An entry with a fixed date and mood; images is a path string, or empty for none.
     */
    private DiaryEntry entry(String title, String content, String images) {
        DiaryEntry e = new DiaryEntry();
        e.setTitle(title);
        e.setContent(content);
        e.setDate(at(2025, 3, 8, 10, 30, 0, 0));
        e.setMood("开心");
        e.setImages(images);
        return e;
    }

    /**
     * Matches the signature of the helper's static exports, so each export can be passed as a
     * method reference.
     */
    private interface Export {
        void run(Context c, List<DiaryEntry> d, String author, DiaryExportHelper.ExportCallback cb);
    }

    /** Runs one export and waits for the file it reports. */
    private static File export(Export export, List<DiaryEntry> diaries, String author) {
        // Holds the File from onSuccess or the String from onError; it stays null until a callback
        // runs.
        AtomicReference<Object> result = new AtomicReference<>();
        export.run(RuntimeEnvironment.getApplication(), diaries, author, new DiaryExportHelper.ExportCallback() {
            public void onSuccess(File file) { result.set(file); }
            public void onError(String error) { result.set(error); }
        });
        waitFor(() -> result.get() != null);
        // If an error string arrived, the test fails with that text as the message.
        assertTrue(String.valueOf(result.get()), result.get() instanceof File);
        return (File) result.get();
    }

    @Test
    public void pdfHoldsTheDiaries() throws Exception {
        File pdf = export(DiaryExportHelper::exportToPDF,
                Arrays.asList(entry("Museum Day", "Bronze vessels 青铜器", ""), entry("Second", "More notes", "")), "Lin");
        assertTrue(pdf.getName().endsWith(".pdf"));
        // the text is shown in a Chinese font, whose codes are the characters' UCS-2 bytes
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        // The F1 font on page one must be STSong-Light with the UniGB-UCS2-H encoding.
        assertEquals("/STSong-Light-UniGB-UCS2-H", reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT)
                .getAsDict(new PdfName("F1")).get(PdfName.BASEFONT).toString());
        StringBuilder shown = new StringBuilder();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            // ISO-8859-1 maps each byte to one char, so the raw content streams can be searched as
            // strings.
            shown.append(new String(reader.getPageContent(p), StandardCharsets.ISO_8859_1));
        }
        for (String text : new String[] {"日记导出", "Museum Day", "Bronze vessels 青铜器", "More notes", "Lin"}) {
            // Each expected text is encoded as UTF-16BE and turned into chars the same way,
            // matching how the UCS-2 font writes it; the header and the author must appear as
            // well.
            assertTrue(text, shown.indexOf(new String(text.getBytes(StandardCharsets.UTF_16BE), StandardCharsets.ISO_8859_1)) >= 0);
        }
    }

    @Test
    public void zipHoldsTheTextAndTheDiarysImageFiles() throws Exception {
        File zip = export(DiaryExportHelper::exportToZip,
                Arrays.asList(entry("展厅", "青铜器", image.getAbsolutePath())), "小林");
        ZipFile z = new ZipFile(zip);
        String text = null;
        byte[] copied = null;
        // Entries are matched by the end of their names, so any folder prefix in the archive does
        // not matter.
        for (FileHeader h : z.getFileHeaders()) {
            try (InputStream in = z.getInputStream(h)) {
                if (h.getFileName().endsWith("日记内容.txt")) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } else if (h.getFileName().endsWith("图片_1_1.jpg")) {
                    copied = in.readAllBytes();
                }
            }
        }
        assertTrue(text, text.contains("作者: 小林") && text.contains("【展厅】") && text.contains("青铜器"));
        assertTrue(Arrays.equals(Files.readAllBytes(image.toPath()), copied));
    }

    @Test
    public void longImageGrowsWithTheDiarysImages() {
        // decoded at once: a second export in the same second reuses the file name
        int plain = BitmapFactory.decodeFile(export(DiaryExportHelper::exportToImage,
                Arrays.asList(entry("展厅", "青铜器", "")), "小林").getAbsolutePath()).getHeight();
        android.graphics.Bitmap b = BitmapFactory.decodeFile(export(DiaryExportHelper::exportToImage,
                Arrays.asList(entry("展厅", "青铜器", image.getAbsolutePath())), "小林").getAbsolutePath());
        // The width stays 1080 when images are added; only the height grows.
        assertEquals(1080, b.getWidth());
        // a 60x40 image drawn 960 wide is 640 high, plus 40 of spacing
        assertEquals(680, b.getHeight() - plain);
    }

    @Test
    public void fullBackupIsListedAndRestoredBack() {
        List<DiaryEntry> diaries = new ArrayList<>(Arrays.asList(
                entry("一", "第一篇", image.getAbsolutePath()), entry("二", "第二篇", "")));
        // The backup is written in the background; the list is polled until its single file
        // appears.
        DiaryAutoBackup.backupAllDiaries(context, diaries);
        waitFor(() -> DiaryAutoBackup.getBackupFiles(context).length == 1);
        File backup = DiaryAutoBackup.getBackupFiles(context)[0];
        // Restore is polled too: a null result or a short list counts as not ready yet.
        waitFor(() -> {
            List<DiaryEntry> back = DiaryAutoBackup.restoreFromBackup(context, backup);
            return back != null && back.size() == 2;
        });
        List<DiaryEntry> back = DiaryAutoBackup.restoreFromBackup(context, backup);
        // Order and fields, including the image path, survive the round trip.
        assertEquals("第一篇", back.get(0).getContent());
        assertEquals(image.getAbsolutePath(), back.get(0).getImages());
        assertEquals("二", back.get(1).getTitle());
        // Deleting returns true and leaves no backups listed.
        assertTrue(DiaryAutoBackup.deleteBackupFile(backup));
        assertEquals(0, DiaryAutoBackup.getBackupFiles(context).length);
    }
}
