// Stand-in for the app's backend (api.tour-app.example/wp-json, called through ApiService and PinnedFeatureService): a small HTTP server on loopback keeping real state
package tourbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The routes are listed in {@link #routes()}. Answers are JSON in the shapes of ApiService and
 * PinnedFeatureService; image URLs are stored as paths (/images/..., /uploads/...) and
 * made absolute from the request's Host header on the way out.
 */
public class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();

    public static BackendServer start(int port) throws IOException {
        return start(port, new Store());
    }

    public static BackendServer start(int port, Store store) throws IOException {
        return new BackendServer(port, store);
    }

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "tourbackend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        String mt = "/wp-json/museum-tour/v1", app = "/wp-json/android-app/v1", acc = "/wp-json/accounting/v1";
        String wp = "/wp-json/wordpress-posts/v1", ai = "/wp-json/ai-smart-query/v1", bv = "/wp-json/belvilor/v1";
        on("GET", mt + "/activities", this::activities);
        on("POST", mt + "/activities/(\\d+)/register", this::registerActivity);
        on("POST", mt + "/registrations/(\\d+)/cancel", this::cancelRegistration);
        on("GET", mt + "/user-registrations", this::userRegistrations);
        on("GET", mt + "/poster-elements", r -> ok(store.posterElements));
        on("POST", app + "/register", this::wpRegister);
        on("POST", app + "/login", this::wpLogin);
        on("GET", app + "/user-info", r -> ok(result(true, "获取成功", "data", userInfo(requireUser(r)))));
        on("POST", app + "/user-info", this::updateUserInfo);
        on("POST", app + "/change-password", this::changePassword);
        on("POST", app + "/delete-account", this::deleteAccount);
        on("GET", app + "/messages", this::getMessages);
        on("POST", app + "/messages", this::sendMessage);
        on("POST", "/wp-json/android-app-auth/v1/wechat-login", this::wechatLogin);
        on("GET", "/wp-json/splash-screen/v1/images", r -> ok(store.splashImages));
        on("GET", "/wp-json/footer-info/v1/info", r -> ok(store.footerInfo));
        on("GET", "/wp-json/wallpaper/v1/wallpapers", r -> ok(store.wallpapers));
        on("GET", "/wp-json/changelog/v1/changelog", r -> ok(store.changelog));
        on("POST", "/wp-json/changelog/v1/feedback", this::feedback);
        on("GET", acc + "/accounting-records", this::accountingList);
        on("POST", acc + "/accounting-records", this::accountingCreate);
        on("DELETE", acc + "/accounting-records/([^/]+)", this::accountingDelete);
        on("GET", acc + "/accounting-deleted-records", this::accountingBin);
        on("POST", acc + "/accounting-deleted-records/([^/]+)", this::accountingRestore);
        on("DELETE", acc + "/accounting-deleted-records", this::accountingClear);
        on("POST", ai + "/chat", this::aiChat);
        on("POST", ai + "/analyze", this::aiAnalyze);
        on("GET", ai + "/user-ai-records", this::aiRecords);
        on("GET", wp + "/posts", this::posts);
        on("GET", wp + "/posts/(\\d+)", this::postDetail);
        on("GET", wp + "/posts-by-category", this::postsByCategory);
        on("GET", wp + "/search", this::searchPosts);
        on("GET", wp + "/enabled-categories", this::categories);
        on("GET", bv + "/privacy-policy", r -> ok(result(true, "获取成功", "data", store.privacyPolicy)));
        on("GET", bv + "/user-agreement", r -> ok(result(true, "获取成功", "data", store.userAgreement)));
        on("GET", bv + "/detect-company", this::detectCompany);
        on("GET", bv + "/delivery-query", this::deliveryQuery);
        on("GET", bv + "/pinned-features", this::getPinned);
        on("POST", bv + "/pinned-features", this::savePinned);
        routes.add(new Route("POST", Pattern.compile("/wp-json/ocr/v1/recognize"), this::ocr, false));
        routes.add(new Route("GET", Pattern.compile("/images/([A-Za-z0-9_.\\-]+?)-(\\d+)x(\\d+)\\.png"), BackendServer::image, false));
        on("GET", "/uploads/([A-Za-z0-9_.\\-]+)", this::upload);
    }

    private void on(String method, String regex, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex), h, true));
    }

    interface Handler {
        Resp handle(Req r) throws Exception;
    }

    record Route(String method, Pattern pattern, Handler handler, boolean locked) {
    }

    // ---------------------------------------------------------------- activities and registrations

    private Resp activities(Req r) {
        String search = r.text("search");
        return ok(r.page(store.activities.stream().filter(a -> search.isEmpty()
                || matches(search, str(a, "title"), stripTags(str(a, "content")), str(a, "activity_location"))).toList()));
    }

    /** The Bearer user, or without a Bearer header the form's user_id (the app's RegistrationActivity sends no Bearer). */
    private Resp registerActivity(Req r) {
        Store.User u = r.headers.getFirst("Authorization") != null ? requireUser(r) : store.users.get(r.userId());
        if (u == null) throw new Fail(401, "用户不存在或已注销，请重新登录");
        JsonObject activity = Store.byId(store.activities, r.arg(1));
        if (activity == null) throw new Fail(404, "活动不存在");
        int count = r.intParam("registration_count", 1);
        String contact = r.text("contact_info");
        if (contact.isEmpty()) return ok(result(false, "请填写联系方式"));
        if (count < 1) return ok(result(false, "报名人数必须大于0"));
        int activityId = activity.get("id").getAsInt();
        for (JsonObject reg : store.registrations) {
            if (num(reg, "user_id") == u.id && num(reg, "activity_id") == activityId
                    && !"cancelled".equals(str(reg, "status"))) {
                return ok(result(false, "您已报名该活动，请勿重复报名"));
            }
        }
        int remaining = num(activity, "remaining");
        if (remaining <= 0) return ok(result(false, "活动名额已满"));
        if (count > remaining) return ok(result(false, "剩余名额不足，仅剩" + remaining + "个"));
        activity.addProperty("remaining", remaining - count);
        int id = store.nextId("registration");
        store.registrations.add(obj("id", id, "user_id", u.id, "activity_id", activityId, "contact_info", contact,
                "registration_count", count, "registration_time", now(), "status", "confirmed"));
        return ok(result(true, "报名成功，剩余名额" + (remaining - count), "registration_id", id));
    }

    private Resp cancelRegistration(Req r) {
        Store.User u = requireUser(r);
        JsonObject reg = Store.byId(store.registrations, r.arg(1));
        if (reg == null) throw new Fail(404, "报名记录不存在");
        if (num(reg, "user_id") != u.id) throw new Fail(403, "不能取消他人的报名");
        if ("cancelled".equals(str(reg, "status"))) return ok(result(false, "该报名已取消"));
        cancel(reg);
        return ok(result(true, "已取消报名，名额已释放"));
    }

    private void cancel(JsonObject reg) {
        reg.addProperty("status", "cancelled");
        reg.addProperty("cancel_time", now());
        JsonObject activity = Store.byId(store.activities, str(reg, "activity_id"));
        if (activity != null) {
            int restored = num(activity, "remaining") + num(reg, "registration_count");
            activity.addProperty("remaining", Math.min(restored, num(activity, "capacity")));
        }
    }

    private Resp userRegistrations(Req r) {
        Store.User u = requireUser(r);
        JsonArray out = new JsonArray();
        for (int i = store.registrations.size() - 1; i >= 0; i--) {
            JsonObject reg = store.registrations.get(i);
            if (num(reg, "user_id") != u.id) continue;
            JsonObject a = Store.byId(store.activities, str(reg, "activity_id"));
            out.add(obj("id", num(reg, "id"), "activity_id", num(reg, "activity_id"),
                    "activity_title", a == null ? "（活动已下线）" : str(a, "title"),
                    "activity_time", a == null ? null : firstNonEmpty(str(a, "activity_time"), str(a, "time")),
                    "activity_location", a == null ? null : str(a, "activity_location"),
                    "contact_info", str(reg, "contact_info"), "contact_image", a == null ? null : str(a, "contact_image"),
                    "registration_count", num(reg, "registration_count"),
                    "registration_time", str(reg, "registration_time"), "status", str(reg, "status")));
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- users

    private Resp wpRegister(Req r) {
        String username = r.text("username"), email = r.text("email"), password = r.text("password");
        if (username.isEmpty() || email.isEmpty() || password.isEmpty()) return ok(result(false, "用户名、密码和邮箱均不能为空"));
        if (!username.matches("[A-Za-z0-9_.\\-\\u4e00-\\u9fa5]{3,30}")) {
            return ok(result(false, "用户名须为3-30位字母、数字、下划线或汉字"));
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return ok(result(false, "邮箱格式不正确"));
        if (password.length() < 6) return ok(result(false, "密码长度至少为6位"));
        for (Store.User other : store.users.values()) {
            if (other.username.equalsIgnoreCase(username)) return ok(result(false, "用户名已存在"));
            if (email.equalsIgnoreCase(other.email)) return ok(result(false, "该邮箱已被注册"));
        }
        return ok(loginResponse(store.addUser(username, email, password), "注册成功"));
    }

    private Resp wpLogin(Req r) {
        String username = r.text("username"), password = r.text("password");
        if (username.isEmpty() || password.isEmpty()) return ok(result(false, "请填写用户名和密码"));
        Store.User u = store.findUser(username);
        if (u == null) return ok(result(false, "用户不存在"));
        if (u.password == null) return ok(result(false, "该账号为微信账号，请使用微信登录"));
        if (!u.password.equals(password)) return ok(result(false, "密码错误"));
        return ok(loginResponse(u, "登录成功"));
    }

    private Resp wechatLogin(Req r) {
        String code = r.text("code");
        if (code.isEmpty()) return ok(result(false, "缺少微信授权码"));
        String openid = "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 27);
        Store.User u = null;
        for (Store.User x : store.users.values()) if (openid.equals(x.openid)) u = x;
        boolean created = u == null;
        if (created) {
            u = store.addUser("wx_" + openid.substring(1, 9), null, null);
            u.openid = openid;
            u.name = "微信用户" + openid.substring(openid.length() - 4);
        }
        return ok(result(true, created ? "微信注册并登录成功" : "微信登录成功", "data", obj("id", u.id,
                "username", u.username, "nickname", u.name, "avatar", avatar(u), "openid", openid)));
    }

    private Resp updateUserInfo(Req r) {
        Store.User u = requireUser(r);
        String name = r.text("name");
        if (name.isEmpty()) return ok(result(false, "昵称不能为空"));
        if (name.length() > 30) return ok(result(false, "昵称不能超过30个字符"));
        u.name = name;
        return ok(result(true, "资料已更新", "data", userInfo(u)));
    }

    private Resp changePassword(Req r) {
        Store.User u = requireUser(r);
        String current = r.text("current_password"), next = r.text("new_password");
        if (current.isEmpty() || next.isEmpty()) return ok(result(false, "请填写当前密码和新密码"));
        if (u.password == null || !u.password.equals(current)) return ok(result(false, "当前密码错误"));
        if (next.length() < 6) return ok(result(false, "新密码长度至少为6位"));
        if (next.equals(current)) return ok(result(false, "新密码不能与当前密码相同"));
        u.password = next;
        return ok(result(true, "密码修改成功"));
    }

    private Resp deleteAccount(Req r) {
        Store.User u = requireUser(r);
        store.users.remove(u.id);
        for (JsonObject reg : store.registrations) {
            if (num(reg, "user_id") == u.id && !"cancelled".equals(str(reg, "status"))) cancel(reg);
        }
        store.pinnedFeatures.remove(u.id);
        for (List<JsonObject> list : List.of(store.accounting, store.accountingDeleted, store.messages,
                store.aiRecords)) {
            list.removeIf(o -> num(o, "user_id") == u.id);
        }
        return ok(result(true, "账户已注销，相关数据已删除"));
    }

    private Resp getMessages(Req r) {
        Store.User u = requireUser(r);
        return ok(result(true, "获取成功", "data", store.messages.stream()
                .filter(m -> num(m, "user_id") == 0 || num(m, "user_id") == u.id)
                .sorted(Comparator.comparing((JsonObject m) -> str(m, "send_time"))).toList()));
    }

    private Resp sendMessage(Req r) {
        Store.User u = requireUser(r);
        String content = r.text("content");
        if (content.isEmpty()) return ok(result(false, "消息内容不能为空"));
        if (content.length() > 1000) return ok(result(false, "消息内容不能超过1000个字符"));
        JsonObject m = obj("id", String.valueOf(store.nextId("message")), "user_id", u.id, "content", content,
                "status", "pending", "admin_reply", null, "send_time", now(), "reply_time", null);
        store.messages.add(m);
        return ok(result(true, "消息已发送，管理员会尽快回复", "data", m.deepCopy()));
    }

    private Store.User requireUser(Req r) {
        String auth = r.headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) throw new Fail(401, "请先登录");
        Store.User u;
        try {
            u = store.users.get(Integer.parseInt(auth.substring(7).trim()));
        } catch (NumberFormatException e) {
            throw new Fail(401, "登录凭证无效，请重新登录");
        }
        if (u == null) throw new Fail(401, "用户不存在或已注销，请重新登录");
        return u;
    }

    private JsonObject loginResponse(Store.User u, String message) {
        JsonObject info = obj("id", u.id, "username", u.username, "email", u.email, "nickName", u.name,
                "avatarUrl", avatar(u), "is_android_user", u.androidUser);
        JsonObject data = info.deepCopy();
        data.add("user_info", info);
        return result(true, message, "data", data);
    }

    private static JsonObject userInfo(Store.User u) {
        return obj("id", u.id, "username", u.username, "email", u.email, "name", u.name, "avatar_url", avatar(u),
                "is_android_user", u.androidUser, "roles", u.roles, "registered_at", u.registeredAt);
    }

    private static String avatar(Store.User u) {
        return "/images/avatar-u" + u.id + "-96x96.png";
    }

    // ---------------------------------------------------------------- posts

    private Resp posts(Req r) {
        return ok(postList(r.page(postsWhere(p -> true))));
    }

    private Resp postDetail(Req r) {
        JsonObject p = Store.byId(store.posts, r.arg(1));
        if (p == null) throw new Fail(404, "文章不存在");
        return ok(obj("id", num(p, "id"), "date", str(p, "date"), "title", str(p, "title"),
                "content", str(p, "content"), "featured_image", str(p, "featured_image"),
                "permalink", "https://posts.example/?p=" + num(p, "id"), "author", str(p, "author"),
                "categories", categoriesOf(p)));
    }

    private Resp postsByCategory(Req r) {
        if (r.text("category_id").isEmpty()) throw new Fail(400, "缺少 category_id");
        int category = r.intParam("category_id", 0);
        return ok(postList(postsWhere(p -> categoryIds(p).contains(category))));
    }

    private Resp searchPosts(Req r) {
        String keyword = r.text("keyword");
        if (keyword.isEmpty()) throw new Fail(400, "请输入搜索关键词");
        return ok(postList(postsWhere(p -> matches(keyword, str(p, "title"), stripTags(str(p, "content")),
                str(p, "excerpt")))));
    }

    private Resp categories(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : store.categories) {
            if (!c.has("enabled") || c.get("enabled").getAsBoolean()) out.add(category(c));
        }
        return ok(out);
    }

    /** Posts kept by the filter, newest first. */
    private List<JsonObject> postsWhere(Predicate<JsonObject> keep) {
        return store.posts.stream().filter(keep)
                .sorted(Comparator.comparing((JsonObject p) -> str(p, "date")).reversed()).toList();
    }

    private JsonArray postList(List<JsonObject> posts) {
        JsonArray out = new JsonArray();
        for (JsonObject p : posts) {
            String excerpt = firstNonEmpty(str(p, "excerpt"), abbreviate(stripTags(str(p, "content")), 80));
            out.add(obj("id", num(p, "id"), "date", str(p, "date"), "title", str(p, "title"),
                    "content", str(p, "content"), "excerpt", excerpt, "featured_image", str(p, "featured_image"),
                    "thumbnail", str(p, "thumbnail"), "permalink", "https://posts.example/?p=" + num(p, "id"),
                    "categories", categoriesOf(p)));
        }
        return out;
    }

    private JsonArray categoriesOf(JsonObject post) {
        JsonArray out = new JsonArray();
        for (int id : categoryIds(post)) {
            JsonObject c = Store.byId(store.categories, String.valueOf(id));
            if (c != null) out.add(category(c));
        }
        return out;
    }

    private JsonObject category(JsonObject c) {
        int id = num(c, "id");
        return obj("id", id, "name", str(c, "name"), "count", postsWhere(p -> categoryIds(p).contains(id)).size());
    }

    private static List<Integer> categoryIds(JsonObject post) {
        List<Integer> ids = new ArrayList<>();
        if (post.has("categories")) for (JsonElement e : post.getAsJsonArray("categories")) ids.add(e.getAsInt());
        return ids;
    }

    // ---------------------------------------------------------------- changelog, feedback, pinned features

    private Resp feedback(Req r) {
        String content = r.text("content"), contact = r.text("contact");
        if (content.isEmpty()) throw new Fail(400, "反馈内容不能为空");
        if (content.length() > 2000) throw new Fail(400, "反馈内容不能超过2000个字符");
        int id = store.nextId("feedback");
        store.feedback.add(obj("id", id, "content", content, "contact", contact, "created_at", now()));
        return ok(result(true, "感谢您的反馈，我们已收到（编号 #" + id + "）"));
    }

    private Resp getPinned(Req r) {
        Store.User u = requireUser(r);
        return ok(store.pinnedFeatures.getOrDefault(u.id, new JsonArray()));
    }

    private Resp savePinned(Req r) {
        Store.User u = requireUser(r);
        JsonElement body = r.json();
        if (!body.isJsonArray()) throw new Fail(400, "请求体必须是固定功能列表");
        JsonArray saved = new JsonArray();
        Set<Integer> seen = new LinkedHashSet<>();
        for (JsonElement e : body.getAsJsonArray()) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("id") || str(e.getAsJsonObject(), "title") == null) {
                throw new Fail(400, "每个固定功能都需要 id 和 title");
            }
            JsonObject f = e.getAsJsonObject();
            if (!seen.add(num(f, "id"))) continue;
            saved.add(obj("id", num(f, "id"), "title", str(f, "title"), "activityClass", str(f, "activityClass"),
                    "icon", str(f, "icon")));
        }
        store.pinnedFeatures.put(u.id, saved);
        return ok(obj("status", "success", "message", "已保存" + saved.size() + "个固定功能"));
    }

    // ---------------------------------------------------------------- accounting

    private Resp accountingList(Req r) {
        int uid = r.userId();
        return ok(recordsOf(store.accounting, uid, "date"));
    }

    private Resp accountingCreate(Req r) {
        int uid = r.userId();
        String type = r.text("type"), category = r.text("category"), date = r.text("date");
        if (type.isEmpty()) throw new Fail(400, "记账类型不能为空");
        double amount;
        try {
            amount = Double.parseDouble(r.text("amount"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "金额格式不正确");
        }
        if (!(amount > 0) || Double.isInfinite(amount)) throw new Fail(400, "金额必须大于0");
        if (!date.isEmpty() && !date.matches("\\d{4}-\\d{2}-\\d{2}.*")) throw new Fail(400, "日期格式应为 yyyy-MM-dd");
        JsonObject rec = store.addAccountingRecord(uid, type, amount, category.isEmpty() ? "其他" : category,
                r.text("remark"), date.isEmpty() ? now().substring(0, 10) : date);
        return ok(result(true, "记账成功", "data", record(rec)));
    }

    private Resp accountingDelete(Req r) {
        int uid = r.userId();
        JsonObject rec = owned(store.accounting, r.arg(1), uid);
        store.accounting.remove(rec);
        rec.addProperty("deleted_at", now());
        store.accountingDeleted.add(rec);
        return ok(result(true, "记录已移入回收站"));
    }

    private Resp accountingBin(Req r) {
        return ok(recordsOf(store.accountingDeleted, r.userId(), "deleted_at"));
    }

    private Resp accountingRestore(Req r) {
        int uid = r.userId();
        JsonObject rec = owned(store.accountingDeleted, r.arg(1), uid);
        store.accountingDeleted.remove(rec);
        rec.remove("deleted_at");
        store.accounting.add(rec);
        return ok(result(true, "记录已恢复"));
    }

    private Resp accountingClear(Req r) {
        int uid = r.userId();
        int before = store.accountingDeleted.size();
        store.accountingDeleted.removeIf(o -> num(o, "user_id") == uid);
        return ok(result(true, "回收站已清空，共删除" + (before - store.accountingDeleted.size()) + "条记录"));
    }

    private static JsonObject owned(List<JsonObject> list, String id, int uid) {
        for (JsonObject o : list) if (str(o, "id").equals(id) && num(o, "user_id") == uid) return o;
        throw new Fail(404, "记录不存在");
    }

    private static JsonArray recordsOf(List<JsonObject> list, int uid, String newestBy) {
        JsonArray out = new JsonArray();
        list.stream().filter(o -> num(o, "user_id") == uid)
                .sorted(Comparator.comparing((JsonObject o) -> firstNonEmpty(str(o, newestBy), ""))
                        .thenComparing(o -> str(o, "id"), Comparator.comparingInt(String::length)
                                .thenComparing(Comparator.naturalOrder())).reversed())
                .forEach(o -> out.add(record(o)));
        return out;
    }

    private static JsonObject record(JsonObject o) {
        JsonObject out = obj("id", str(o, "id"), "user_id", num(o, "user_id"), "type", str(o, "type"),
                "amount", o.get("amount").getAsDouble(), "category", str(o, "category"),
                "description", str(o, "description"), "date", str(o, "date"));
        if (o.has("deleted_at")) out.addProperty("deleted_at", str(o, "deleted_at"));
        return out;
    }

    // ---------------------------------------------------------------- AI

    private Resp aiChat(Req r) {
        int uid = r.userId();
        String message = r.text("message");
        if (message.isEmpty()) throw new Fail(400, "消息内容不能为空");
        return aiSubmitted(addAiRecord(store.nextId("ai"), uid, "text", abbreviate(message, 20), message,
                Assistant.answer(message, store), null));
    }

    private Resp aiAnalyze(Req r) {
        int uid = r.userId();
        Part file = r.file();
        if (file == null || file.data().length == 0) throw new Fail(400, "请上传图片");
        Assistant.ImageFacts facts = Assistant.analyze(file.data());
        if (facts == null) throw new Fail(400, "无法识别的图片格式");
        int id = store.nextId("ai");
        String name = "ai-" + id + "." + facts.format().toLowerCase(Locale.ROOT);
        store.uploads.put(name, file.data());
        String title = "图片分析: " + (file.filename() == null ? name : file.filename());
        return aiSubmitted(addAiRecord(id, uid, "image", title, file.filename(), facts.describe(), "/uploads/" + name));
    }

    private JsonObject addAiRecord(int id, int uid, String kind, String title, String question, String answer, String image) {
        JsonObject rec = obj("id", id, "user_id", uid, "kind", kind, "title", title, "question", question,
                "answer", answer, "original_image", image, "ai_status", "processing", "created_at", now(),
                "task_time", String.valueOf(System.currentTimeMillis() / 1000), "polls", 0);
        store.aiRecords.add(rec);
        return rec;
    }

    private Resp aiSubmitted(JsonObject rec) {
        JsonObject data = obj("id", num(rec, "id"), "ai_status", "processing", "original_image",
                str(rec, "original_image"), "ai_result", aiResult(rec), "created_at", str(rec, "created_at"));
        return ok(result(true, "已提交，AI正在处理", "id", num(rec, "id"), "ai_status", "processing",
                "original_image", str(rec, "original_image"), "created_at", str(rec, "created_at"), "data", data));
    }

    /** Lists the user's records, newest first. A record shows "processing" on the first listing and "completed" after. */
    private Resp aiRecords(Req r) {
        int uid = r.userId();
        Store.User u = store.users.get(uid);
        JsonArray out = new JsonArray();
        for (int i = store.aiRecords.size() - 1; i >= 0; i--) {
            JsonObject rec = store.aiRecords.get(i);
            if (num(rec, "user_id") != uid) continue;
            if ("processing".equals(str(rec, "ai_status"))) {
                if (num(rec, "polls") >= 1) rec.addProperty("ai_status", "completed");
                else rec.addProperty("polls", num(rec, "polls") + 1);
            }
            out.add(obj("id", num(rec, "id"), "title", str(rec, "title"), "ai_status", str(rec, "ai_status"),
                    "original_image", str(rec, "original_image"), "ai_result", aiResult(rec),
                    "created_at", str(rec, "created_at"), "user_nickname", u == null ? "用户" + uid : u.name));
        }
        return ok(out);
    }

    /** The AI result as the app parses it: a JSON string, a task in progress or status 200 with msg.content. */
    private static String aiResult(JsonObject rec) {
        if ("completed".equals(str(rec, "ai_status"))) {
            return GSON.toJson(obj("status", 200, "msg", obj("content", str(rec, "answer"))));
        }
        return GSON.toJson(obj("response", obj("status", 200, "msg", obj("id", "task-" + num(rec, "id"),
                "status", "in_progress", "time", str(rec, "task_time")))));
    }

    // ---------------------------------------------------------------- OCR

    private Resp ocr(Req r) throws Exception {
        Part file = r.file();
        if (file == null || file.data().length == 0) throw new Fail(400, "请上传图片");
        String userText = r.text("user_id");
        int uid = userText.matches("\\d{1,9}") ? Integer.parseInt(userText) : 0;
        String text = Assistant.tesseract(file.data(), file.filename());
        JsonObject rec;
        synchronized (store) {
            int id = store.nextId("ocr");
            String name = "ocr-" + id + Assistant.extension(file.filename());
            store.uploads.put(name, file.data());
            rec = obj("id", id, "user_id", uid, "text", text, "original_image", "/uploads/" + name, "created_at", now());
        }
        return ok(result(true, text.isEmpty() ? "识别完成，未识别到文字" : "识别完成", "id", num(rec, "id"),
                "text", text, "ocr_result", text, "ocr_result_formatted", text, "ocr_status", "completed",
                "original_image", str(rec, "original_image"), "created_at", str(rec, "created_at"),
                "data", obj("text", text, "content", text, "blocks", new JsonArray())));
    }

    // ---------------------------------------------------------------- delivery

    private Resp detectCompany(Req r) {
        String number = r.text("number");
        if (number.isEmpty()) throw new Fail(400, "快递单号不能为空");
        String[] company = Courier.detect(number);
        if (company == null) return ok(obj("status", "error", "message", "无法识别该单号对应的快递公司", "data", null));
        return ok(obj("status", "success", "message", "识别成功", "data", obj("name", company[1], "code", company[0])));
    }

    private Resp deliveryQuery(Req r) {
        String number = r.text("number"), code = r.text("company");
        if (number.isEmpty()) throw new Fail(400, "快递单号不能为空");
        String[] company = code.isEmpty() ? Courier.detect(number) : Courier.byCode(code);
        if (company == null) {
            String message = code.isEmpty() ? "未查询到物流信息，请检查单号" : "不支持的快递公司: " + code;
            return ok(obj("status", "error", "message", message, "data", new JsonArray()));
        }
        return ok(obj("status", "success", "message", "查询成功（" + company[1] + "）", "company", company[1],
                "data", Courier.track(number, company[1])));
    }

    // ---------------------------------------------------------------- images and uploads

    private static Resp image(Req r) throws IOException {
        int w = Integer.parseInt(r.arg(2)), h = Integer.parseInt(r.arg(3));
        if (w < 1 || h < 1 || w > 4096 || h > 4096) throw new Fail(400, "图片尺寸须在 1-4096 之间");
        return new Resp(200, "image/png", Assistant.solidPng(r.arg(1), w, h));
    }

    private Resp upload(Req r) {
        byte[] data = store.uploads.get(r.arg(1));
        if (data == null) throw new Fail(404, "文件不存在");
        String ext = r.arg(1).replaceAll(".*\\.", "");
        return new Resp(200, ext.equals("img") ? "application/octet-stream" : "image/" + ext.replace("jpg", "jpeg"), data);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer: JSON (made absolute on the way out) or raw bytes. */
    record Resp(int code, String type, byte[] bytes, JsonElement json) {
        Resp(int code, String type, byte[] bytes) {
            this(code, type, bytes, null);
        }
    }

    record Part(String name, String filename, byte[] data) {
    }

    final class Req {
        final String method, path, base;
        final Headers headers;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        final byte[] body;
        Matcher match;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath();
            headers = ex.getRequestHeaders();
            String host = headers.getFirst("Host");
            base = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host);
            decodeForm(ex.getRequestURI().getRawQuery(), query);
            body = ex.getRequestBody().readAllBytes();
            String type = headers.getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase(Locale.ROOT);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                decodeForm(new String(body, StandardCharsets.UTF_8), form);
            } else if (type.startsWith("multipart/form-data")) {
                for (Part p : Multipart.parse(body, headers.getFirst("Content-Type"))) parts.put(p.name(), p);
            } else if (type.startsWith("application/json") && body.length > 0) {
                try { // the fields of a JSON object body count as parameters too
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) {
                        e.getAsJsonObject().entrySet().stream().filter(f -> f.getValue().isJsonPrimitive())
                                .forEach(f -> form.put(f.getKey(), f.getValue().getAsString()));
                    }
                } catch (JsonParseException ignored) {
                    // json() reports it to handlers that need the body
                }
            }
        }

        String arg(int group) {
            return URLDecoder.decode(match.group(group), StandardCharsets.UTF_8);
        }

        /** A parameter from the form (or JSON object body), a text part or the query string, trimmed; "" when absent. */
        String text(String name) {
            String v = form.get(name);
            if (v == null && parts.containsKey(name) && parts.get(name).filename() == null) {
                v = new String(parts.get(name).data(), StandardCharsets.UTF_8);
            }
            if (v == null) v = query.get(name);
            return v == null ? "" : v.trim();
        }

        int intParam(String name, int fallback) {
            String v = text(name);
            if (v.isEmpty()) return fallback;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数 " + name + " 必须是整数");
            }
        }

        /** The page of a list the page and per_page parameters ask for (defaults 1 and 10, at most 100 per page). */
        <T> List<T> page(List<T> list) {
            int page = intParam("page", 1), perPage = Math.min(intParam("per_page", 10), 100);
            if (page < 1 || perPage < 1) throw new Fail(400, "page 和 per_page 必须大于0");
            long from = (long) (page - 1) * perPage;
            return from >= list.size() ? List.of() : list.subList((int) from, (int) Math.min(list.size(), from + perPage));
        }

        int userId() {
            int id = intParam("user_id", 0);
            if (id <= 0) throw new Fail(400, "缺少有效的 user_id");
            return id;
        }

        Part file() {
            Part named = parts.get("file");
            if (named != null) return named;
            for (Part p : parts.values()) if (p.filename() != null) return p;
            return null;
        }

        JsonElement json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e == null || e.isJsonNull()) throw new Fail(400, "请求体不能为空");
                return e;
            } catch (JsonParseException e) {
                throw new Fail(400, "请求体不是有效的JSON");
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            resp = dispatch(new Req(ex));
        } catch (Fail f) {
            resp = error(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resp = error(500, "服务器内部错误: " + e);
        }
        byte[] bytes = resp.json() != null ? GSON.toJson(resp.json()).getBytes(StandardCharsets.UTF_8) : resp.bytes();
        ex.getResponseHeaders().set("Content-Type", resp.type());
        ex.sendResponseHeaders(resp.code(), bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Resp dispatch(Req req) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(req.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(req.method)) continue;
            req.match = m;
            // the JSON is copied (with absolute URLs) while the lock is held, so it never sees state change under it
            if (!route.locked) return absolute(route.handler.handle(req), req.base);
            synchronized (store) {
                return absolute(route.handler.handle(req), req.base);
            }
        }
        // A path that matches some route but not the request method gets 405 in this stub, whereas
        // the WordPress REST API answers that case with 404 and the code rest_no_route, the same
        // as an unknown path.
        if (pathKnown) throw new Fail(405, "不支持的请求方法: " + req.method);
        // The message matches WordPress's no-route error text, but the body built here has success
        // false, message and status "error". WordPress instead sends a JSON object with code
        // "rest_no_route", message and data holding the status 404.
        throw new Fail(404, "No route was found matching the URL and request method");
    }

    private static Resp error(int code, String message) {
        return json(code, result(false, message, "status", "error"));
    }

    static Resp ok(Object body) {
        return json(200, body);
    }

    static Resp json(int code, Object body) {
        return new Resp(code, "application/json; charset=UTF-8", new byte[0], tree(body));
    }

    private static Resp absolute(Resp resp, String base) {
        return resp.json() == null ? resp : new Resp(resp.code(), resp.type(), resp.bytes(), absolute(resp.json(), base));
    }

    /** Deep copy with stored paths (/images/, /uploads/) made absolute on the given base URL. */
    static JsonElement absolute(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(absolute(x, base));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                out.add(x.getKey(), absolute(x.getValue(), base));
            }
            return out;
        }
        if (!e.getAsJsonPrimitive().isString()) return e;
        String s = e.getAsString();
        for (String prefix : new String[]{"/images/", "/uploads/"}) {
            if (s.startsWith(prefix)) return new JsonPrimitive(base + s);
            s = s.replace("\"" + prefix, "\"" + base + prefix);
        }
        return new JsonPrimitive(s);
    }

    private static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- small JSON and text helpers

    static JsonObject result(boolean success, String message, Object... more) {
        JsonObject o = obj(more);
        JsonObject out = obj("success", success, "message", message);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) out.add(e.getKey(), e.getValue());
        return out;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof String s) return new JsonPrimitive(s);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Collection<?> c) {
            JsonArray a = new JsonArray();
            for (Object x : c) a.add(tree(x));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String stripTags(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    static String abbreviate(String s, int max) {
        return s.codePointCount(0, s.length()) <= max ? s : s.substring(0, s.offsetByCodePoints(0, max)) + "…";
    }

    static String firstNonEmpty(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }

    private static boolean matches(String needle, String... hay) {
        String n = needle.toLowerCase(Locale.ROOT);
        for (String h : hay) if (h != null && h.toLowerCase(Locale.ROOT).contains(n)) return true;
        return false;
    }

    /** multipart/form-data parsing on bytes. */
    static final class Multipart {
        static List<Part> parse(byte[] body, String contentType) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!bm.find()) throw new Fail(400, "multipart 缺少 boundary");
            List<Part> parts = new ArrayList<>();
            // ISO-8859-1 maps every byte to one char and back, so the file bytes survive the split
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String chunk : all.split(Pattern.quote("--" + bm.group(1)))) {
                int blank = chunk.indexOf("\r\n\r\n");
                if (blank < 0 || !chunk.endsWith("\r\n")) continue;
                String head = new String(chunk.substring(0, blank).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String name = attribute(head, "name");
                byte[] data = chunk.substring(blank + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (name != null) parts.add(new Part(name, attribute(head, "filename"), data));
            }
            return parts;
        }

        private static String attribute(String head, String name) {
            Matcher m = Pattern.compile("(?i)content-disposition:[^\r\n]*?[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }
    }
}
