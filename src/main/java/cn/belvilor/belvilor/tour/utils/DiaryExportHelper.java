/*
 * Exports a list of diary entries to a timestamped file in an APP_NAME folder under the public
 * Documents directory, in one of four formats: a PDF built with iText, a plain text file, a ZIP
 * made with Zip4j holding that text plus copies of the entries' images, or one tall PNG drawn on a
 * Canvas. Each export method starts its own thread, uses the logged-in user's name when no author
 * is given, asks the media scanner to index the result, and reports through ExportCallback from
 * that worker thread. The PNG path first estimates the full height with calculateBaseHeight and
 * calculateImagesHeight, then draws with drawHeader, drawDiaryContent and drawFooter, so the
 * estimates and the drawing offsets have to change together. showAuthorInputDialog lets the user
 * choose a name to pass to any export.
 */
package cn.belvilor.belvilor.tour.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.belvilor.belvilor.tour.model.DiaryEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日记导出工具类
 * 支持导出为 PDF、文本文件、ZIP 压缩包和图片（长图）
 */
public class DiaryExportHelper {

    /**
     * Tag for every Log call in this class.
     */
    private static final String TAG = "DiaryExportHelper";
    /**
     * Appears in every header and footer, and is also the name of the export folder, so changing
     * it moves where new exports are written.
     */
    private static final String APP_NAME = "慢的你";

    /**
     * 导出结果回调
     */
    public interface ExportCallback {
        /**
         * Both methods are called on the export's worker thread, not the UI thread; onError gets a
         * message that begins with the failed format's label.
         */
        void onSuccess(File file);
        void onError(String error);
    }

    /**
     * 获取当前用户的昵称作为作者名
     */
    public static String getAuthorName(Context context) {
        // Returns the stored username only when a user is logged in and the name is non-empty; in
        // every other case it returns the fixed anonymous label.
        UserSessionManager sessionManager = UserSessionManager.getInstance(context);
        if (sessionManager.isLoggedIn()) {
            String username = sessionManager.getUsername();
            if (username != null && !username.isEmpty()) {
                return username;
            }
        }
        return "匿名用户";
    }

    /**
     * 显示作者名输入对话框
     */
    public static void showAuthorInputDialog(Activity activity, final AuthorInputCallback callback) {
        // Needs an Activity rather than a plain Context because the dialog is attached to a
        // window.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("设置作者名称");

        // 创建带输入框的布局
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 40, 50, 10);

        final EditText editText = new EditText(activity);
        editText.setHint("请输入您的昵称");
        // Pre-fills the field with the same name an export would use by default.
        editText.setText(getAuthorName(activity));
        // Places the cursor after the pre-filled text.
        editText.setSelection(editText.getText().length());
        layout.addView(editText);

        builder.setView(layout);

        builder.setPositiveButton("确定", (dialog, which) -> {
            String authorName = editText.getText().toString().trim();
            // A blank or whitespace-only entry becomes the anonymous label, so the callback never
            // receives an empty string from this button.
            if (authorName.isEmpty()) {
                authorName = "匿名用户";
            }
            callback.onAuthorSelected(authorName);
        });

        // Cancel still reports a name, namely the session default. Dismissing the dialog in other
        // ways, such as with the back key, calls neither listener.
        builder.setNegativeButton("取消", (dialog, which) -> {
            callback.onAuthorSelected(getAuthorName(activity));
        });

