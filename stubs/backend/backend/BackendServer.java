/*
 * Stands in for outside software the app talks to: the app's own web server (Api_Url, one POST
 * /api with {"Method","Caller","Data"}), its image host (Api_ImageUrl), the Google Places
 * autocomplete web service and the store's version lookup used by AppUtills.isVersionUpdate.
 * Everything a run sends is kept in memory; reference data is read from stubs/backend/data.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** A text message the real server would send to a phone. */
    public record Text(String phone, String sender, String body) {}

    public static final String ZERO = "00000000-0000-0000-0000-000000000000";
    /** The sender IncomingSms accepts. */
    public static final String SMS_SENDER = "VM-FNDYHN";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    static final DateTimeFormatter REPLY = DateTimeFormatter.ofPattern("MMM dd yyyy HH:mma", Locale.US);
    static final String[] USER_KEYS = {"UserId", "SeoUserName", "FirstName", "LastName", "Email", "Latitude",
            "Longitude", "PhoneNo", "IsSeller", "Designation", "Bio", "UserAddress", "userCity", "UserState",
            "UserCountry", "UserZipCode", "UserSkills"};

    private final HttpServer http;
    private final String imageBase;
    private final JsonObject ref;
    private final SecureRandom random = new SecureRandom();

    // the store
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final Map<String, JsonObject> threads = new LinkedHashMap<>();
    private final List<JsonObject> reviews = new ArrayList<>();
    private final Map<String, Set<String>> settings = new HashMap<>();
    private final Map<String, JsonObject> installs = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Text> outbox = new ArrayList<>();
    private final Map<String, List<JsonObject>> calls = new HashMap<>();
    private int counter = 1000;
    private boolean printTexts;
    private String storeVersionName = "1.0";
    private int storeVersionCode = 1;

    private BackendServer(int port) throws IOException {
        ref = JsonParser.parseString(Files.readString(Paths.get(
                System.getProperty("backend.data", "stubs/backend/data.json")))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        imageBase = "http://127.0.0.1:" + http.getAddress().getPort() + "/images/";
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/api", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            send(ex, 200, "application/json; charset=utf-8", api(body).toString().getBytes(StandardCharsets.UTF_8));
        });
        // The real Places autocomplete web service needs a key parameter and answers
        // REQUEST_DENIED without a valid one. This handler reads only the input parameter and
        // ignores every other query parameter, including key, location, radius, language and
        // types.
        http.createContext("/maps/api/place/autocomplete/json", ex ->
                send(ex, 200, "application/json; charset=utf-8", places(query(ex, "input")).toString().getBytes(StandardCharsets.UTF_8)));
        http.createContext("/store/version", ex -> {
            JsonObject o = new JsonObject();
            synchronized (this) { o.addProperty("versionName", storeVersionName); o.addProperty("versionCode", storeVersionCode); }
            send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/images/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/images/".length());
            byte[] b;
            synchronized (this) { b = images.get(name); }
            if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                    : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", b);
        });
    }

    // ---------------------------------------------------------------- API for tests and main

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    public synchronized List<Text> outbox() { return new ArrayList<>(outbox); }

    public synchronized void setStoreVersion(String name, int code) { storeVersionName = name; storeVersionCode = code; }

    /** The Data objects received so far for a web method, oldest first. */
    public synchronized List<JsonObject> calls(String method) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : calls.getOrDefault(method, List.of())) l.add(o.deepCopy());
        return l;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
        s.printTexts = true;
        System.out.println("backend stand-in on 127.0.0.1:" + s.http.getAddress().getPort());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String p : q.split("&")) {
            int i = p.indexOf('=');
            if (i > 0 && p.substring(0, i).equals(key)) return URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    private synchronized JsonObject api(String body) {
        String method = "";
        try {
            JsonObject env = JsonParser.parseString(body).getAsJsonObject();
            method = s(env, "Method");
            JsonElement d = env.get("Data");
            if (d != null && d.isJsonPrimitive()) d = JsonParser.parseString(d.getAsString());
            JsonObject data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
            calls.computeIfAbsent(method, k -> new ArrayList<>()).add(data.deepCopy());
            return call(method, data);
        } catch (Exception e) {
            e.printStackTrace();
            return fail("Server error in " + method + ": " + e);
        }
    }

    private JsonObject call(String m, JsonObject d) {
        switch (m) {
            case "PlayStoreSetting": case "UpdatePlayStoreSetting": return playStoreSetting(d);
            case "LoginLog": return users.containsKey(s(d, "UserId")) ? ok("Logged") : fail("User not found.");
            case "BindCategoryMenuList": return list(categories(true));
            case "BindChildCategoryList": return list(categories(false));
            case "CatagoryTag": return list(tags());
            case "SelectAllCity": return list(cities());
            case "SelectAllSkill": return list(skills());
            case "UserRegistration": return register(d);
            case "CheckPhoneNoAvailability": return checkPhone(d);
            case "AuthenticateUser": return authenticate(d);
            case "LoginWithFacebook": return facebook(d);
            case "UpdateProfile": return updateProfile(d);
            case "ResendOTPPassword": return sendOtp(d);
            case "VerifyOTPPassword": return verifyOtp(d);
            case "ForgotPassword": return forgotPassword(d);
            case "UpdateGuestUserInformation": return updateGuest(d);
            case "CreateUpdatePost": return createUpdatePost(d);
            case "UserRequestAndProvideWithMessage": return myPosts(d);
            case "UpdateRequestStatus": return updateRequestStatus(d);
            case "ResponseProvideMessagelists": return replies(d);
            case "conversation": return conversation(d);
            case "Chat": return chat(d);
            case "UserDetail": return userDetail(d);
            case "UserRequestAndProvide": return profileServices(d);
            case "UserReviewsAndRating": return profileReviews(d);
            case "SubmitReviewRating": return submitReview(d);
            case "AdminNotification": return ok("Thank you for your feedback, " + s(d, "Name").trim() + ". We will get back to you soon.");
            case "Setting": return userSettings(d);
            case "UpdateSetting": return updateSetting(d);
            default: return fail("Unknown method " + m);
        }
    }

    // ---------------------------------------------------------------- small helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", message);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failure");
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String message, JsonElement data) { JsonObject o = ok(message); o.add("data", data); return o; }

    static JsonObject list(JsonArray a) { return ok(a.size() + " found", a); }

    static String guid() { return UUID.randomUUID().toString(); }

    static String now() { return LocalDateTime.now().format(ISO); }

    static String replyDate(String iso) { return LocalDateTime.parse(iso, ISO).format(REPLY); }

    static boolean blank(String v) { return v.trim().isEmpty() || v.equalsIgnoreCase("null"); }

    private String url(String image) { return blank(image) || image.startsWith("http") ? (blank(image) ? "" : image) : imageBase + image; }

    /** Keeps a base64 upload and returns the name it is served under at /images/. */
    private String saveUpload(String b64) {
        byte[] b = Base64.getMimeDecoder().decode(b64.trim());
        String ext = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? ".png"
                : b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? ".jpg"
                : b.length > 8 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p' ? ".mp4" : ".bin";
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        images.put(name, b);
        return name;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) if (!blank(phone) && s(u, "PhoneNo").trim().equals(phone.trim())) return u;
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) if (!blank(email) && s(u, "Email").trim().equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private JsonObject newUser() {
        JsonObject u = new JsonObject();
        for (String k : USER_KEYS) u.addProperty(k, "");
        u.addProperty("UserId", guid());
        u.addProperty("IsSeller", "false");
        u.addProperty("ProfileImage", "");
        u.addProperty("CoverImage", "");
        u.addProperty("IsEmailVerified", "false");
        u.addProperty("IsMobileVerified", "false");
        users.put(s(u, "UserId"), u);
        return u;
    }

    /** The user as every login-type answer gives it (data / Additionaldata). */
    private JsonObject userOut(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : USER_KEYS) o.addProperty(k, s(u, k));
        o.addProperty("ProfileImage", url(s(u, "ProfileImage")));
        o.addProperty("CoverImage", url(s(u, "CoverImage")));
        o.addProperty("ProvideCount", String.valueOf(activePosts(s(u, "UserId"), false).size()));
        return o;
    }

    private String fullName(JsonObject u) { return u == null ? "" : (s(u, "FirstName") + " " + s(u, "LastName")).trim(); }

    /** Requests posted while a guest (CreatedBy zero GUID) become the user's. */
    private void claimGuestPosts(JsonObject u, String deviceId) {
        String id = s(u, "UserId");
        for (JsonObject p : posts.values()) {
            if (!s(p, "CreatedBy").equals(ZERO) || (deviceId != null && !s(p, "DeviceId").equals(deviceId))) continue;
            p.addProperty("CreatedBy", id);
            for (JsonObject t : threads.values()) if (s(t, "RequestId").equals(s(p, "RequestProvideId")))
                for (JsonElement e : t.getAsJsonArray("Messages")) {
                    JsonObject msg = e.getAsJsonObject();
                    if (s(msg, "MessageFrom").equals(ZERO)) msg.addProperty("MessageFrom", id);
                    if (s(msg, "MessageTo").equals(ZERO)) msg.addProperty("MessageTo", id);
                }
        }
    }

    // ---------------------------------------------------------------- reference data

    private JsonObject category(String id) {
        for (JsonElement e : ref.getAsJsonArray("categories")) if (s(e.getAsJsonObject(), "CategoryId").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonArray categories(boolean top) {
        JsonArray a = new JsonArray();
        for (JsonElement e : ref.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            boolean isTop = s(c, "ParentCategoryId").equals(ZERO);
            if (isTop != top) continue;
            JsonObject parent = category(s(c, "ParentCategoryId"));
            JsonObject o = new JsonObject();
            o.addProperty("CategoryId", s(c, "CategoryId"));
            o.addProperty("CategoryName", s(c, "CategoryName"));
            o.addProperty("CategoryLevel", isTop ? "1" : "2");
            o.addProperty("CategoryUrl", s(c, "CategoryUrl"));
            o.addProperty("CategoryImage", url(s(c, "CategoryImage")));
            o.addProperty("CategoryCoverImage", url(s(c, "CategoryCoverImage")));
            o.addProperty("ParentCategoryName", s(parent, "CategoryName"));
            o.addProperty("ParentCategoryId", s(c, "ParentCategoryId"));
            a.add(o);
        }
        return a;
    }

    private List<JsonObject> tagList() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : ref.getAsJsonArray("tags")) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonArray tags() {
        JsonArray a = new JsonArray();
        for (JsonObject t : tagList()) {
            JsonObject c = category(s(t, "CategoryId")), p = category(s(c, "ParentCategoryId"));
            JsonObject o = new JsonObject();
            o.addProperty("CategoryTagId", s(t, "CategoryTagId"));
            o.addProperty("TagName", s(t, "TagName"));
            o.addProperty("CategoryId", s(c, "CategoryId"));
            o.addProperty("CategoryName", s(c, "CategoryName"));
            o.addProperty("CategoryUrl", s(c, "CategoryUrl"));
            o.addProperty("ParentTagId", s(t, "ParentTagId"));
            o.addProperty("ParentCategoryUrl", s(p, "CategoryUrl"));
            o.addProperty("ParentCategoryId", s(c, "ParentCategoryId"));
            o.addProperty("ParentCategoryName", s(p, "CategoryName"));
            a.add(o);
        }
        return a;
    }

    private JsonArray cities() {
        JsonArray a = new JsonArray();
        for (JsonElement e : ref.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            for (String k : new String[]{"CityId", "CityName", "Latitude", "Longitude"}) o.addProperty(k, s(c, k));
            o.addProperty("IsActive", "true");
            o.addProperty("IsDeleted", "false");
            a.add(o);
        }
        return a;
    }

    private JsonArray skills() {
        JsonArray a = new JsonArray();
        for (JsonElement e : ref.getAsJsonArray("skills")) { JsonObject o = new JsonObject(); o.addProperty("Skill", e.getAsString()); a.add(o); }
        return a;
    }

    private JsonObject places(String input) {
        List<String> all = new ArrayList<>();
        for (JsonElement e : ref.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            all.add(s(c, "CityName") + ", " + s(c, "State") + ", " + s(c, "Country"));
        }
        for (JsonElement e : ref.getAsJsonArray("places")) all.add(e.getAsString());
        String in = input.trim().toLowerCase(Locale.ROOT);
        List<String> hits = new ArrayList<>();
        // The real service ranks predictions by its own relevance over places worldwide. Here only
        // the data file's cities and places lists are searched. Case-insensitive prefix hits come
        // first, then substring hits, and each group keeps file order.
        for (String p : all) if (!in.isEmpty() && p.toLowerCase(Locale.ROOT).startsWith(in)) hits.add(p);
        for (String p : all) if (!in.isEmpty() && !hits.contains(p) && p.toLowerCase(Locale.ROOT).contains(in)) hits.add(p);
        JsonArray preds = new JsonArray();
        // Each prediction here carries only description. The real service also gives place_id,
        // reference, terms, types, matched_substrings and structured_formatting, so code that
        // reads any of those fields finds nothing in this answer.
        for (String p : hits.subList(0, Math.min(5, hits.size()))) { JsonObject o = new JsonObject(); o.addProperty("description", p); preds.add(o); }
        JsonObject o = new JsonObject();
        // A missing or blank input gives ZERO_RESULTS here, because query returns an empty string
        // and nothing then matches. The real service answers INVALID_REQUEST when the input
        // parameter is missing.
        o.addProperty("status", preds.size() > 0 ? "OK" : "ZERO_RESULTS");
        o.add("predictions", preds);
        return o;
    }

    // ---------------------------------------------------------------- install, accounts

    private JsonObject playStoreSetting(JsonObject d) {
        String id = blank(s(d, "Id")) ? guid() : s(d, "Id");
        installs.put(id, d.deepCopy());
        JsonObject data = new JsonObject();
        data.addProperty("Id", id);
        return ok("Saved", data);
    }

    private JsonObject register(JsonObject d) {
        String email = s(d, "Email").trim(), phone = s(d, "PhoneNo").trim();
        if (email.isEmpty() || s(d, "Password").isEmpty()) return fail("Please enter your email and password.");
        if (userByEmail(email) != null) return fail("This email is already registered. Please login.");
        if (userByPhone(phone) != null) return fail("This phone number is already registered.");
        JsonObject u = newUser();
        for (String k : new String[]{"FirstName", "LastName", "SeoUserName", "Designation", "Bio", "Latitude", "Longitude", "IsSeller"})
            u.addProperty(k, s(d, k).trim());
        u.addProperty("Email", email);
        u.addProperty("PhoneNo", phone);
        u.addProperty("Password", s(d, "Password"));
        u.addProperty("UserSkills", s(d, "Skills").trim());
        u.addProperty("UserAddress", s(d, "Address"));
        u.addProperty("userCity", s(d, "City"));
        u.addProperty("UserState", s(d, "State"));
        u.addProperty("UserCountry", s(d, "Country"));
        if (!blank(s(d, "ProfilePic"))) u.addProperty("ProfileImage", saveUpload(s(d, "ProfilePic")));
        if (s(u, "SeoUserName").isEmpty()) u.addProperty("SeoUserName", seoName(fullName(u)));
        claimGuestPosts(u, s(d, "DeviceId"));
        return ok("<b>Welcome to TallaLio, " + fullName(u) + "!</b><br/>Your account has been created and you are now logged in.", userOut(u));
    }

    static String slug(String text) { return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

    private String seoName(String name) {
        String base = slug(name);
        if (base.isEmpty()) base = "user";
        String n = base;
        for (int i = 2; seoTaken(n); i++) n = base + "-" + i;
        return n;
    }

    private boolean seoTaken(String n) {
        for (JsonObject u : users.values()) if (s(u, "SeoUserName").equalsIgnoreCase(n)) return true;
        return false;
    }

    private JsonObject checkPhone(JsonObject d) {
        JsonObject u = userByPhone(s(d, "PhoneNo"));
        JsonObject data = new JsonObject();
        data.addProperty("user_id", u == null ? ZERO : s(u, "UserId"));
        return ok(u == null ? "This phone number is available." : "This phone number is already registered.", data);
    }

    private JsonObject authenticate(JsonObject d) {
        JsonObject u = userByEmail(s(d, "EmailAddress"));
        if (u == null) return fail("This email is not registered with us.");
        if (s(u, "Password").isEmpty() || !s(u, "Password").equals(s(d, "Password"))) return fail("The password you entered is wrong. Please try again.");
        claimGuestPosts(u, s(d, "DeviceId"));
        return ok("Login successful.", userOut(u));
    }

    private JsonObject facebook(JsonObject d) {
        String fbId = s(d, "FacebookId");
        if (blank(fbId)) return fail("Facebook login failed. Please try again.");
        JsonObject u = null;
        for (JsonObject x : users.values()) if (s(x, "FacebookId").equals(fbId)) u = x;
        if (u == null) u = userByEmail(s(d, "EmailAddress"));
        if (u == null) {
            u = newUser();
            u.addProperty("FirstName", s(d, "FirstName"));
            u.addProperty("LastName", s(d, "LastName"));
            u.addProperty("Email", s(d, "EmailAddress").trim());
            u.addProperty("ProfileImage", s(d, "ProfilePic"));
            u.addProperty("CoverImage", s(d, "CoverPic"));
            u.addProperty("Latitude", s(d, "Latitude"));
            u.addProperty("Longitude", s(d, "Longitude"));
            u.addProperty("UserAddress", s(d, "Address"));
            u.addProperty("userCity", s(d, "City"));
            u.addProperty("UserState", s(d, "State"));
            u.addProperty("UserCountry", s(d, "Country"));
            u.addProperty("IsSeller", s(d, "IsSeller").equalsIgnoreCase("true") ? "true" : "false");
            u.addProperty("PhoneNo", s(d, "PhoneNo").trim());
        }
        u.addProperty("FacebookId", fbId);
        u.addProperty("IsEmailVerified", "true");
        claimGuestPosts(u, s(d, "DeviceId"));
        return ok("Login successful.", userOut(u));
    }

    private JsonObject updateProfile(JsonObject d) {
        JsonObject u = users.get(s(d, "UserId"));
        if (u == null) return fail("User not found.");
        JsonObject other = userByPhone(s(d, "PhoneNo"));
        if (other != null && other != u) return fail("This phone number is already registered with another account.");
        for (String k : new String[]{"FirstName", "LastName", "Designation", "ProfileImage", "UserSkills", "Bio", "Latitude", "Longitude",
                "UserAddress", "userCity", "UserState", "UserCountry", "CoverImage", "UserZipCode", "SeoUserName", "PhoneNo"})
            if (d.has(k)) u.addProperty(k, s(d, k).trim());
        return ok("Your profile has been updated.", userOut(u));
    }

    private JsonObject sendOtp(JsonObject d) {
        String phone = s(d, "PhoneNumber").trim();
        if (phone.isEmpty() || !phone.chars().allMatch(Character::isDigit)) return fail("Please enter a valid phone number.");
        String code = String.valueOf(1000 + random.nextInt(9000));
        otps.put(phone, code);
        outbox.add(new Text(phone, SMS_SENDER, "Your TallaLio one time password is " + code + ". Do not share it with anyone."));
        if (printTexts) System.out.println("SMS " + outbox.get(outbox.size() - 1));
        return ok("A one time password has been sent to " + phone + ".");
    }

    private JsonObject verifyOtp(JsonObject d) {
        String phone = s(d, "PhoneNumber").trim(), code = otps.get(phone);
        if (code == null || !code.equals(s(d, "OTP").trim())) return fail("The OTP you entered is wrong. Please try again.");
        otps.remove(phone);
        JsonObject u = userByPhone(phone);
        if (u == null) u = users.get(s(d, "UserId"));
        if (u == null) u = newUser();
        u.addProperty("PhoneNo", phone);
        u.addProperty("IsMobileVerified", "true");
        if (s(d, "UserId").equals(ZERO) || blank(s(d, "UserId"))) claimGuestPosts(u, null);
        return ok("Your phone number has been verified.", userOut(u));
    }

    private JsonObject forgotPassword(JsonObject d) {
        JsonObject u = userByEmail(s(d, "Email"));
        if (u == null) return fail("This email is not registered with us.");
        return ok("We have sent a link to reset your password to " + s(u, "Email") + ".");
    }

    private JsonObject updateGuest(JsonObject d) {
        String email = s(d, "EmailAddress").trim(), name = s(d, "FirstName").trim();
        JsonObject u = users.get(s(d, "UserId")), other = userByEmail(email);
        if (other != null && other != u) return fail("This email is already registered. Please login.");
        if (u == null) { u = newUser(); claimGuestPosts(u, null); }
        u.addProperty("Email", email);
        u.addProperty("FirstName", name);
        JsonObject o = ok("Thank you, " + name + ". Your details have been saved.");
        o.add("Additionaldata", userOut(u));
        return o;
    }

    // ---------------------------------------------------------------- posts

    private static final String[] POST_KEYS = {"ParentCategoryId", "CategoryId", "Title", "Description", "Price", "Unit", "ValidTill",
            "IsOnline", "Latitude", "Longitude", "Address", "City", "State", "Country", "Email", "PhoneNo", "TagIdList", "InsertPoint", "DeviceId"};

    private JsonObject createUpdatePost(JsonObject d) {
        String id = s(d, "RequestProvideId");
        JsonObject p;
        if (blank(id) || id.equals(ZERO)) {
            if (blank(s(d, "Title"))) return fail("Please enter a title.");
            if (s(d, "IsRequest").equalsIgnoreCase("false") && !users.containsKey(s(d, "CreatedBy"))) return fail("Please login to list your service.");
            p = new JsonObject();
            p.addProperty("RequestProvideId", guid());
            p.addProperty("RelationId", guid());
            p.addProperty("RequestCounter", String.valueOf(++counter));
            p.addProperty("IsRequest", s(d, "IsRequest").equalsIgnoreCase("false") ? "false" : "true");
            p.addProperty("CreatedBy", blank(s(d, "CreatedBy")) ? ZERO : s(d, "CreatedBy"));
            p.addProperty("Status", "incomplete");
            p.addProperty("RcdInsTs", now());
            p.add("Images", new JsonArray());
            p.addProperty("Video", "");
            posts.put(s(p, "RequestProvideId"), p);
        } else {
            p = posts.get(id);
            if (p == null) return fail("This request was not found.");
            if (s(p, "CreatedBy").equals(ZERO) && users.containsKey(s(d, "CreatedBy"))) p.addProperty("CreatedBy", s(d, "CreatedBy"));
        }
        for (String k : POST_KEYS) if (!blank(s(d, k)) && !s(d, k).equals(ZERO)) p.addProperty(k, s(d, k));
        if (!blank(s(d, "UploadedImagesList")))
            for (String b64 : s(d, "UploadedImagesList").split(",")) if (!b64.isBlank()) p.getAsJsonArray("Images").add(saveUpload(b64));
        if (!blank(s(d, "UploadVideoUrl"))) p.addProperty("Video", saveUpload(s(d, "UploadVideoUrl")));
        JsonObject c = resolveCategory(p);
        if (c != null) {
            p.addProperty("CategoryId", s(c, "CategoryId"));
            if (!s(c, "ParentCategoryId").equals(ZERO)) p.addProperty("ParentCategoryId", s(c, "ParentCategoryId"));
        }
        String message;
        if (s(d, "CompleteRequest").equalsIgnoreCase("true")) {
            if (s(p, "Status").equals("incomplete")) {
                p.addProperty("Status", "active");
                p.addProperty("RcdInsTs", now());
                if (s(p, "IsRequest").equals("true")) forward(p);
            }
            message = s(p, "IsRequest").equals("true")
                    ? "Your request has been posted. Your reference id is #" + s(p, "RequestCounter") + "."
                    : "Your service \"" + s(p, "Title") + "\" has been listed.";
        } else message = "Your request has been saved.";
        // first step: the category's questions (tags) decide the next screen
        JsonArray ext = new JsonArray();
        String tagId = ZERO;
        List<JsonObject> catTags = new ArrayList<>();
        for (JsonObject t : tagList()) if (c != null && s(t, "CategoryId").equals(s(c, "CategoryId"))) catTags.add(t);
        JsonObject match = null;
        for (JsonObject t : catTags) if (s(t, "TagName").equalsIgnoreCase(s(p, "Title").trim())) match = t;
        for (JsonObject t : catTags)
            if (match != null ? t == match : s(t, "ParentTagId").equals(ZERO)) {
                int steps = 0;
                for (JsonObject x : catTags) if (s(x, "ParentTagId").equals(s(t, "CategoryTagId"))) steps++;
                JsonObject o = new JsonObject();
                o.addProperty("TagId", s(t, "CategoryTagId"));
                o.addProperty("TagName", s(t, "TagName"));
                o.addProperty("StepCount", String.valueOf(steps));
                ext.add(o);
            }
        if (match != null) tagId = s(match, "CategoryTagId");
        JsonObject add = new JsonObject();
        add.addProperty("RequestProvideId", s(p, "RequestProvideId"));
        add.addProperty("RequestCounter", s(p, "RequestCounter"));
        add.addProperty("CategoryName", c != null ? s(c, "CategoryName") : s(p, "Title"));
        add.addProperty("CategoryId", c != null ? s(c, "CategoryId") : ZERO);
        add.addProperty("ParentTagCount", String.valueOf(ext.size()));
        add.addProperty("CategoryTagId", tagId);
        add.addProperty("CategoryHasQuestion", ext.size() > 0 ? "true" : "false");
        // a completed request: the provider that ResponseProvideMessagelists gives for it, if a seller got it
        if (s(d, "CompleteRequest").equalsIgnoreCase("true") && s(p, "IsRequest").equals("true")) {
            List<JsonObject> ts = newestFirst(threadsOf(p));
            if (!ts.isEmpty()) {
                JsonObject prov = provider(p, ts.get(0));
                for (String k : prov.keySet()) add.add(k, prov.get(k));
            }
        }
        JsonObject o = ok(message);
        o.add("ExtDescription", ext);
        o.add("Additionaldata", add);
        return o;
    }

    /** The post's category: its CategoryId, else its ParentCategoryId, else a tag or category named like its title. */
    private JsonObject resolveCategory(JsonObject p) {
        JsonObject c = category(s(p, "CategoryId"));
        if (c == null) c = category(s(p, "ParentCategoryId"));
        if (c != null) return c;
        for (JsonObject t : tagList()) if (s(t, "TagName").equalsIgnoreCase(s(p, "Title").trim())) return category(s(t, "CategoryId"));
        for (JsonElement e : ref.getAsJsonArray("categories"))
            if (s(e.getAsJsonObject(), "CategoryName").equalsIgnoreCase(s(p, "Title").trim())) return e.getAsJsonObject();
        return null;
    }

    /** A completed request reaches each seller with an active service in its category as a thread. */
    private void forward(JsonObject req) {
        Set<String> sellers = new LinkedHashSet<>();
        for (JsonObject svc : posts.values()) {
            String seller = s(svc, "CreatedBy");
            boolean sameCat = s(svc, "CategoryId").equals(s(req, "CategoryId"))
                    || (category(s(req, "CategoryId")) != null && s(category(s(req, "CategoryId")), "ParentCategoryId").equals(ZERO)
                        && s(svc, "ParentCategoryId").equals(s(req, "CategoryId")));
            if (!s(svc, "IsRequest").equals("false") || !s(svc, "Status").equals("active") || !sameCat
                    || seller.equals(s(req, "CreatedBy")) || !sellers.add(seller)) continue;
            JsonObject t = new JsonObject();
            t.addProperty("Id", guid());
            t.addProperty("RequestId", s(req, "RequestProvideId"));
            t.addProperty("ServiceId", s(svc, "RequestProvideId"));
            t.addProperty("SellerId", seller);
            t.addProperty("RcdInsTs", now());
            t.add("Messages", new JsonArray());
            StringBuilder details = new StringBuilder("<b>" + s(req, "Title") + "</b>");
            if (!blank(s(req, "Description"))) details.append("<br/>").append(s(req, "Description"));
            if (!blank(s(req, "Price"))) details.append("<br/>Budget: ").append(s(req, "Price"));
            String where = !blank(s(req, "Address")) ? s(req, "Address") : s(req, "City");
            if (!blank(where)) details.append("<br/>Location: ").append(where);
            addMessage(t, s(req, "CreatedBy"), seller, details.toString());
            threads.put(s(t, "Id"), t);
        }
    }

    private JsonObject addMessage(JsonObject t, String from, String to, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("MessageId", guid());
        m.addProperty("MessageFrom", from);
        m.addProperty("MessageTo", to);
        m.addProperty("Message", text);
        m.addProperty("RcdInsTs", now());
        m.addProperty("IsRead", "false");
        t.getAsJsonArray("Messages").add(m);
        return m;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> ts) {
        ts = new ArrayList<>(ts);
        ts.sort(Comparator.comparing(BackendServer::lastActivity).reversed());
        return ts;
    }

    private List<JsonObject> threadsOf(JsonObject p) {
        List<JsonObject> l = new ArrayList<>();
        String key = s(p, "IsRequest").equals("true") ? "RequestId" : "ServiceId";
        for (JsonObject t : threads.values()) if (s(t, key).equals(s(p, "RequestProvideId"))) l.add(t);
        return l;
    }

    private List<JsonObject> activePosts(String userId, boolean requests) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : posts.values())
            if (s(p, "CreatedBy").equals(userId) && s(p, "IsRequest").equals(String.valueOf(requests)) && s(p, "Status").equals("active")) l.add(p);
        return l;
    }

    private static JsonObject lastMessage(JsonObject t) {
        JsonArray a = t.getAsJsonArray("Messages");
        return a.size() == 0 ? null : a.get(a.size() - 1).getAsJsonObject();
    }

    private static String lastActivity(JsonObject t) { JsonObject m = lastMessage(t); return m == null ? s(t, "RcdInsTs") : s(m, "RcdInsTs"); }

    private String buyerOf(JsonObject t) { return s(posts.get(s(t, "RequestId")), "CreatedBy"); }

    private static boolean unreadFor(JsonObject t, String userId) {
        for (JsonElement e : t.getAsJsonArray("Messages"))
            if (s(e.getAsJsonObject(), "MessageTo").equals(userId) && s(e.getAsJsonObject(), "IsRead").equals("false")) return true;
        return false;
    }

    private String firstImage(JsonObject p) {
        JsonArray a = p.getAsJsonArray("Images");
        return a.size() == 0 ? "" : url(a.get(0).getAsString());
    }

    private static String seoUrl(JsonObject p) { return p == null ? "" : slug(s(p, "Title")) + "-" + s(p, "RequestCounter"); }

    private JsonObject myPosts(JsonObject d) {
        String uid = s(d, "UserId");
        boolean requests = !s(d, "IsRequest").equalsIgnoreCase("false");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject p : posts.values())
            // a cancelled request stays listed as cancelled; a cancelled service is no longer offered
            if (s(p, "CreatedBy").equals(uid) && s(p, "IsRequest").equals(String.valueOf(requests)) && !s(p, "Status").equals("incomplete")
                    && (requests || !s(p, "Status").equals("cancelled"))) mine.add(p);
        mine.sort(Comparator.comparing((JsonObject p) -> Integer.parseInt(s(p, "RequestCounter"))).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject p : mine) {
            List<JsonObject> ts = threadsOf(p);
            JsonObject last = null;
            int responded = 0;
            boolean unread = false;
            for (JsonObject t : ts) {
                JsonObject m = lastMessage(t);
                if (m != null && (last == null || s(m, "RcdInsTs").compareTo(s(last, "RcdInsTs")) >= 0)) last = m;
                for (JsonElement e : t.getAsJsonArray("Messages"))
                    if (s(e.getAsJsonObject(), "MessageFrom").equals(s(t, "SellerId"))) { responded++; break; }
                unread |= unreadFor(t, uid);
            }
            String status = s(p, "Status").equals("cancelled") ? "cancelled" : requests && responded > 0 ? "inprocess" : "active";
            JsonObject o = new JsonObject();
            o.addProperty("IsRequest", s(p, "IsRequest"));
            o.addProperty("RequestProvideParentId", s(p, "RequestProvideId"));
            o.addProperty("Title", s(p, "Title"));
            o.addProperty("UserRequestProvideRelationId", s(p, "RelationId"));
            o.addProperty("ImageName", firstImage(p));
            o.addProperty("TotalUserRespond", String.valueOf(responded));
            o.addProperty("TotalForwardedLead", String.valueOf(ts.size()));
            o.addProperty("LastMessageByUserId", last == null ? "" : s(last, "MessageFrom"));
            o.addProperty("LastMessageBy", last == null ? "" : fullName(users.get(s(last, "MessageFrom"))));
            o.addProperty("Createdby", s(p, "CreatedBy"));
            o.addProperty("LastMessageDate", last == null ? s(p, "RcdInsTs") : s(last, "RcdInsTs"));
            o.addProperty("IsRead", unread ? "false" : "true");
            o.addProperty("City", s(p, "City"));
            o.addProperty("RequestStatus", status);
            o.addProperty("RequestCounter", s(p, "RequestCounter"));
            a.add(o);
        }
        return list(a);
    }

    private JsonObject updateRequestStatus(JsonObject d) {
        JsonObject p = null;
        for (JsonObject x : posts.values()) if (s(x, "RequestCounter").equals(s(d, "RequestCounter").trim())) p = x;
        if (p == null) return fail("This request was not found.");
        if (!s(d, "RequestStatus").equals("11")) return fail("Unknown request status " + s(d, "RequestStatus") + ".");
        p.addProperty("Status", "cancelled");
        p.addProperty("Comment", s(d, "Comment"));
        return ok(s(p, "IsRequest").equals("true") ? "Your request has been cancelled." : "Your service has been cancelled.");
    }

    // ---------------------------------------------------------------- replies and chat

    private JsonObject replies(JsonObject d) {
        String uid = s(d, "UserId"), rel = s(d, "PostRequestProviderelationId");
        JsonObject p = null;
        for (JsonObject x : posts.values()) if (s(x, "RelationId").equals(rel) || s(x, "RequestProvideId").equals(rel)) p = x;
        List<JsonObject> ts;
        if (p != null) ts = threadsOf(p);
        else if (threads.containsKey(rel)) { ts = List.of(threads.get(rel)); p = posts.get(s(ts.get(0), "RequestId")); }
        else return fail("No replies found.");
        ts = newestFirst(ts);
        JsonArray a = new JsonArray();
        for (JsonObject t : ts) {
            JsonObject req = posts.get(s(t, "RequestId")), m = lastMessage(t);
            String seller = s(t, "SellerId"), buyer = buyerOf(t);
            JsonObject peer = users.get(uid.equals(seller) ? buyer : seller);
            JsonObject o = new JsonObject();
            o.addProperty("$id", String.valueOf(a.size() + 1));
            o.addProperty("Title", s(req, "Title"));
            o.addProperty("UserRequestProvideRelationId", s(t, "Id"));
            o.addProperty("MessageTo", m == null ? buyer : s(m, "MessageTo"));
            o.addProperty("MessageFrom", m == null ? seller : s(m, "MessageFrom"));
            o.addProperty("FirstName", s(peer, "FirstName"));
            o.addProperty("ProfileImage", url(s(peer, "ProfileImage")));
            o.addProperty("TotalMessage", String.valueOf(t.getAsJsonArray("Messages").size()));
            o.addProperty("LastMessage", m == null ? "" : s(m, "Message").replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]*>", ""));
            o.addProperty("LastQuote", "");
            o.addProperty("LastMessageDate", replyDate(lastActivity(t)));
            o.addProperty("TotalQuote", "0");
            o.addProperty("IsRead", unreadFor(t, uid) ? "false" : "true");
            a.add(o);
        }
        JsonObject o = list(a);
        // the provider shown on the thank-you screen is the one its chat icon opens: row 0
        o.add("Additionaldata", p != null && s(p, "IsRequest").equals("true") && !ts.isEmpty() ? provider(p, ts.get(0)) : new JsonObject());
        return o;
    }

    /** The provider of a request's reply thread, as the thank-you screen shows it. */
    private JsonObject provider(JsonObject req, JsonObject t) {
        JsonObject u = users.get(s(t, "SellerId")), svc = posts.get(s(t, "ServiceId")), c = category(s(req, "CategoryId"));
        String uid = s(u, "UserId");
        int n = 0; double sum = 0;
        for (JsonObject r : reviews) if (s(r, "To").equals(uid)) { n++; sum += Double.parseDouble(s(r, "Rating")); }
        int trust = (s(u, "IsEmailVerified").equals("true") ? 25 : 0) + (s(u, "IsMobileVerified").equals("true") ? 25 : 0)
                + (blank(s(u, "ProfileImage")) ? 0 : 25) + (blank(s(u, "FacebookId")) ? 0 : 25);
        int prof = (blank(s(u, "Designation")) ? 0 : 25) + (blank(s(u, "Bio")) ? 0 : 25) + (blank(s(u, "UserSkills")) ? 0 : 25)
                + (activePosts(uid, false).isEmpty() ? 0 : 25);
        int social = Math.min(100, 20 * n);
        JsonObject o = new JsonObject();
        o.addProperty("$id", "1");
        o.addProperty("RequestCounter", s(req, "RequestCounter"));
        o.addProperty("CategoryName", c != null ? s(c, "CategoryName") : s(req, "Title"));
        o.addProperty("CategoryId", s(req, "CategoryId"));
        o.addProperty("AvgRatingVal", n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / n));
        o.addProperty("ProvideId", s(svc, "RequestProvideId"));
        o.addProperty("ProvideCounter", s(svc, "RequestCounter"));
        o.addProperty("SeoUrl", seoUrl(svc));
        o.addProperty("Email", s(u, "Email"));
        o.addProperty("UserId", uid);
        o.addProperty("FirstName", s(u, "FirstName"));
        o.addProperty("LastName", s(u, "LastName"));
        o.addProperty("SocialScore", String.valueOf(social));
        o.addProperty("TrustScore", String.valueOf(trust));
        o.addProperty("ProfessionalScore", String.valueOf(prof));
        o.addProperty("ProfileImage", s(u, "ProfileImage"));
        o.addProperty("PhoneNo", s(u, "PhoneNo"));
        o.addProperty("SeoUserName", s(u, "SeoUserName"));
        o.addProperty("OverallScore", String.valueOf(Math.round((trust + prof + social) / 3.0)));
        o.addProperty("ProviderSkills", s(u, "UserSkills"));
        o.addProperty("Description", s(svc, "Description"));
        o.addProperty("CoverImage", s(u, "CoverImage"));
        return o;
    }

    private JsonObject thread(String id, String userId) {
        JsonObject t = threads.get(id);
        return t != null && (s(t, "SellerId").equals(userId) || buyerOf(t).equals(userId)) ? t : null;
    }

    private JsonObject conversation(JsonObject d) {
        String uid = s(d, "UserId");
        JsonObject t = thread(s(d, "PostRequestProviderelationId"), uid);
        if (t == null) return fail("Conversation not found.");
        JsonObject req = posts.get(s(t, "RequestId")), reqOwner = users.get(s(req, "CreatedBy"));
        JsonArray a = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("Messages")) {
            JsonObject m = e.getAsJsonObject(), from = users.get(s(m, "MessageFrom")), to = users.get(s(m, "MessageTo"));
            JsonObject o = new JsonObject();
            o.addProperty("$id", String.valueOf(a.size() + 1));
            o.addProperty("MessageId", s(m, "MessageId"));
            o.addProperty("UserRequestProvideRelationId", s(t, "Id"));
            o.addProperty("MessageTo", s(m, "MessageTo"));
            o.addProperty("MessageFrom", s(m, "MessageFrom"));
            o.addProperty("Message", s(m, "Message"));
            o.addProperty("Quote", "");
            o.addProperty("IsAccepted", "false");
            o.addProperty("RcdInsTs", s(m, "RcdInsTs"));
            o.addProperty("RcdUpdtTs", s(m, "RcdInsTs"));
            o.addProperty("UserFromName", fullName(from));
            o.addProperty("UserToName", fullName(to));
            o.addProperty("IsRead", s(m, "IsRead"));
            o.addProperty("UserFromImage", url(s(from, "ProfileImage")));
            o.addProperty("UserToImage", url(s(to, "ProfileImage")));
            o.addProperty("UserSeoUrlFrom", s(from, "SeoUserName"));
            o.addProperty("IsRequestProvideAccepted", "false");
            o.addProperty("RequestProvideTitle", s(req, "Title"));
            o.addProperty("IsRequest", "true");
            o.addProperty("IsRequestForwarded", "true");
            o.addProperty("ProvideId", s(t, "ServiceId"));
            o.addProperty("PostSeoUserid", s(reqOwner, "SeoUserName"));
            o.addProperty("PostSeourl", seoUrl(req));
            a.add(o);
            if (s(m, "MessageTo").equals(uid)) m.addProperty("IsRead", "true");
        }
        return list(a);
    }

    private JsonObject chat(JsonObject d) {
        String from = s(d, "FromId");
        JsonObject t = thread(s(d, "UserRequestProvideRelationId"), from);
        if (t == null) return fail("Conversation not found.");
        if (blank(s(d, "Message"))) return fail("Please type a message.");
        String to = from.equals(s(t, "SellerId")) ? buyerOf(t) : s(t, "SellerId");
        JsonObject m = addMessage(t, from, to, s(d, "Message"));
        return ok("Message sent.", m.deepCopy());
    }

    // ---------------------------------------------------------------- profile, reviews, settings

    private JsonObject userDetail(JsonObject d) {
        String key = s(d, "Seouserid");
        JsonObject u = users.get(key);
        if (u == null) for (JsonObject x : users.values()) if (!blank(key) && s(x, "SeoUserName").equalsIgnoreCase(key)) u = x;
        if (u == null) return fail("User not found.");
        int n = 0; double sum = 0;
        for (JsonObject r : reviews) if (s(r, "To").equals(s(u, "UserId"))) { n++; sum += Double.parseDouble(s(r, "Rating")); }
        JsonObject o = new JsonObject();
        o.addProperty("UserId", s(u, "UserId"));
        o.addProperty("TotalRatingReviews", String.valueOf(n));
        o.addProperty("IsEmailVerified", s(u, "IsEmailVerified"));
        o.addProperty("IsMobileVerified", s(u, "IsMobileVerified"));
        o.addProperty("IsOfflineIdVerified", "false");
        for (String k : new String[]{"FirstName", "LastName", "Designation", "Bio", "UserSkills", "PhoneNo", "SeoUserName"}) o.addProperty(k, s(u, k));
        o.addProperty("AvgRating", n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / n));
        o.addProperty("ProfileImage", url(s(u, "ProfileImage")));
        o.addProperty("CoverImage", url(s(u, "CoverImage")));
        return ok("User found.", o);
    }

    private JsonObject profileServices(JsonObject d) {
        JsonObject u = users.get(s(d, "UserId"));
        if (u == null) return fail("User not found.");
        JsonArray a = new JsonArray();
        for (JsonObject p : activePosts(s(u, "UserId"), !s(d, "IsRequest").equalsIgnoreCase("false"))) {
            JsonObject c = category(s(p, "CategoryId")), o = new JsonObject();
            o.addProperty("Title", s(p, "Title"));
            o.addProperty("CategoryName", s(c, "CategoryName"));
            o.addProperty("ProfileImage", url(s(u, "ProfileImage")));
            o.addProperty("ImageName", firstImage(p));
            o.addProperty("CreaterName", fullName(u));
            o.addProperty("SeoUserName", s(u, "SeoUserName"));
            o.addProperty("SeoUrl", seoUrl(p));
            o.addProperty("City", s(p, "City"));
            o.addProperty("Sublocality_level_1", s(p, "Address"));
            o.addProperty("Sublocality_level_2", s(p, "City"));
            o.addProperty("Description", s(p, "Description"));
            o.addProperty("Price", s(p, "Price"));
            a.add(o);
        }
        return list(a);
    }

    private JsonObject profileReviews(JsonObject d) {
        JsonArray a = new JsonArray();
        for (int i = reviews.size() - 1; i >= 0; i--) {
            JsonObject r = reviews.get(i);
            if (!s(r, "To").equals(s(d, "UserId"))) continue;
            JsonObject from = users.get(s(r, "From")), o = new JsonObject();
            o.addProperty("Comment", s(r, "Comment"));
            o.addProperty("ReviewRating", s(r, "Rating"));
            o.addProperty("SenderName", fullName(from));
            o.addProperty("ProfileImage", url(s(from, "ProfileImage")));
            o.addProperty("RcdInsdtTs", s(r, "RcdInsTs"));
            a.add(o);
        }
        return list(a);
    }

    private JsonObject submitReview(JsonObject d) {
        String from = s(d, "UserId"), to = s(d, "ProfileUserId");
        if (!users.containsKey(from)) return fail("Please login to write a review.");
        if (!users.containsKey(to)) return fail("User not found.");
        if (from.equals(to)) return fail("You cannot review yourself.");
        int rating;
        try { rating = Integer.parseInt(s(d, "Rating").trim()); } catch (NumberFormatException e) { rating = 0; }
        if (rating < 1 || rating > 5) return fail("Please give a rating from 1 to 5 stars.");
        JsonObject r = new JsonObject();
        r.addProperty("From", from);
        r.addProperty("To", to);
        r.addProperty("Comment", s(d, "Review"));
        r.addProperty("Rating", rating + ".0");
        r.addProperty("RcdInsTs", now());
        reviews.add(r);
        return ok("Thank you! Your review of " + fullName(users.get(to)) + " has been posted.");
    }

    private Set<String> settingsOf(String userId) {
        return settings.computeIfAbsent(userId, k -> {
            Set<String> on = new LinkedHashSet<>();
            for (JsonElement e : ref.getAsJsonArray("settings"))
                if (s(e.getAsJsonObject(), "Status").equals("true")) on.add(s(e.getAsJsonObject(), "SettingId"));
            return on;
        });
    }

    private JsonObject userSettings(JsonObject d) {
        if (!users.containsKey(s(d, "UserId"))) return fail("User not found.");
        Set<String> on = settingsOf(s(d, "UserId"));
        JsonArray a = new JsonArray();
        for (JsonElement e : ref.getAsJsonArray("settings")) {
            JsonObject o = new JsonObject();
            o.addProperty("SettingId", s(e.getAsJsonObject(), "SettingId"));
            o.addProperty("TagName", s(e.getAsJsonObject(), "TagName"));
            o.addProperty("Status", String.valueOf(on.contains(s(o, "SettingId"))));
            a.add(o);
        }
        return list(a);
    }

    private JsonObject updateSetting(JsonObject d) {
        if (!users.containsKey(s(d, "UserId"))) return fail("User not found.");
        Set<String> on = settingsOf(s(d, "UserId"));
        on.clear();
        for (String id : s(d, "Settingid").split(",")) if (!id.isBlank()) on.add(id.trim());
        return ok("Your settings have been saved.");
    }

}
