// Stand-in for the app's VOD API server (not rebuilt): answers every client API path the app requests
// (whatever the host) from the JSON files in a data folder, keeps what the app reports, and serves the
// pictures, subtitles, APK, video and agreement pages that the data point to.
package vodserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VodServer {

    private static final String TAG = "[vodserver] ";
    private static final String API = "/vod/clientapi/";

    private final File dataDir;
    private final JsonObject companies, packages, media, videos, update;
    // reportEnd state: "user|p:package" or "user|a:asset" -> {endTime, assestId}
    private final Map<String, JsonObject> progress = new HashMap<>();
    // posted barrage comments per video id
    private final Map<String, JsonArray> barrages = new HashMap<>();
    private final JsonArray playLogs = new JsonArray();
    private final JsonArray progressLogs = new JsonArray();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    /** Uses "stubs/vodserver/data" under the working directory (the project root under Maven). */
    public VodServer() throws IOException {
        this(new File("stubs/vodserver/data"));
    }

    public VodServer(File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        companies = load("companies.json");
        packages = load("packages.json");
        media = load("media.json");
        videos = load("videos.json");
        update = load("update.json");
    }

    private JsonObject load(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath())).getAsJsonObject();
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vodserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        VodServer s = args.length > 1 ? new VodServer(new File(args[1])) : new VodServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(TAG + "listening at " + s.baseUrl() + ", data " + s.dataDir);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Headers h = ex.getRequestHeaders();
            System.out.println(TAG + method + " " + path + (query != null ? "?" + query : "")
                    + " version=" + h.getFirst("version") + " companyId=" + h.getFirst("companyId")
                    + " language=" + h.getFirst("language") + (body.isEmpty() ? "" : " body=" + body));
            Map<String, String> p = params(query);
            p.putAll(params(body));
            if (path.startsWith("/files/") || path.startsWith("/agreement/")) {
                File dir = new File(dataDir, path.substring(1, path.indexOf('/', 1)));
                File f = new File(dataDir, path.substring(1)).getCanonicalFile();
                if (f.isFile() && f.getPath().startsWith(dir.getPath() + File.separator)) {
                    send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            JsonElement answer;
            synchronized (this) {
                answer = route(method, path, p, h);
            }
            int code = answer == null ? 404 : 200;
            if (answer == null) {
                answer = fail("no such path: " + path);
            }
            String json = gson.toJson(answer).replace("{base}", baseUrl());
            System.out.println(TAG + "-> " + code + " " + json);
            send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println(TAG + "error " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(String method, String path, Map<String, String> p, Headers h) {
        String[] m;
        String company = h.getFirst("companyId") != null ? h.getFirst("companyId") : p.get("companyId");
        // copies: the answer is written out after the lock is released
        if (path.equals("/stub/playlogs")) return playLogs.deepCopy();
        if (path.equals("/stub/progress")) return progressLogs.deepCopy();
        if (path.equals("/ClientAPI/getupdateinfo")) return updateInfo(p.get("version"));
        if (path.equals(API + "media/valid")) return valid(company, p, h.getFirst("language"));
        if (path.equals(API + "player/setting")) return playerSetting(company, p.get("playerId"));
        if (path.equals(API + "playLog")) return playLog(p);
        if (path.equals(API + "playLog/reportEnd")) return reportEnd(p, company);
        if (path.equals(API + "PlayLog/report") || path.equals(API + "reportPlayLog")) return report(method, path, p);
        if (path.equals(API + "getMediaInfo")) return mediaInfo(p.get("assetId"), null);
        if ((m = match(API + "video/package/([^/]+)", path)) != null) return videoList(m[0], p.get("company_id"));
        if ((m = match(API + "media/([^/]+)", path)) != null) return mediaInfo(m[0], p.get("company_id"));
        if ((m = match(API + "video/promote/([^/]+)", path)) != null) return videoPart(m[0], "ad", null);
        if ((m = match(API + "video/problem/([^/]+)/index", path)) != null) return videoPart(m[0], "problem", new JsonArray());
        if ((m = match(API + "video/courseware/([^/]+)", path)) != null) return courseware(m[0]);
        if ((m = match(API + "video/([^/]+)/subtitles", path)) != null) return videoPart(m[0], "subtitles", new JsonArray());
        if ((m = match(API + "video/([^/]+)/dot", path)) != null) return videoPart(m[0], "dot", new JsonArray());
        if ((m = match(API + "video/([^/]+)/barrage", path)) != null) {
            return "POST".equals(method) ? addBarrage(m[0], p) : barrage(m[0], p);
        }
        return null;
    }

    private JsonElement valid(String company, Map<String, String> p, String language) {
        JsonObject players = company != null && companies.has(company)
                ? companies.getAsJsonObject(company).getAsJsonObject("players") : null;
        String playerId = p.get("player_id");
        boolean known = p.get("package_id") != null ? owned(packages, p.get("package_id"), company)
                : owned(media, p.get("asset_id"), company);
        if (players == null || playerId == null || !players.has(playerId) || !known) {
            return fail(language != null && language.startsWith("en")
                    ? "Invalid company, player or video id" : "公司、播放器或视频参数无效");
        }
        JsonObject data = new JsonObject();
        data.add("player", players.get(playerId));
        return ok(data);
    }

    private JsonElement playerSetting(String company, String playerId) {
        JsonObject c = company != null && companies.has(company) ? companies.getAsJsonObject(company) : null;
        if (c == null || playerId == null || !c.getAsJsonObject("players").has(playerId)) {
            return fail("unknown player");
        }
        return ok(c.getAsJsonObject("players").get(playerId));
    }

    private JsonElement videoList(String packageId, String company) {
        if (!owned(packages, packageId, company)) {
            return fail("unknown package");
        }
        JsonObject pkg = packages.getAsJsonObject(packageId);
        JsonArray list = new JsonArray();
        for (JsonElement asset : pkg.getAsJsonArray("assets")) {
            JsonObject v = media.getAsJsonObject(asset.getAsString());
            JsonObject item = new JsonObject();
            for (String key : new String[]{"assetId", "videoTitle", "videoPicUrl", "pv", "uv", "durationTime"}) {
                item.add(key, v.get(key));
            }
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("videoList", list);
        data.add("packageBean", pkg.get("packageBean"));
        return ok(data);
    }

    private JsonElement mediaInfo(String assetId, String company) {
        if (assetId == null || !media.has(assetId)
                || company != null && !company.equals(media.getAsJsonObject(assetId).get("companyId").getAsString())) {
            return fail("unknown media");
        }
        JsonObject data = media.getAsJsonObject(assetId).deepCopy();
        data.remove("companyId");
        return ok(data);
    }

    private JsonElement videoPart(String videoId, String key, JsonElement none) {
        if (!videos.has(videoId)) {
            return fail("unknown video");
        }
        JsonObject v = videos.getAsJsonObject(videoId);
        return ok(v.has(key) ? v.get(key) : none);
    }

    private JsonElement courseware(String videoId) {
        if (!videos.has(videoId)) {
            return fail("unknown video");
        }
        JsonObject v = videos.getAsJsonObject(videoId);
        JsonObject data = new JsonObject();
        data.add("titleList", v.has("courseware") ? v.get("courseware") : new JsonArray());
        return ok(data);
    }

    private JsonElement barrage(String videoId, Map<String, String> p) {
        if (!videos.has(videoId)) {
            return fail("unknown video");
        }
        JsonArray all = new JsonArray();
        JsonObject v = videos.getAsJsonObject(videoId);
        if (v.has("barrage")) {
            all.addAll(v.getAsJsonArray("barrage"));
        }
        if (barrages.containsKey(videoId)) {
            all.addAll(barrages.get(videoId));
        }
        int rows = p.get("rows") != null ? Integer.parseInt(p.get("rows")) : 10;
        int page = p.get("page") != null ? Integer.parseInt(p.get("page")) : 1;
        JsonArray rowsOut = new JsonArray();
        for (int i = (page - 1) * rows; i < all.size() && i < page * rows; i++) {
            rowsOut.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("data", rowsOut);
        return ok(data);
    }

    private JsonElement addBarrage(String videoId, Map<String, String> p) {
        if (!videos.has(videoId) || p.get("content") == null || p.get("content").isEmpty()) {
            return fail("unknown video or empty content");
        }
        JsonObject item = new JsonObject();
        item.addProperty("content", p.get("content"));
        item.addProperty("timePoint", p.get("timePoint") != null ? Long.parseLong(p.get("timePoint")) : 0L);
        barrages.computeIfAbsent(videoId, k -> new JsonArray()).add(item);
        return ok(item);
    }

    private JsonElement playLog(Map<String, String> p) {
        String user = p.get("user_id");
        if (user == null || p.get("package_id") == null && p.get("asset_id") == null) {
            return fail("user_id and package_id or asset_id are needed");
        }
        String key = p.get("package_id") != null ? user + "|p:" + p.get("package_id") : user + "|a:" + p.get("asset_id");
        return ok(progress.get(key));
    }

    private JsonElement reportEnd(Map<String, String> p, String company) {
        String user = p.get("userId"), asset = p.get("assestId"), pkg = p.get("packageId");
        if (user == null || asset == null || p.get("endTime") == null) {
            return fail("userId, assestId and endTime are needed");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("endTime", Long.parseLong(p.get("endTime")));
        entry.addProperty("assestId", asset);
        progress.put(user + "|a:" + asset, entry);
        if (pkg != null && !pkg.isEmpty()) {
            progress.put(user + "|p:" + pkg, entry);
        }
        JsonObject record = gson.toJsonTree(p).getAsJsonObject();
        record.addProperty("companyIdHeader", company);
        progressLogs.add(record);
        return ok(entry);
    }

    private JsonElement report(String method, String path, Map<String, String> p) {
        if (p.get("userId") == null || p.get("assestId") == null) {
            return fail("userId and assestId are needed");
        }
        JsonObject record = gson.toJsonTree(p).getAsJsonObject();
        record.addProperty("method", method);
        record.addProperty("path", path);
        playLogs.add(record);
        JsonObject data = new JsonObject();
        data.addProperty("id", playLogs.size());
        return ok(data);
    }

    private JsonElement updateInfo(String version) {
        long sent = version != null && !version.isEmpty() ? Long.parseLong(version) : 0L;
        if (update.get("versionCode").getAsLong() <= sent) {
            return fail("already the latest version");
        }
        return ok(update.get("data"));
    }

    private boolean owned(JsonObject table, String id, String company) {
        return id != null && table.has(id)
                && (company == null || company.equals(table.getAsJsonObject(id).get("companyId").getAsString()));
    }

    private static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) {
            return null;
        }
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = m.group(i + 1);
        }
        return groups;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("msg", "success");
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", msg);
        return o;
    }

    /** Form-encoded parameters (query or body). */
    private static Map<String, String> params(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            map.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".srt")) return "text/plain; charset=utf-8";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
