// State of the backend stand-in (see BackendServer): plain public lists and maps, reloaded from seed.json by reset().
package tourbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server knows. Entries are Gson JsonObjects in the shape the app reads (field
 * names from ApiService), except users. Lock on the Store object when touching it while the
 * server runs; the server does the same for every request.
 */
public class Store {
    /** Class-path location of the seed, with the source path as fallback (relative to the repo root). */
    public static final String SEED_RESOURCE = "/tourbackend/seed.json";
    public static final String SEED_SOURCE = "stubs/backend/tourbackend/seed.json";

    /** A user; the password is plain text (stand-in) and null for WeChat accounts; name is the nickname. */
    public static class User {
        public int id;
        public String username, email, password, name, openid, registeredAt;
        public List<String> roles = new ArrayList<>(List.of("subscriber"));
        public boolean androidUser = true;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** Activities as ApiService.Activity serialises: id, title, content, featured_image, time, remaining, capacity, contact, contact_image, activity_time, activity_location. */
    public final List<JsonObject> activities = new ArrayList<>();
    /** {id, user_id, activity_id, contact_info, registration_count, registration_time, status: confirmed|cancelled}. */
    public final List<JsonObject> registrations = new ArrayList<>();
    /** {id, name, enabled}; the post count is computed. */
    public final List<JsonObject> categories = new ArrayList<>();
    /** {id, date, title, content, excerpt, featured_image, thumbnail, author, categories: [category ids]}. */
    public final List<JsonObject> posts = new ArrayList<>();
    public final List<JsonObject> splashImages = new ArrayList<>();
    public final List<JsonObject> posterElements = new ArrayList<>();
    public final List<JsonObject> wallpapers = new ArrayList<>();
    public final List<JsonObject> changelog = new ArrayList<>();
    /** {id (string), user_id (0 = broadcast), content, status, admin_reply, send_time, reply_time}. */
    public final List<JsonObject> messages = new ArrayList<>();
    /** {id, content, contact, user_id, created_at}. */
    public final List<JsonObject> feedback = new ArrayList<>();
    /** Live accounting records {id (string), user_id, type, amount, category, description, date, created_at}. */
    public final List<JsonObject> accounting = new ArrayList<>();
    /** Recycle bin: same records plus deleted_at. */
    public final List<JsonObject> accountingDeleted = new ArrayList<>();
    /** {id, user_id, kind: text|image, title, question, answer, original_image, ai_status, created_at, polls}. */
    public final List<JsonObject> aiRecords = new ArrayList<>();
    /** Pinned shortcuts per user id, each a JSON array of {id, title, activityClass, icon}. */
    public final Map<Integer, JsonArray> pinnedFeatures = new HashMap<>();
    /** Uploaded images by file name, served under /uploads/. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    public JsonObject footerInfo, privacyPolicy, userAgreement;

    private final JsonObject seed;
    private final Map<String, Integer> sequences = new HashMap<>();

    public Store() {
        this(loadSeed());
    }

    public Store(JsonObject seed) {
        this.seed = seed;
        reset();
    }

    /** Drops all state and reloads the seed. */
    public synchronized void reset() {
        users.clear();
        registrations.clear();
        feedback.clear();
        accounting.clear();
        accountingDeleted.clear();
        aiRecords.clear();
        pinnedFeatures.clear();
        uploads.clear();
        sequences.clear();
        JsonObject s = seed.deepCopy();
        fill(activities, s, "activities");
        fill(categories, s, "categories");
        fill(posts, s, "posts");
        fill(splashImages, s, "splash_images");
        fill(posterElements, s, "poster_elements");
        fill(wallpapers, s, "wallpapers");
        fill(changelog, s, "changelog");
        fill(messages, s, "messages");
        fill(accounting, s, "accounting_records");
        footerInfo = s.getAsJsonObject("footer_info");
        privacyPolicy = s.getAsJsonObject("privacy_policy");
        userAgreement = s.getAsJsonObject("user_agreement");
        if (s.has("pinned_features")) {
            for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("pinned_features").entrySet()) {
                pinnedFeatures.put(Integer.parseInt(e.getKey()), e.getValue().getAsJsonArray());
            }
        }
        if (s.has("users")) { // seeded accounts
            for (JsonElement e : s.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                User u = new User();
                u.id = o.get("id").getAsInt();
                u.username = o.get("username").getAsString();
                u.email = o.get("email").getAsString();
                u.password = o.get("password").getAsString();
                u.name = o.get("name").getAsString();
                u.registeredAt = o.get("registered_at").getAsString();
                users.put(u.id, u);
                sequences.merge("user", u.id, Math::max);
            }
        }
        sequences.put("message", maxIdOf(messages));
        sequences.put("accounting", maxIdOf(accounting));
    }

    /** Next id of a kind (user, registration, message, feedback, accounting, ai, ocr); never reused. Use it when seeding. */
    public synchronized int nextId(String kind) {
        return sequences.merge(kind, 1, Integer::sum);
    }

    public synchronized User addUser(String username, String email, String password) {
        User u = new User();
        u.id = nextId("user");
        u.username = username;
        u.email = email;
        u.password = password;
        u.name = username;
        u.registeredAt = BackendServer.now();
        users.put(u.id, u);
        return u;
    }

    public synchronized JsonObject addAccountingRecord(int userId, String type, double amount, String category,
                                                       String description, String date) {
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(nextId("accounting")));
        r.addProperty("user_id", userId);
        r.addProperty("type", type);
        r.addProperty("amount", amount);
        r.addProperty("category", category);
        r.addProperty("description", description);
        r.addProperty("date", date);
        r.addProperty("created_at", BackendServer.now());
        accounting.add(r);
        return r;
    }

    public synchronized User findUser(String usernameOrEmail) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(usernameOrEmail)
                    || (u.email != null && u.email.equalsIgnoreCase(usernameOrEmail))) {
                return u;
            }
        }
        return null;
    }

    public static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (o.has("id") && o.get("id").getAsString().equals(id)) return o;
        return null;
    }

    public static JsonObject loadSeed() {
        String override = System.getProperty("tourbackend.seed");
        try {
            if (override != null) return parse(Files.newInputStream(Paths.get(override)));
            InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE);
            if (in != null) return parse(in);
            return parse(Files.newInputStream(Paths.get(SEED_SOURCE)));
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found on the class path nor at " + SEED_SOURCE, e);
        }
    }

    private static JsonObject parse(InputStream in) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static void fill(List<JsonObject> target, JsonObject seed, String key) {
        target.clear();
        if (!seed.has(key)) return;
        for (JsonElement e : seed.getAsJsonArray(key)) target.add(e.getAsJsonObject());
    }

    private static int maxIdOf(List<JsonObject> list) {
        int max = 0;
        for (JsonObject o : list) {
            try {
                max = Math.max(max, Integer.parseInt(o.get("id").getAsString()));
            } catch (RuntimeException ignored) {
                // non-numeric ids do not take part in the sequence
            }
        }
        return max;
    }
}