        builder.show();
    }

    /**
     * Receives the chosen name from either dialog button; the value is never empty.
     */
    public interface AuthorInputCallback {
        void onAuthorSelected(String authorName);
    }

    /**
     * 导出为PDF文件
     */
    public static void exportToPDF(Context context, List<DiaryEntry> diaries,
                                   String authorName, ExportCallback callback) {
        // All PDF work runs on a new thread, and the caller returns at once.
        new Thread(() -> {
            // Copied into a local because the lambda can only capture effectively final variables,
            // and the author may need replacing.
            String author = authorName;
            try {
                // 如果没有指定作者，使用当前用户的昵称
                if (author == null || author.isEmpty()) {
                    author = getAuthorName(context);
                }

                // The name is built from getCurrentDateTime, which has one-second resolution.
                String fileName = "日记导出_" + getCurrentDateTime() + ".pdf";
                // getExportDirectory creates the folder when it is missing.
                File file = getExportDirectory(context);
                file = new File(file, fileName);

                // Opening the writer creates the file on disk, so any failure after this point
                // must remove it.
                com.itextpdf.kernel.pdf.PdfWriter writer = new com.itextpdf.kernel.pdf.PdfWriter(file);
                com.itextpdf.kernel.pdf.PdfDocument pdf = new com.itextpdf.kernel.pdf.PdfDocument(writer);
                com.itextpdf.layout.Document document = new com.itextpdf.layout.Document(pdf);
                // On any failure while building the content, the document is closed, the partial
                // file is deleted, and the exception is rethrown to the outer catch, which reports
                // onError.
                try {
                // The default font has no Chinese glyphs: STSong-Light with the UniGB-UCS2-H encoding
                // holds them.
                document.setFont(com.itextpdf.kernel.font.PdfFontFactory.createFont("STSong-Light", "UniGB-UCS2-H"));

                // 标题
                com.itextpdf.layout.element.Paragraph title =
                        new com.itextpdf.layout.element.Paragraph(APP_NAME + " - 日记导出")
                        .setFontSize(20)
                        .setBold()
                        .setTextAlignment(com.itextpdf.layout.properties.TextAlignment.CENTER);
                // The header block is: centred title, author, export time, then one blank
                // paragraph.
                document.add(title);

                // 作者和导出时间
                com.itextpdf.layout.element.Paragraph info =
                        new com.itextpdf.layout.element.Paragraph("作者: " + author)
                        .setFontSize(12)
                        .setTextAlignment(com.itextpdf.layout.properties.TextAlignment.CENTER);
                document.add(info);

                com.itextpdf.layout.element.Paragraph exportTime =
                        new com.itextpdf.layout.element.Paragraph("导出时间: " + getCurrentDateTime())
                        .setFontSize(10)
                        .setTextAlignment(com.itextpdf.layout.properties.TextAlignment.CENTER);
                document.add(exportTime);

                document.add(new com.itextpdf.layout.element.Paragraph("\n"));

                // 日记内容
                for (int i = 0; i < diaries.size(); i++) {
                    DiaryEntry entry = diaries.get(i);
                    // Missing or empty titles are shown with the fixed untitled label, as in every
                    // other format.
                    String entryTitle = (entry.getTitle() != null && !entry.getTitle().isEmpty()) ?
                            entry.getTitle() : "无标题";

                    com.itextpdf.layout.element.Paragraph entryTitlePara =
                            new com.itextpdf.layout.element.Paragraph(entryTitle)
                            .setFontSize(16)
                            .setBold();
                    document.add(entryTitlePara);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    // getDate is read as epoch milliseconds, which is what Date(long) expects.
                    String dateStr = sdf.format(new Date(entry.getDate()));
                    document.add(new com.itextpdf.layout.element.Paragraph("日期: " + dateStr));

                    // Mood, weather and location each get a line only when they are non-null and
                    // non-empty.
                    if (entry.getMood() != null && !entry.getMood().isEmpty()) {
                        document.add(new com.itextpdf.layout.element.Paragraph("心情: " + entry.getMood()));
                    }

                    if (entry.getWeather() != null && !entry.getWeather().isEmpty()) {
                        document.add(new com.itextpdf.layout.element.Paragraph("天气: " + entry.getWeather()));
                    }

                    if (entry.getLocationName() != null && !entry.getLocationName().isEmpty()) {
                        document.add(new com.itextpdf.layout.element.Paragraph("位置: " + entry.getLocationName()));
                    }

                    if (entry.getContent() != null && !entry.getContent().isEmpty()) {
                        // The leading newline places a blank line between the metadata and the
                        // body.
                        document.add(new com.itextpdf.layout.element.Paragraph("\n" + entry.getContent())
                                .setFontSize(12));
                    }

                    // Follows every entry, including the last one.
                    document.add(new com.itextpdf.layout.element.Paragraph("\n-------------------\n"));
                }

                // 页脚
                document.add(new com.itextpdf.layout.element.Paragraph("\n\n由 " + APP_NAME + " 生成\n作者: " + author)
                        .setFontSize(10)
                        .setTextAlignment(com.itextpdf.layout.properties.TextAlignment.CENTER));
                } catch (Exception e) {
                    try {
                        document.close();
                    } catch (Exception ignored) {
                    }
                    file.delete();
                    throw e;
                }

                // Closing writes out and finishes the PDF. It has to happen before scanFile and
                // onSuccess so they see a complete file.
                document.close();

                // 通知系统更新媒体库
                scanFile(context, file);

                callback.onSuccess(file);

            } catch (Exception e) {
                Log.e(TAG, "导出PDF失败", e);
                // Errors from file creation, font loading or layout all end up here.
                callback.onError("导出PDF失败: " + e.getMessage());
            }
        }).start();
    }

    /**
     * 导出为文本文件
     */
    public static void exportToText(Context context, List<DiaryEntry> diaries,
                                   String authorName, ExportCallback callback) {
        // Same threading and author fallback as exportToPDF.
        new Thread(() -> {
            String author = authorName;
            try {
                if (author == null || author.isEmpty()) {
                    author = getAuthorName(context);
                }

                String fileName = "日记导出_" + getCurrentDateTime() + ".txt";
                File file = getExportDirectory(context);
                file = new File(file, fileName);

                // FileWriter uses the platform default charset, which on Android is UTF-8.
                java.io.FileWriter writer = new java.io.FileWriter(file);
                // The finally block closes the writer even when a write fails. Unlike the PDF
                // path, the partial file is left in place and the error goes to onError.
                try {

                writer.write(APP_NAME + " - 日记导出\n");
                writer.write("作者: " + author + "\n");
                writer.write("导出时间: " + getCurrentDateTime() + "\n");
                writer.write("========================================\n\n");

                // Created once and reused for every entry in this export.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

                for (int i = 0; i < diaries.size(); i++) {
                    DiaryEntry entry = diaries.get(i);
                    String entryTitle = (entry.getTitle() != null && !entry.getTitle().isEmpty()) ?
                            entry.getTitle() : "无标题";

                    // The layout per entry is: bracketed title, date, the optional metadata lines,
                    // a blank line with the body, then a dashed separator.
                    writer.write("【" + entryTitle + "】\n");
                    writer.write("日期: " + sdf.format(new Date(entry.getDate())) + "\n");

                    if (entry.getMood() != null && !entry.getMood().isEmpty()) {
                        writer.write("心情: " + entry.getMood() + "\n");
                    }

                    if (entry.getWeather() != null && !entry.getWeather().isEmpty()) {
                        writer.write("天气: " + entry.getWeather() + "\n");
                    }

                    if (entry.getLocationName() != null && !entry.getLocationName().isEmpty()) {
                        writer.write("位置: " + entry.getLocationName() + "\n");
                    }

                    if (entry.getContent() != null && !entry.getContent().isEmpty()) {
                        writer.write("\n" + entry.getContent() + "\n");
                    }

                    writer.write("\n----------------------------------------\n\n");
                }

                writer.write("\n========================================\n");
                writer.write("由 " + APP_NAME + " 生成\n");
                writer.write("作者: " + author + "\n");

                } finally {
                    writer.close();
                }

                // Called only after the writer is closed, so the scanned file is complete.
                scanFile(context, file);
                callback.onSuccess(file);

            } catch (Exception e) {
                Log.e(TAG, "导出文本失败", e);
                callback.onError("导出文本失败: " + e.getMessage());
            }
        }).start();
    }

    /**
     * 导出为ZIP压缩包（包含文本文件和图片）
     */
    public static void exportToZip(Context context, List<DiaryEntry> diaries,
                                  String authorName, ExportCallback callback) {
        // Same threading and author fallback as the other exports.
        new Thread(() -> {
            try {
                String author = authorName;
                if (author == null || author.isEmpty()) {
                    author = getAuthorName(context);
                }

                String fileName = "日记导出_" + getCurrentDateTime() + ".zip";
                File zipFile = getExportDirectory(context);
                zipFile = new File(zipFile, fileName);

                // 创建临时目录用于存放导出文件
                File tempDir = new File(context.getCacheDir(), "diary_export_" + System.currentTimeMillis());
                tempDir.mkdirs();
                // Declared outside the try so the finally block can close it if it was opened
                // before a failure.
                java.io.FileWriter writer = null;
                try {

                // 1. 创建文本文件
                File textFile = new File(tempDir, "日记内容.txt");
                writer = new java.io.FileWriter(textFile);

                writer.write(APP_NAME + " - 日记导出\n");
                writer.write("作者: " + author + "\n");
                writer.write("导出时间: " + getCurrentDateTime() + "\n");
                writer.write("========================================\n\n");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

                for (int i = 0; i < diaries.size(); i++) {
                    DiaryEntry entry = diaries.get(i);
                    String entryTitle = (entry.getTitle() != null && !entry.getTitle().isEmpty()) ?
                            entry.getTitle() : "无标题";

                    writer.write("【" + entryTitle + "】\n");
                    writer.write("日期: " + sdf.format(new Date(entry.getDate())) + "\n");

                    if (entry.getMood() != null && !entry.getMood().isEmpty()) {
                        writer.write("心情: " + entry.getMood() + "\n");
                    }

                    if (entry.getWeather() != null && !entry.getWeather().isEmpty()) {
                        writer.write("天气: " + entry.getWeather() + "\n");
                    }

                    if (entry.getLocationName() != null && !entry.getLocationName().isEmpty()) {
                        writer.write("位置: " + entry.getLocationName() + "\n");
                    }

                    if (entry.getContent() != null && !entry.getContent().isEmpty()) {
                        writer.write("\n" + entry.getContent() + "\n");
                    }

                    if (entry.getImages() != null && !entry.getImages().isEmpty()) {
                        // Images are stored as one comma-separated string of file paths or
                        // content URIs. Blank items
                        // after trimming are skipped, but j still counts them, so file numbers
                        // follow position in the list.
                        String[] imageUris = entry.getImages().split(",");
                        for (int j = 0; j < imageUris.length; j++) {
                            String imageUri = imageUris[j].trim();
                            if (!imageUri.isEmpty()) {
                                // 复制图片到临时目录
                                try {
                                    Uri uri = imageUri.startsWith("content://") ? Uri.parse(imageUri) : Uri.fromFile(new File(imageUri));
                                    InputStream is = context.getContentResolver().openInputStream(uri);
                                    if (is != null) {
                                        try {
                                        // Named by one-based entry index and item position, for
                                        // example the second image of the third entry becomes
                                        // 图片_3_2.jpg. The .jpg suffix is used whatever the source
                                        // format is.
                                        File imageFile = new File(tempDir, "图片_" + (i + 1) + "_" + (j + 1) + ".jpg");
                                        FileOutputStream fos = new FileOutputStream(imageFile);
                                        try {

                                        byte[] buffer = new byte[4096];
                                        int length;
                                        // read returns -1 at end of stream, which ends the copy.
                                        while ((length = is.read(buffer)) > 0) {
                                            fos.write(buffer, 0, length);
                                        }
                                        } finally {
                                            fos.close();
                                        }
                                        } finally {
                                            is.close();
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failed image is logged and skipped, and the export
                                    // continues with the rest.
                                    Log.e(TAG, "复制图片失败: " + imageUri, e);
                                }
                            }
                        }
                    }

                    writer.write("\n----------------------------------------\n\n");
                }

                writer.write("\n========================================\n");
                writer.write("由 " + APP_NAME + " 生成\n");
                writer.write("作者: " + author + "\n");

                // Closed here so the text is fully written before the folder is zipped. The second
                // close in the finally block then has no effect.
                writer.close();

                // 2. 使用 Zip4j 创建 ZIP 文件
                net.lingala.zip4j.ZipFile zip4jFile = new net.lingala.zip4j.ZipFile(zipFile);
                net.lingala.zip4j.model.ZipParameters zipParameters = new net.lingala.zip4j.model.ZipParameters();
                zipParameters.setCompressionLevel(net.lingala.zip4j.model.enums.CompressionLevel.NORMAL);

                // Adds the text file and every copied image under tempDir to the archive.
                zip4jFile.addFolder(tempDir, zipParameters);
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                    // 清理临时目录
                    deleteDirectory(tempDir);
                }

                // Only reached when zipping succeeded.
                scanFile(context, zipFile);
                callback.onSuccess(zipFile);

            } catch (Exception e) {
                Log.e(TAG, "导出ZIP失败", e);
                callback.onError("导出ZIP失败: " + e.getMessage());
            }
        }).start();
    }

    /**
     * 导出为长图（图片）
     */
    public static void exportToImage(Context context, List<DiaryEntry> diaries,
                                    String authorName, ExportCallback callback) {
        new Thread(() -> {
            try {
                // 如果没有指定作者，使用当前用户的昵称
                String finalAuthorName = authorName;
                if (finalAuthorName == null || finalAuthorName.isEmpty()) {
                    finalAuthorName = getAuthorName(context);
                }

                final String fileName = "日记导出_" + getCurrentDateTime() + ".png";
                final File file = getExportDirectory(context);
                final File outputFile = new File(file, fileName);

                // 创建画笔
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);

                // With width 1080 and padding 60, text and images get 1080 − 2·60 = 960 px.
                final int width = 1080;
                final int padding = 60;

                // 计算长图高度
                int baseHeight = calculateBaseHeight(diaries, width, padding, paint);
                // Images are measured here without decoding their pixels, then fully decoded one
                // at a time while drawing.
                int imageHeight = calculateImagesHeight(context, diaries, width - 2 * padding);
                int totalHeight = baseHeight + imageHeight;

                Log.d(TAG, "长图尺寸: 宽=" + width + ", 高=" + totalHeight + ", 图片高度=" + imageHeight);

                // ARGB_8888 uses 4 bytes per pixel, so a 1080 × 10000 image needs about 43 MB.
                // That is why OutOfMemoryError is also caught below.
                Bitmap bitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                // 背景
                Paint bgPaint = new Paint();
                bgPaint.setColor(Color.WHITE);
                // Fills the whole bitmap, because a new ARGB bitmap starts out transparent.
                canvas.drawRect(0, 0, width, totalHeight, bgPaint);

                // 标题
                int currentY = drawHeader(canvas, width, padding, finalAuthorName, paint);

                // 日记内容
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                for (int i = 0; i < diaries.size(); i++) {
                    DiaryEntry entry = diaries.get(i);
                    // Each call returns the y where the next entry starts, so the entries are
                    // stacked in list order.
                    currentY = drawDiaryContent(context, canvas, entry, width, padding,
                            width - 2 * padding, currentY, sdf, paint,
                            i < diaries.size() - 1);
                }

                // 页脚
                drawFooter(canvas, width, padding, totalHeight, finalAuthorName, paint);

                // 保存图片
                FileOutputStream fos = new FileOutputStream(outputFile);
                try {
                    // PNG is lossless, and Android ignores the quality argument for it.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                } finally {
                    try {
                        fos.close();
                    } finally {
                        // The bitmap is released only after the stream is closed.
                        bitmap.recycle();
                    }
                }

                scanFile(context, outputFile);
                Log.d(TAG, "长图导出成功: " + outputFile.getAbsolutePath());
                callback.onSuccess(outputFile);

            } catch (Exception | OutOfMemoryError e) {
                Log.e(TAG, "导出图片失败", e);
                callback.onError("导出图片失败: " + e.getMessage());
            }
        }).start();
    }

    /**
     * 计算基础文本内容高度（不包含图片）
     */
    private static int calculateBaseHeight(List<DiaryEntry> diaries, int width, int padding, Paint paint) {
        // Fixed allowance for the header and footer. With padding 60 it is 120 + 230 = 350.
        int height = padding * 2 + 230; // 标题等固定内容

        for (DiaryEntry entry : diaries) {
            // drawDiaryContent advances 70 after the title and 60 after the date.
            height += 160; // 标题 + 日期间距

            // 日期、心情、天气等信息
            if (entry.getMood() != null && !entry.getMood().isEmpty()) {
                // Each optional metadata line costs 60, matching drawDiaryContent.
                height += 60;
            }
            if (entry.getWeather() != null && !entry.getWeather().isEmpty()) {
                height += 60;
            }
            if (entry.getLocationName() != null && !entry.getLocationName().isEmpty()) {
                height += 60;
            }

            // 内容
            if (entry.getContent() != null && !entry.getContent().isEmpty()) {
                String content = entry.getContent();
                paint.setTextSize(28);
                // Lines are counted the same way drawDiaryContent advances, plus its 10 px and
                // 20 px gaps around the content.
                height += calculateTextHeight(content, width - 2 * padding, 60) + 30;
            }

            // Matches the 60 that drawDiaryContent adds after drawing its separator.
            height += 60; // 分隔线间距
        }

        return height;
    }

    /**
     * 计算所有图片的总高度
     */
    private static int calculateImagesHeight(Context context, List<DiaryEntry> diaries, int maxWidth) {
        // Returns 0 when no entry has images, so the bitmap height then comes from text alone.
        int totalHeight = 0;

        for (DiaryEntry entry : diaries) {
            if (entry.getImages() != null && !entry.getImages().isEmpty()) {
                String[] imageUris = entry.getImages().split(",");

                for (String imageUri : imageUris) {
                    imageUri = imageUri.trim();
                    if (imageUri.isEmpty()) {
                        continue;
                    }

                    try {
                        // 获取图片尺寸
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Only the dimensions are read into options; no pixel memory is allocated.
                        options.inJustDecodeBounds = true;

                        if (imageUri.startsWith("content://")) {
                            InputStream is = context.getContentResolver().openInputStream(Uri.parse(imageUri));
                            if (is != null) {
                                BitmapFactory.decodeStream(is, null, options);
                                is.close();
                            }
                        } else {
                            // Non-content strings are read as filesystem paths, the same split
                            // loadImageBitmap uses.
                            BitmapFactory.decodeFile(imageUri, options);
                        }

                        // An image that cannot be read leaves the dimensions non-positive and adds
                        // nothing. loadImageBitmap then returns null for it, so it is not drawn
                        // either.
                        if (options.outWidth > 0 && options.outHeight > 0) {
                            // 缩放后高度
                            float scale = (float) maxWidth / options.outWidth;
                            int scaledHeight = (int) (options.outHeight * scale);
                            totalHeight += scaledHeight + 40; // 图片高度 + 间距
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "计算图片高度失败: " + imageUri, e);
                    }
                }
            }
        }

        return totalHeight;
    }

    /**
     * 绘制标题部分
     */
    private static int drawHeader(Canvas canvas, int width, int padding, String authorName, Paint paint) {
        // The title is centred by measuring it at this size; y values here are text baselines.
        paint.setTextSize(48);
        paint.setFakeBoldText(true);
        float titleWidth = paint.measureText(APP_NAME + " - 日记导出");
        canvas.drawText(APP_NAME + " - 日记导出", (width - titleWidth) / 2, padding + 50, paint);

        paint.setTextSize(28);
        paint.setFakeBoldText(false);
        // The author and export time share one centred line at size 28.
        String authorInfo = "作者: " + authorName + "  |  导出时间: " + getCurrentDateTime();
        float authorWidth = paint.measureText(authorInfo);
        canvas.drawText(authorInfo, (width - authorWidth) / 2, padding + 100, paint);

        // 分隔线
        Paint linePaint = new Paint();
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(3);
        // The grey rule sits at padding + 130.
        canvas.drawLine(padding, padding + 130, width - padding, padding + 130, linePaint);

        // With padding 60 this returns 230, the baseline of the first entry title.
        return padding + 170;
    }

    /**
     * 绘制单个日记内容
     */
    private static int drawDiaryContent(Context context, Canvas canvas, DiaryEntry entry, int width,
                                       int padding, int contentWidth, int currentY,
                                       SimpleDateFormat sdf, Paint paint, boolean showSeparator) {
        // 日记标题
        String entryTitle = (entry.getTitle() != null && !entry.getTitle().isEmpty()) ?
                entry.getTitle() : "无标题";

        // currentY is the baseline of each line drawn, and the method advances it after each one.
        paint.setTextSize(36);
        paint.setFakeBoldText(true);
        canvas.drawText(entryTitle, padding, currentY, paint);
        currentY += 70;

        // 日期
        paint.setTextSize(26);
        paint.setFakeBoldText(false);
        canvas.drawText("日期: " + sdf.format(new Date(entry.getDate())), padding, currentY, paint);
        currentY += 60;

        // 心情
        if (entry.getMood() != null && !entry.getMood().isEmpty()) {
            canvas.drawText("心情: " + entry.getMood(), padding, currentY, paint);
            currentY += 60;
        }

        // 天气
        if (entry.getWeather() != null && !entry.getWeather().isEmpty()) {
            canvas.drawText("天气: " + entry.getWeather(), padding, currentY, paint);
            currentY += 60;
        }

        // 位置
        if (entry.getLocationName() != null && !entry.getLocationName().isEmpty()) {
            canvas.drawText("位置: " + entry.getLocationName(), padding, currentY, paint);
            currentY += 60;
        }

        // 内容
        if (entry.getContent() != null && !entry.getContent().isEmpty()) {
            // This 10 px gap plus the 20 px added after the text is the 30 that
            // calculateBaseHeight allows around content.
            currentY += 10;
            paint.setTextSize(28);
            drawMultilineText(canvas, entry.getContent(), padding, currentY, contentWidth, 60, paint);
            // Advances by the calculateTextHeight estimate, not by the number of lines
            // drawMultilineText actually drew, so the two must keep agreeing.
            currentY += calculateTextHeight(entry.getContent(), contentWidth, 60) + 20;
        }

        // 绘制图片
        if (entry.getImages() != null && !entry.getImages().isEmpty()) {
            // Image items are split and trimmed the same way as in calculateImagesHeight, with
            // blank items skipped.
            currentY += 10;
            String[] imageUris = entry.getImages().split(",");

            for (String imagePath : imageUris) {
                imagePath = imagePath.trim();
                if (imagePath.isEmpty()) {
                    continue;
                }

                try {
                    // Decodes the full-resolution bitmap, and returns null when the image cannot
                    // be opened or decoded.
                    Bitmap imageBitmap = loadImageBitmap(context, imagePath);
                    if (imageBitmap != null) {
                        // 计算缩放后的图片尺寸
                        float scale = (float) contentWidth / imageBitmap.getWidth();
                        int scaledHeight = (int) (imageBitmap.getHeight() * scale);

                        // 绘制图片
                        Rect destRect = new Rect(padding, currentY, padding + contentWidth, currentY + scaledHeight);
                        // A null source rectangle draws the whole bitmap, stretched into destRect.
                        canvas.drawBitmap(imageBitmap, null, destRect, null);

                        Log.d(TAG, "绘制图片: " + imagePath + ", 尺寸: " + contentWidth + "x" + scaledHeight);

                        currentY += scaledHeight + 20; // 图片高度 + 间距

                        // Recycled right after drawing so only one decoded image is in memory at a
                        // time.
                        imageBitmap.recycle();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "绘制图片失败: " + imagePath, e);
                }
            }
        }

        // 分隔线
        Paint linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
        // The separator is drawn 20 px below the last item, and the next entry starts 60 px below.
        canvas.drawLine(padding, currentY + 20, width - padding, currentY + 20, linePaint);

        return currentY + 60;
    }

    /**
     * 绘制多行文本
     */
    private static void drawMultilineText(Canvas canvas, String text, float x, float startY,
                                         int maxWidth, int lineHeight, Paint paint) {
        // String.split drops trailing empty strings, so trailing newlines add no lines.
        // calculateTextHeight splits the same way, so the two agree.
        String[] paragraphs = text.split("\n");
        float currentY = startY;

        for (String paragraph : paragraphs) {
            // An empty paragraph, from consecutive newlines, becomes one blank line.
            if (paragraph.isEmpty()) {
                currentY += lineHeight;
                continue;
            }

            float paragraphWidth = paint.measureText(paragraph);
            // A paragraph that fits is drawn whole on one line.
            if (paragraphWidth <= maxWidth) {
                canvas.drawText(paragraph, x, currentY, paint);
                currentY += lineHeight;
            } else {
                StringBuilder line = new StringBuilder();
                // Wraps character by character. When adding a character pushes the line past
                // maxWidth, that character is removed, the line is drawn, and the character starts
                // the next line. For example, if "abcde" fits but "abcdef" does not, "abcde" is
                // drawn and "f" is carried over.
                for (char c : paragraph.toCharArray()) {
                    line.append(c);
                    if (paint.measureText(line.toString()) > maxWidth) {
                        line.deleteCharAt(line.length() - 1);
                        canvas.drawText(line.toString(), x, currentY, paint);
                        currentY += lineHeight;
                        line = new StringBuilder(String.valueOf(c));
                    }
                }
                // Draws whatever is left after the last break.
                if (line.length() > 0) {
                    canvas.drawText(line.toString(), x, currentY, paint);
                    currentY += lineHeight;
                }
            }
        }
    }

    /**
     * 计算文本高度
     */
    private static int calculateTextHeight(String text, int maxWidth, int lineHeight) {
        // This uses its own paint at size 28 to match the size drawDiaryContent sets before
        // drawMultilineText. Change both together.
        Paint paint = new Paint();
        paint.setTextSize(28);

        String[] paragraphs = text.split("\n");
        int totalLines = 0;

        for (String paragraph : paragraphs) {
            if (paragraph.isEmpty()) {
                totalLines++;
                continue;
            }
            float paragraphWidth = paint.measureText(paragraph);
            // Estimates wrapped lines from the total width, with at least one line. For example, a
            // paragraph 2000 px wide at maxWidth 960 gives ceil(2.08) = 3 lines, or 180 px at a
            // line height of 60.
            totalLines += Math.max(1, (int) Math.ceil(paragraphWidth / maxWidth));
        }

        return totalLines * lineHeight;
    }

    /**
     * 加载图片Bitmap
     */
    private static Bitmap loadImageBitmap(Context context, String imagePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Requests full-colour decoding so drawn images keep their alpha and colour depth.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            if (imagePath.startsWith("content://")) {
                InputStream is = context.getContentResolver().openInputStream(Uri.parse(imagePath));
                if (is != null) {
                    // decodeStream returns null when the data is not a decodable image.
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    return bitmap;
                }
            } else {
                return BitmapFactory.decodeFile(imagePath, options);
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "加载图片失败: " + imagePath, e);
        }
        // Also reached when the resolver returns a null stream.
        return null;
    }

    /**
     * 绘制页脚
     */
    private static void drawFooter(Canvas canvas, int width, int padding, int totalHeight,
                                   String authorName, Paint paint) {
        paint.setTextSize(26);
        paint.setFakeBoldText(false);
        String footer = "由 " + APP_NAME + " 生成 | 作者: " + authorName;
        float footerWidth = paint.measureText(footer);
        // With padding 60, the baseline is 50 px above the bottom edge, inside the space
        // calculateBaseHeight reserved.
        canvas.drawText(footer, (width - footerWidth) / 2, totalHeight - padding + 10, paint);
    }

    /**
     * 获取导出目录
     */
    private static File getExportDirectory(Context context) {
        // Every export goes to the public Documents folder, in a subfolder named APP_NAME.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), APP_NAME);
        if (!file.exists()) {
            // The mkdirs result is not checked. If the folder cannot be made, opening the output
            // file fails, and the export reports onError.
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取当前日期时间字符串
     */
    private static String getCurrentDateTime() {
        // Second-resolution timestamp in the default locale. It is used both in file names and as
        // the printed export time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * 删除目录（包括所有文件和子目录）
     */
    private static void deleteDirectory(File directory) {
        // Depth-first, because File.delete fails on a directory that still has contents.
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles returns null on an I/O error, in which case the children are left and the
            // directory's own delete fails.
            if (files != null) {
                for (File file : files) {
                    deleteDirectory(file);
                }
            }
        }
        // Runs for both files and directories. Its result is ignored, so cleanup failures are
        // silent.
        directory.delete();
    }

    /**
     * 扫描文件使其出现在文件管理器中
     */
    private static void scanFile(Context context, File file) {
        try {
            // Asynchronous: this returns before scanning finishes, so onSuccess can fire before
            // the file is indexed. The listener only logs.
            MediaScannerConnection.scanFile(context,
                    new String[]{file.getAbsolutePath()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.d(TAG, "文件扫描完成: " + path);
                    Log.d(TAG, "文件URI: " + uri);
                }
            });
        } catch (Exception e) {
            // A scan failure is only logged and does not turn a finished export into an error.
            Log.e(TAG, "文件扫描失败", e);
        }
    }
}
