// Delivery-tracking stand-in used by the backend stand-in (BackendServer): courier and tracking events computed deterministically from the number.
package tourbackend;

import com.google.gson.JsonArray;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

final class Courier {
    private Courier() {
    }

    static final String[][] COMPANIES = {
            {"shunfeng", "顺丰速运"}, {"jd", "京东物流"}, {"yuantong", "圆通速递"}, {"jtexpress", "极兔速递"},
            {"ems", "EMS"}, {"zhongtong", "中通快递"}, {"yunda", "韵达快递"}, {"shentong", "申通快递"}};
    private static final String[] CITIES = {"北京", "上海", "广州", "深圳", "杭州", "成都", "武汉", "西安", "南京", "重庆"};

    /** {code, name} of the courier for a number, or null when the number is not 8-30 letters and digits. */
    static String[] detect(String number) {
        String n = number.trim().toUpperCase(Locale.ROOT);
        if (!n.matches("[A-Z0-9]{8,30}")) return null;
        if (n.startsWith("SF")) return COMPANIES[0];
        if (n.startsWith("JD")) return COMPANIES[1];
        if (n.startsWith("YT")) return COMPANIES[2];
        if (n.startsWith("JT")) return COMPANIES[3];
        if (n.matches("[A-Z]{2}\\d{9}[A-Z]{2}")) return COMPANIES[4];
        if (n.matches("\\d{12}")) return COMPANIES[5];
        if (n.matches("\\d{13}")) return COMPANIES[6];
        if (n.matches("\\d{14,15}")) return COMPANIES[7];
        return COMPANIES[5 + (int) (hash(n) % 3)];
    }

    /** {code, name} for a company code or name the app sends, or null. */
    static String[] byCode(String code) {
        for (String[] c : COMPANIES) if (c[0].equalsIgnoreCase(code) || c[1].equals(code)) return c;
        return null;
    }

    /** Tracking events, newest first: 3 to 6 stages between two cities, times derived from the number. */
    static JsonArray track(String number, String company) {
        String n = number.trim().toUpperCase(Locale.ROOT);
        long h = hash(n);
        int fromIndex = (int) (h % CITIES.length), toIndex = (int) (h / 10 % CITIES.length);
        if (toIndex == fromIndex) toIndex = (toIndex + 3) % CITIES.length;
        String from = CITIES[fromIndex], to = CITIES[toIndex];
        String tail = n.substring(n.length() - 4);
        String[][] stages = {
                {"揽收", "【" + from + "】" + company + "快递员已揽收，单号尾号" + tail},
                {"在途", "快件已到达【" + from + "转运中心】"},
                {"在途", "快件已从【" + from + "转运中心】发出，下一站【" + to + "转运中心】"},
                {"在途", "快件已到达【" + to + "转运中心】"},
                {"派件", "【" + to + "】快件正在派送中，派送员将尽快与您联系"},
                {"签收", "快件已签收，签收人：本人。感谢使用" + company}};
        int count = 3 + (int) (h / 100 % 4);
        LocalDateTime t = LocalDateTime.of(2024, 1, 1, 8, 0).plusDays(h % 300).plusMinutes(h / 7 % 600);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        List<String[]> events = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            events.add(new String[]{t.format(f), stages[i][1], stages[i][0]});
            t = t.plusMinutes(180 + (h >> (i * 4) & 15) * 30);
        }
        JsonArray out = new JsonArray();
        for (int i = events.size() - 1; i >= 0; i--) {
            String[] e = events.get(i);
            out.add(BackendServer.obj("time", e[0], "context", e[1], "status", e[2]));
        }
        return out;
    }

    private static long hash(String n) {
        CRC32 crc = new CRC32();
        crc.update(n.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }
}
