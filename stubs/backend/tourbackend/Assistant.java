// Plain stand-ins used by the backend stand-in (BackendServer): AI answers computed from the question or image, solid PNGs, and OCR handed on to Debian's tesseract.
package tourbackend;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static tourbackend.BackendServer.num;
import static tourbackend.BackendServer.str;

final class Assistant {
    private Assistant() {
    }

    // ---------------------------------------------------------------- text questions

    /** Answers a question from its own text and the store's activities and posts (caller holds the store lock). */
    static String answer(String question, Store store) {
        String q = question.trim();
        StringBuilder sb = new StringBuilder();
        if (q.toLowerCase(Locale.ROOT).matches("(?s).*(你好|您好|hello|\\bhi\\b|嗨).*")) sb.append("你好！我是博物馆导览助手。");
        int han = 0, letters = 0, digits = 0;
        for (int cp : q.codePoints().toArray()) {
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) han++;
            else if (Character.isLetter(cp)) letters++;
            else if (Character.isDigit(cp)) digits++;
        }
        sb.append(String.format("你的问题「%s」共%d个字符（汉字%d个，字母%d个，数字%d个）。", BackendServer.abbreviate(q, 40),
                q.codePointCount(0, q.length()), han, letters, digits));
        Set<String> grams = grams(q);
        List<String> activities = new ArrayList<>(), posts = new ArrayList<>();
        for (JsonObject a : store.activities) {
            if (overlaps(grams, str(a, "title")) && activities.size() < 3) activities.add("《" + str(a, "title") + "》（"
                    + str(a, "activity_time") + "，" + str(a, "activity_location") + "，剩余名额" + num(a, "remaining")
                    + "/" + num(a, "capacity") + "）");
        }
        for (JsonObject p : store.posts) {
            if (overlaps(grams, str(p, "title")) && posts.size() < 3) posts.add("《" + str(p, "title") + "》");
        }
        if (!activities.isEmpty()) sb.append("\n相关活动：").append(String.join("；", activities));
        if (!posts.isEmpty()) sb.append("\n相关文章：").append(String.join("；", posts));
        if (activities.isEmpty() && posts.isEmpty()) sb.append("\n暂未找到与之相关的活动或文章，可以换个关键词试试。");
        return sb.toString();
    }

    /** Chinese text as character pairs, other words whole (lower case). */
    private static Set<String> grams(String s) {
        Set<String> out = new LinkedHashSet<>();
        int[] cps = s.toLowerCase(Locale.ROOT).codePoints().toArray();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i <= cps.length; i++) {
            boolean han = i < cps.length && Character.UnicodeScript.of(cps[i]) == Character.UnicodeScript.HAN;
            if (han && i + 1 < cps.length && Character.UnicodeScript.of(cps[i + 1]) == Character.UnicodeScript.HAN) {
                out.add(new String(cps, i, 2));
            }
            if (i < cps.length && !han && Character.isLetterOrDigit(cps[i])) {
                word.appendCodePoint(cps[i]);
            } else {
                if (word.length() >= 2) out.add(word.toString());
                word.setLength(0);
            }
        }
        return out;
    }

    private static boolean overlaps(Set<String> grams, String title) {
        if (title == null) return false;
        for (String g : grams(title)) if (grams.contains(g)) return true;
        return false;
    }

    // ---------------------------------------------------------------- images

    record ImageFacts(int width, int height, String format, int bytes, int average, int dominant,
                      double dominantShare, double brightness) {
        String describe() {
            String shape = width == height ? "正方形" : width > height ? "横向" : "纵向";
            StringBuilder sb = new StringBuilder("图片分析结果：\n");
            sb.append(String.format(Locale.ROOT, "尺寸 %d×%d 像素（%s，约 %.1f 万像素），格式 %s，文件大小 %.1f KB。\n",
                    width, height, shape, width * (double) height / 10000, format.toUpperCase(Locale.ROOT), bytes / 1024.0));
            sb.append(String.format(Locale.ROOT, "平均颜色 %s（接近%s），主色调 %s（接近%s，约占 %.0f%%）。\n",
                    hex(average), colourName(average), hex(dominant), colourName(dominant), dominantShare * 100));
            sb.append(String.format(Locale.ROOT, "整体亮度 %.0f%%，画面%s", brightness * 100,
                    brightness > 0.66 ? "偏亮" : brightness < 0.33 ? "偏暗" : "明暗适中"));
            sb.append(dominantShare > 0.9 ? "，几乎是单一颜色。" : "。");
            return sb.toString();
        }
    }

    /** Size, format, average and dominant colour of an image; null when ImageIO cannot read it. */
    static ImageFacts analyze(byte[] data) {
        BufferedImage img;
        String format;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) return null;
            ImageReader reader = readers.next();
            reader.setInput(in);
            format = reader.getFormatName().toLowerCase(Locale.ROOT).replace("jpg", "jpeg");
            img = reader.read(0);
            reader.dispose();
        } catch (IOException | RuntimeException e) {
            return null;
        }
        int w = img.getWidth(), h = img.getHeight();
        int step = Math.max(1, (int) Math.sqrt(w * (double) h / 250_000));
        long[] sum = new long[3];
        long[][] buckets = new long[512][4];
        long n = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int argb = img.getRGB(x, y);
                int a = argb >>> 24;
                int r = over(argb >> 16 & 255, a), g = over(argb >> 8 & 255, a), b = over(argb & 255, a);
                sum[0] += r;
                sum[1] += g;
                sum[2] += b;
                long[] bucket = buckets[(r >> 5) << 6 | (g >> 5) << 3 | (b >> 5)];
                bucket[0] += r;
                bucket[1] += g;
                bucket[2] += b;
                bucket[3]++;
                n++;
            }
        }
        long[] top = buckets[0];
        for (long[] bucket : buckets) if (bucket[3] > top[3]) top = bucket;
        int average = rgb(sum[0] / n, sum[1] / n, sum[2] / n);
        int dominant = rgb(top[0] / top[3], top[1] / top[3], top[2] / top[3]);
        double brightness = (0.299 * (sum[0] / n) + 0.587 * (sum[1] / n) + 0.114 * (sum[2] / n)) / 255;
        return new ImageFacts(w, h, format, data.length, average, dominant, top[3] / (double) n, brightness);
    }

    private static int over(int channel, int alpha) {
        return (channel * alpha + 255 * (255 - alpha)) / 255;
    }

    private static int rgb(long r, long g, long b) {
        return (int) (r << 16 | g << 8 | b);
    }

    private static String hex(int rgb) {
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    private static final Object[][] PALETTE = {
            {"黑色", 0x000000}, {"白色", 0xFFFFFF}, {"灰色", 0x808080}, {"红色", 0xE02020}, {"橙色", 0xFF9900},
            {"黄色", 0xFFE000}, {"绿色", 0x20A040}, {"青色", 0x00C0C0}, {"蓝色", 0x2050E0}, {"紫色", 0x8030A0},
            {"粉色", 0xFFB0C8}, {"棕色", 0x8B5A2B}};

    static String colourName(int rgb) {
        String best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Object[] entry : PALETTE) {
            int c = (Integer) entry[1];
            long dr = (rgb >> 16 & 255) - (c >> 16 & 255), dg = (rgb >> 8 & 255) - (c >> 8 & 255), db = (rgb & 255) - (c & 255);
            long d = 3 * dr * dr + 4 * dg * dg + 2 * db * db;
            if (d < bestDistance) {
                bestDistance = d;
                best = (String) entry[0];
            }
        }
        return best;
    }

    /** A solid PNG; the colour is the name itself when it is six hex digits, otherwise derived from the name. */
    static byte[] solidPng(String name, int w, int h) throws IOException {
        Color colour = name.matches("[0-9a-fA-F]{6}") ? new Color(Integer.parseInt(name, 16))
                : new Color(Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.85f));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- OCR

    /** ".png" etc. from an upload's file name, ".img" when it has none. */
    static String extension(String filename) {
        return filename != null && filename.matches(".*\\.[A-Za-z0-9]{1,5}")
                ? filename.replaceAll(".*\\.", ".").toLowerCase(Locale.ROOT) : ".img";
    }

    /** PNG, JPEG, GIF, BMP, TIFF, WebP or PNM by their leading bytes. */
    static boolean isImage(byte[] d) {
        String head = new String(d, 0, Math.min(d.length, 12), StandardCharsets.ISO_8859_1);
        return head.startsWith("\u0089PNG") || head.startsWith("\u00FF\u00D8\u00FF") || head.startsWith("GIF8")
                || head.startsWith("BM") || head.startsWith("II*") || head.startsWith("MM\u0000*")
                || head.startsWith("RIFF") && head.endsWith("WEBP") || head.matches("(?s)P[1-6]\s.*");
    }

    /** Runs {@code tesseract <file> stdout -l chi_sim+eng} on the upload and returns its text, tidied. */
    static String tesseract(byte[] data, String filename) throws IOException, InterruptedException {
        // tesseract reads a text file as a list of image paths, so only image bytes are handed on
        if (!isImage(data)) throw new BackendServer.Fail(400, "上传的文件不是图片");
        Path image = Files.createTempFile("ocr-", extension(filename)), out = Files.createTempFile("ocr-", ".txt"),
                err = Files.createTempFile("ocr-", ".err");
        try {
            Files.write(image, data);
            ProcessBuilder pb = new ProcessBuilder("tesseract", image.toString(), "stdout", "-l", "chi_sim+eng")
                    .redirectOutput(out.toFile()).redirectError(err.toFile());
            // one OpenMP thread: on a busy machine its spinning threads make a second's work take minutes
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            Process p = pb.start();
            if (!p.waitFor(90, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new BackendServer.Fail(504, "OCR识别超时");
            }
            if (p.exitValue() != 0) {
                String message = Files.readString(err, StandardCharsets.UTF_8).trim();
                boolean unreadable = message.toLowerCase(Locale.ROOT).matches("(?s).*(read|open|format|pix).*");
                throw new BackendServer.Fail(unreadable ? 400 : 500,
                        (unreadable ? "无法读取图片: " : "OCR识别失败: ") + message.replaceAll("\\s+", " "));
            }
            String text = Files.readString(out, StandardCharsets.UTF_8).replace("\f", "");
            String cjk = "[\\u3000-\\u303f\\u4e00-\\u9fff\\uff00-\\uffef]";
            text = text.replaceAll("(?<=" + cjk + ") +(?=" + cjk + ")", "");
            return text.replaceAll("[ \\t]+\\n", "\n").replaceAll("\\n{3,}", "\n\n").trim();
        } finally {
            Files.deleteIfExists(image);
            Files.deleteIfExists(out);
            Files.deleteIfExists(err);
        }
    }
}
