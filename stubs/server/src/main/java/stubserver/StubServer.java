// Stand-in for the app's backend server, which cannot be had: one JDK HttpServer on 127.0.0.1 that serves
// the API (/V4/api/, /V4Test/api/, see StubApi), Qiniu-style uploads and stored files, and the few web
// pages the app opens (/open/..., /home/thumbsimage, /Upload/Monitor/...). Not the real server.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import static stubserver.StubApi.*;

public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, String> qiniuTokens = new ConcurrentHashMap<>(); // token -> key
    private final Map<String, byte[]> files = new ConcurrentHashMap<>(), placeholders = new ConcurrentHashMap<>();
    private final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>(); // resumable upload ctx -> bytes
    final StubApi api;

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("[stub-server] http://127.0.0.1:" + s.port() + "  (api: /V4/api/ and /V4Test/api/)");
    }

    public static StubServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            return new StubServer(port, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(int port, JsonObject seed) throws IOException {
        api = new StubApi(seed, qiniuTokens);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.setExecutor(pool);
        http.start();
        System.out.println("[stub-server] seed accounts (uid / password / role / edition / phone):");
        api.users.values().forEach(u -> System.out.println("  " + s(u, "uid") + " / " + s(u, "pswd") + " / " + s(u, "user_type")
                + " / " + (StubApi.parent(u) ? "Family" : "School") + " / " + (s(u, "user_phone").isEmpty() ? "(no phone)" : s(u, "user_phone"))));
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code issued for tel and tag (the tests' SMS inbox), or null. */
    public String lastCode(String tel, String tag) {
        synchronized (api) { return api.issued.get(tel + "|" + tag); }
    }

    /** Sets the build_version that User/GetAppVersion answers for appName ("release" or "preview" channel). */
    public void setBuild(String appName, String channel, int build) {
        synchronized (api) { api.seed.getAsJsonObject("versions").getAsJsonObject(appName).getAsJsonObject(channel).addProperty("build_version", build); }
    }

    /** A uni mini-program package: a zip whose manifest.json names the version the seed gives for name (preview). */
    private byte[] wgt(String name) throws IOException {
        String version;
        synchronized (api) { version = s(api.seed.getAsJsonObject("versions").getAsJsonObject(name).getAsJsonObject("preview"), "app_version"); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("manifest.json"));
            zip.write(GSON.toJson(o("id", name, "version", o("name", version, "code", version.replace(".", "")))).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = URLDecoder.decode(uri.getRawPath(), StandardCharsets.UTF_8), lower = path.toLowerCase(Locale.ROOT);
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        String host = "http://" + (hostHeader == null ? "127.0.0.1:" + port() : hostHeader);
        Map<String, String> q = query(uri.getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
        if (lower.startsWith("/v4/api/") || lower.startsWith("/v4test/api/")) {
            String json = api.call(path.substring(lower.indexOf("/api/") + 5), q, new String(body, StandardCharsets.UTF_8),
                    ex.getRequestHeaders().getFirst("api_uid"), ex.getRequestHeaders().getFirst("api_utoken"), host);
            send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (post) { upload(ex, path, body, host); return; }
        if (lower.startsWith("/test/")) { path = path.substring(5); lower = lower.substring(5); }
        String[] seg = path.split("/");
        if ((lower.startsWith("/open/") || lower.startsWith("/pay/")) && seg.length >= 4) {
            String[] page;
            synchronized (api) { page = page(seg[2].toLowerCase(Locale.ROOT), seg[3]); }
            html(ex, page, host);
        } else if (lower.equals("/home/thumbsimage")) {
            String url = q.getOrDefault("url", "");
            url = url.replaceFirst("\\?.*", "");
            image(ex, url.startsWith(host + "/") ? url.substring(host.length() + 1).replaceFirst("(?i)^test/", "") : url);
        } else if (lower.startsWith("/files/") && lower.endsWith(".wgt")) {
            send(ex, 200, "application/zip", wgt(path.substring(7, path.length() - 4)));
        } else if (lower.startsWith("/files/")) {
            byte[] data = ("stub file " + path + "\n").repeat(64).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, lower.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", data);
        } else if (path.length() > 1) {
            image(ex, path.substring(1));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------- Qiniu-style uploads: form POST to "/" and the resumable mkblk / bput / mkfile ----------
    private void upload(HttpExchange ex, String path, byte[] body, String host) throws IOException {
        ex.getResponseHeaders().add("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        String auth = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "").replaceFirst("^UpToken ", "");
        String[] seg = path.split("/");
        if (path.startsWith("/mkblk/") || path.startsWith("/bput/")) {
            // Any token that StubApi has put into qiniuTokens is accepted here, with no check of
            // signature, scope or deadline, unlike Qiniu, which rejects an upload token whose
            // signature does not verify or whose deadline has passed.
            if (!qiniuTokens.containsKey(auth)) { qiniuError(ex); return; }
            String ctx = path.startsWith("/mkblk/") ? UUID.randomUUID().toString() : seg[2];
            ByteArrayOutputStream blk = blocks.computeIfAbsent(ctx, k -> new ByteArrayOutputStream());
            blk.write(body);
            CRC32 crc = new CRC32();
            crc.update(body);
            // checksum is always an empty string in this stub, where Qiniu answers mkblk and bput
            // with a checksum of the block.
            json(ex, o("ctx", ctx, "checksum", "", "crc32", crc.getValue(), "offset", blk.size(), "host", host,
                    "expired_at", System.currentTimeMillis() / 1000 + 86400));
        } else if (path.startsWith("/mkfile/")) {
            if (!qiniuTokens.containsKey(auth)) { qiniuError(ex); return; }
            String key = qiniuTokens.get(auth);
            for (int i = 3; i + 1 < seg.length; i += 2)
                if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream blk = blocks.remove(ctx.trim());
                if (blk != null) blk.writeTo(all);
            }
            stored(ex, key, all.toByteArray());
        } else if (path.equals("/") || path.isEmpty()) {
            Map<String, byte[]> form = multipart(body, Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), ""));
            String token = text(form.get("token")), key = text(form.get("key"));
            if (!qiniuTokens.containsKey(token) || form.get("file") == null || (key != null && !key.equals(qiniuTokens.get(token)))) {
                qiniuError(ex);
                return;
            }
            stored(ex, key == null ? qiniuTokens.get(token) : key, form.get("file"));
        } else {
            send(ex, 404, "application/json", "{\"error\":\"no such entry\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void stored(HttpExchange ex, String key, byte[] data) throws IOException {
        files.put(key, data);
        System.out.println("[upload] " + key + " (" + data.length + " bytes)");
        // hash is the hex MD5 of the stored bytes in this stub, whereas Qiniu answers with its own
        // etag, a URL-safe Base64 string built from SHA-1 digests, so a client that compares the
        // two will see different values.
        json(ex, o("hash", hex(md5(data)), "key", key));
    }

    private void qiniuError(HttpExchange ex) throws IOException {
        send(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, byte[]> multipart(byte[] body, String ctype) {
        Map<String, byte[]> out = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (!bm.find()) return out;
        byte[] sep = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, sep, 0);
        while (pos >= 0 && pos + sep.length + 1 < data.length && data[pos + sep.length] != '-') {
            int start = pos + sep.length + 2, hdrEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0) break;
            int next = indexOf(data, sep, hdrEnd + 4);
            if (next < 0) break;
            Matcher nm = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(new String(data, start, hdrEnd - start, StandardCharsets.UTF_8));
            if (nm.find()) out.put(nm.group(1), Arrays.copyOfRange(data, hdrEnd + 4, next));
            pos = next;
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i + pat.length <= data.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(byte[] v) { return v == null ? null : new String(v, StandardCharsets.UTF_8); }

    // ---------- files, images and pages ----------
    /** A stored upload by key, else a generated placeholder PNG (seed keys, monitor covers, avatars, other hosts). */
    private void image(HttpExchange ex, String key) throws IOException {
        byte[] data = files.get(key);
        if (data != null) {
            String k = key.toLowerCase(Locale.ROOT);
            send(ex, 200, k.matches(".*\\.(jpe?g|heic)") ? "image/jpeg" : k.endsWith(".png") ? "image/png"
                    : k.matches(".*\\.(mp4|mov|3gp|m4v)") ? "video/mp4" : "application/octet-stream", data);
            return;
        }
        send(ex, 200, "image/png", placeholders.computeIfAbsent(key, k -> {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((k.hashCode() & 0xff) / 255f, 0.35f, 0.95f)));
            g.fillRect(0, 0, 160, 120);
            g.setColor(Color.WHITE);
            g.fillOval(50, 30, 60, 60);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        }));
    }

    /** Title, text and image URLs of the item a web page shows, or null. */
    private String[] page(String kind, String id) {
        JsonObject x;
        switch (kind) {
            case "sharenews":
                x = find(api.news, "news_no", id);
                return x == null ? null : withFiles(x, s(x, "news_title"), s(x, "news_text"));
            case "sharetimeline":
                x = find(api.timelines, "timeline_no", id);
                return x == null ? null : withFiles(x, "班级圈 " + s(x, "create_time"), s(x, "text"));
            case "sharefood":
                x = find(api.foods, "food_no", id);
                return x == null ? null : withFiles(x, "每日食谱 " + s(x, "date"), s(x, "food_text"));
            case "sharestudbirth":
            case "notice":
                x = find(api.notices, "notice_no", id);
                return x == null ? null : new String[]{s(x, "notice_type"), s(x, "notice_text")};
            case "schoolwebsite":
                x = api.schools.get(id);
                return x == null ? null : new String[]{s(x, "school_name"), "欢迎访问" + s(x, "school_name") + "官网"};
            case "alipay":
            case "weixin":
                x = find(api.bills, "bill_no", id);
                return x == null ? null : new String[]{"账单支付 " + id, s(x, "bill_month") + " 应付金额 ¥" + x.get("bill_amt").getAsString()};
            default:
                return null;
        }
    }

    private static JsonObject find(List<JsonObject> items, String key, String id) {
        return items.stream().filter(i -> id.equals(s(i, key))).findFirst().orElse(null);
    }

    private static String[] withFiles(JsonObject x, String title, String text) {
        List<String> r = new ArrayList<>(List.of(title, text));
        for (JsonObject f : list(x, "files")) r.add(s(f, "file_url"));
        return r.toArray(new String[0]);
    }

    private void html(HttpExchange ex, String[] page, String host) throws IOException {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        if (page == null) page = new String[]{"内容不存在", "内容不存在或已删除"};
        h.append(esc(page[0])).append("</title></head><body><h3>").append(esc(page[0])).append("</h3><p>")
                .append(esc(page[1]).replace("\n", "<br>")).append("</p>");
        for (int i = 2; i < page.length; i++)
            h.append("<img src=\"").append(esc(page[i].replace("[QiniuHost]", host).replace("[LocalHost]", host))).append("\">");
        send(ex, 200, "text/html;charset=utf-8", h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    // ---------- plumbing ----------
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }
}
