// Stand-in for the app's backend (the api.*.example hosts): a small HTTP server on 127.0.0.1 for
// the tests and the start, serving the catalogue in stubs/host-data/catalogue.json. It is not the
// real service. Requests are routed on the path only; the Volley stand-in sends every request here
// when the system property "movies.backend" holds the base URL (host.Host sets it). State is kept
// per device, keyed by the "identifier" param. Nothing is paid unless a test calls grantPurchase,
// grantProduct or grantRestoreCode.
package host.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class Backend {

    /** What one device did: watch history (url → {sezon, seria, time}, last watched first), favorites, owned products, channel link token. */
    private static final class Device {
        final LinkedHashMap<String, int[]> history = new LinkedHashMap<>();
        final LinkedHashMap<String, JsonObject> favorites = new LinkedHashMap<>();
        final Set<String> owned = new HashSet<>();
        String token;
    }

    private static HttpServer server;
    private static String base;
    private static JsonObject data;
    private static final Map<String, JsonObject> titles = new LinkedHashMap<>();
    private static final Set<String> media = new HashSet<>();
    private static String wheel;
    private static final Map<String, Device> devices = new HashMap<>();
    /** identifier → atv_id linked to its purchase ("" until purchasetv links one). */
    private static final Map<String, String> purchases = new HashMap<>();
    private static final Map<String, List<String>> restoreCodes = new HashMap<>();
    private static boolean newVersion = false;

    private Backend() {
    }

    /** Starts the server once on a free port and returns its base URL (http://127.0.0.1:PORT). */
    public static synchronized String start() throws IOException {
        if (server != null)
            return base;
        if (data == null) {
            // The catalogue and the wheel never change, so they are read and drawn once per run.
            System.setProperty("java.awt.headless", "true");
            try (InputStream in = Backend.class.getResourceAsStream("/catalogue.json")) {
                data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            for (JsonElement t : data.getAsJsonArray("titles"))
                titles.put(t.getAsJsonObject().get("url").getAsString(), t.getAsJsonObject());
            collectMedia(data);
            wheel = Base64.getEncoder().encodeToString(wheelImage());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    /** Stops the server and forgets all device state, purchases, codes and switches. */
    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
        devices.clear();
        purchases.clear();
        restoreCodes.clear();
        newVersion = false;
    }

    /** Makes the purchase of this device exist (api/v9/purchase answers it; the index reports without_ads). */
    public static synchronized void grantPurchase(String identifier) {
        purchases.putIfAbsent(identifier, "");
    }

    /** Gives this device a product (slug: ads, downloading, chromecast), so all-products reports can_pay false for it. */
    public static synchronized void grantProduct(String identifier, String slug) {
        device(identifier).owned.add(slug);
    }

    /** Lets products-restore accept this code (upper case) and give the restoring device these products. */
    public static synchronized void grantRestoreCode(String code, String... slugs) {
        restoreCodes.put(code, List.of(slugs));
    }

    /** Whether the index reports a newer app version. */
    public static synchronized void setNewVersion(boolean value) {
        newVersion = value;
    }

    /** Makes every channel stream link handed out so far stale (answered 403) until channels is asked again. */
    public static synchronized void expireChannelLinks() {
        for (Device d : devices.values())
            d.token = null;
    }

    private static Device device(String identifier) {
        return devices.computeIfAbsent(identifier == null ? "" : identifier, k -> new Device());
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            synchronized (Backend.class) {
                route(ex, path, p);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", error(500));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        Device d = device(p.get("identifier"));
        Matcher m;
        if (path.startsWith("/media/") && path.endsWith(".m3u8")) {
            if (media.contains(path))
                send(ex, 200, "application/vnd.apple.mpegurl", playlist());
            else
                send(ex, 404, "application/json", error(404));
        } else if (path.startsWith("/media/seg") && path.endsWith(".ts")) {
            byte[] b = resource(path);
            send(ex, b == null ? 404 : 200, "video/mp2t", b == null ? new byte[0] : b);
        } else if ((m = Pattern.compile("/live/(\\d+)/(\\d+)\\.m3u8").matcher(path)).matches()) {
            boolean fresh = false;
            for (Device o : devices.values())
                fresh |= o.token != null && o.token.equals(p.get("token"));
            send(ex, fresh ? 200 : 403, "application/vnd.apple.mpegurl", fresh ? playlist() : error(403));
        } else if ((m = Pattern.compile("/img/[\\w-]+\\.(png|gif)").matcher(path)).matches()) {
            send(ex, 200, "image/" + m.group(1), image(path, m.group(1)));
        } else if (path.equals("/api/apk/download")) {
            byte[] b = new byte[48 * 1024];
            byte[] text = ("apk stand-in, type " + p.get("type") + "\n").getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < b.length; i++)
                b[i] = text[i % text.length];
            send(ex, 200, "application/vnd.android.package-archive", b);
        } else if ((m = Pattern.compile("/api/v\\d+(/.*)?").matcher(path)).matches()) {
            api(ex, m.group(1) == null ? "/" : m.group(1), p, d);
        } else {
            send(ex, 404, "application/json", error(404));
        }
    }

    private static void api(HttpExchange ex, String op, Map<String, String> p, Device d) throws IOException {
        JsonObject out = new JsonObject();
        JsonObject settings = data.getAsJsonObject("settings");
        Matcher m = Pattern.compile("/category/(-?\\d+)/(\\d+)").matcher(op);
        String id = p.get("identifier") == null ? "" : p.get("identifier");
        switch (op) {
            case "/":
            case "": {
                JsonObject index = new JsonObject();
                JsonArray recommends = new JsonArray();
                for (JsonElement u : settings.getAsJsonArray("recommends"))
                    recommends.add(recommend(titles.get(u.getAsString())));
                index.add("recommends", recommends);
                index.add("page", page(category(0), listOf(0, d), 1));
                JsonObject message = new JsonObject();
                message.add("index", index);
                message.add("categories", data.getAsJsonArray("categories"));
                out.add("message", message);
                boolean withoutAds = purchases.containsKey(id) || d.owned.contains("ads");
                out.add("tecnical_message", settings.get("tecnical_message"));
                out.addProperty("without_ads", withoutAds);
                out.add("ads_link", settings.get("ads_link"));
                out.add("ads_image", settings.get("ads_image"));
                out.addProperty("new_version", newVersion);
                break;
            }
            case "/film": {
                JsonObject t = titles.get(p.get("query"));
                if (t == null) {
                    send(ex, 404, "application/json", error(404));
                    return;
                }
                out.add("message", fullPage(t, d));
                break;
            }
            case "/favorites":
                if ("1".equals(p.get("delete"))) {
                    d.favorites.remove(p.get("url"));
                } else {
                    JsonObject f = new JsonObject();
                    for (String k : new String[] {"url", "title", "description", "poster"})
                        f.addProperty(k, p.get(k));
                    d.favorites.put(p.get("url"), f);
                }
                out.addProperty("message", "ok");
                break;
            case "/history":
                d.history.remove(p.get("url"));
                d.history.put(p.get("url"), new int[] {Integer.parseInt(p.get("sezon")), Integer.parseInt(p.get("seria")), Integer.parseInt(p.get("time"))});
                out.addProperty("message", "ok");
                break;
            case "/history/clear":
                d.history.clear();
                out.addProperty("message", "ok");
                break;
            case "/search": {
                List<JsonObject> found = new ArrayList<>();
                String q = p.getOrDefault("query", "").toLowerCase();
                for (JsonObject t : titles.values())
                    if (t.get("title").getAsString().toLowerCase().contains(q))
                        found.add(prevFilm(t));
                out.add("message", page(null, found, Integer.parseInt(p.getOrDefault("page", "1"))));
                break;
            }
            case "/premiers": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement u : settings.getAsJsonArray("premiers"))
                    list.add(prevFilm(titles.get(u.getAsString())));
                out.add("message", page(null, list, 1));
                break;
            }
            case "/top": {
                List<JsonObject> sorted = new ArrayList<>(titles.values());
                sorted.sort((a, b) -> b.get("rating").getAsInt() - a.get("rating").getAsInt());
                JsonArray list = new JsonArray();
                for (int i = 0; i < 80; i++) {
                    JsonObject t = sorted.get(i % sorted.size());
                    JsonObject item = recommend(t);
                    item.add("image", t.getAsJsonArray("photos").get(0));
                    item.add("description", t.get("description"));
                    list.add(item);
                }
                JsonObject message = new JsonObject();
                message.add("list", list);
                message.addProperty("roulette", wheel);
                out.add("message", message);
                break;
            }
            case "/channels": {
                d.token = UUID.randomUUID().toString();
                JsonArray channels = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("channels")) {
                    JsonObject ch = c.getAsJsonObject().deepCopy();
                    for (String k : new String[] {"stream", "stream_hq"})
                        if (ch.has(k))
                            ch.addProperty(k, ch.get(k).getAsString() + "?token=" + d.token);
                    channels.add(ch);
                }
                out.add("channels", channels);
                break;
            }
            case "/all-products": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("products")) {
                    JsonObject pr = e.getAsJsonObject().deepCopy();
                    pr.addProperty("can_pay", !d.owned.contains(pr.get("slug").getAsString()));
                    list.add(pr);
                }
                out.add("message", list);
                break;
            }
            case "/products-restore": {
                List<String> slugs = restoreCodes.get(p.get("code"));
                if (slugs == null) {
                    send(ex, 404, "application/json", error(404));
                    return;
                }
                d.owned.addAll(slugs);
                out.addProperty("message", "ok");
                break;
            }
            case "/purchase":
            case "/purchasetv": {
                String token = p.get("token");
                String device = p.getOrDefault("device_id", id);
                if (op.equals("/purchase") && (token == null || token.isEmpty() || token.equals("null"))) {
                    send(ex, 401, "application/json", error(401));
                    return;
                }
                if (!purchases.containsKey(device)) {
                    send(ex, 404, "application/json", error(404));
                    return;
                }
                if (op.equals("/purchasetv"))
                    purchases.put(device, p.getOrDefault("atv_id", ""));
                JsonObject message = new JsonObject();
                message.addProperty("atv_id", purchases.get(device));
                message.addProperty("device_id", device);
                out.add("message", message);
                break;
            }
            default:
                if (!m.matches() || category(Integer.parseInt(m.group(1))) == null) {
                    send(ex, 404, "application/json", error(404));
                    return;
                }
                int cat = Integer.parseInt(m.group(1));
                out.add("message", page(category(cat), listOf(cat, d), Integer.parseInt(m.group(2))));
        }
        send(ex, 200, "application/json; charset=utf-8", absolute(out).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The films of a category: 0 all titles, 9999 this device's history, 9998 its favorites, 9997 none (channels are asked for apart). */
    private static List<JsonObject> listOf(int cat, Device d) {
        List<JsonObject> list = new ArrayList<>();
        if (cat == 9999) {
            List<String> urls = new ArrayList<>(d.history.keySet());
            for (int i = urls.size() - 1; i >= 0; i--)
                if (titles.containsKey(urls.get(i)))
                    list.add(prevFilm(titles.get(urls.get(i))));
        } else if (cat == 9998) {
            list.addAll(d.favorites.values());
        } else if (cat != 9997) {
            for (JsonObject t : titles.values())
                if (cat == 0 || t.getAsJsonArray("categories").contains(new JsonPrimitive(cat)))
                    list.add(prevFilm(t));
        }
        return list;
    }

    private static JsonObject category(int id) {
        if (id == 0) {
            JsonObject home = new JsonObject();
            home.addProperty("id", 0);
            home.addProperty("title", "Главная");
            home.addProperty("new", false);
            return home;
        }
        for (JsonElement c : data.getAsJsonArray("categories"))
            if (c.getAsJsonObject().get("id").getAsInt() == id)
                return c.getAsJsonObject();
        return null;
    }

    /** One page (numbered from 1) of the list; all is the number of pages. */
    private static JsonObject page(JsonObject category, List<JsonObject> list, int number) {
        int size = data.getAsJsonObject("settings").get("page_size").getAsInt();
        JsonObject page = new JsonObject();
        if (category != null)
            page.add("category", category);
        JsonArray films = new JsonArray();
        for (int i = (number - 1) * size; i >= 0 && i < Math.min(list.size(), number * size); i++)
            films.add(list.get(i));
        page.add("films", films);
        page.addProperty("currentPage", number);
        page.addProperty("all", (list.size() + size - 1) / size);
        return page;
    }

    private static JsonObject recommend(JsonObject t) {
        JsonObject r = new JsonObject();
        for (String k : new String[] {"title", "url", "poster"})
            r.add(k, t.get(k));
        return r;
    }

    private static JsonObject prevFilm(JsonObject t) {
        JsonObject r = recommend(t);
        r.add("description", t.get("description"));
        return r;
    }

    /** The details of a title with this device's favorite flag and its history marks (last season/episode, last_time). */
    private static JsonObject fullPage(JsonObject t, Device d) {
        JsonObject page = prevFilm(t);
        page.add("photos", t.get("photos"));
        page.addProperty("favorite", d.favorites.containsKey(t.get("url").getAsString()));
        int[] h = d.history.get(t.get("url").getAsString());
        JsonArray playlist = new JsonArray();
        if (t.has("playlist")) {
            JsonArray seasons = t.getAsJsonArray("playlist");
            for (int s = 0; s < seasons.size(); s++) {
                JsonObject season = seasons.get(s).getAsJsonObject().deepCopy();
                season.addProperty("last", h != null && h[0] == s);
                JsonArray episodes = season.getAsJsonArray("films");
                for (int e = 0; e < episodes.size(); e++)
                    mark(episodes.get(e).getAsJsonObject(), h != null && h[0] == s && h[1] == e, h);
                playlist.add(season);
            }
        } else {
            JsonObject film = new JsonObject();
            film.add("title", t.get("title"));
            film.add("files", t.get("files"));
            mark(film, h != null, h);
            page.add("film", film);
        }
        page.add("playlist", playlist);
        JsonArray recomends = new JsonArray();
        JsonElement cat = t.getAsJsonArray("categories").get(0);
        for (JsonObject o : titles.values())
            if (o != t && recomends.size() < 6 && o.getAsJsonArray("categories").contains(cat))
                recomends.add(recommend(o));
        page.add("recomends", recomends);
        return page;
    }

    private static void mark(JsonObject film, boolean last, int[] h) {
        film.addProperty("last", last);
        film.addProperty("last_time", last ? h[2] : 0);
    }

    /** A copy where every string starting with "/" (media, image and ad paths) gets this server's base URL. */
    private static JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/"))
            return new JsonPrimitive(base + e.getAsString());
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray())
                a.add(absolute(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
                o.add(x.getKey(), absolute(x.getValue()));
            return o;
        }
        return e;
    }

    private static void collectMedia(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsString().startsWith("/media/"))
            media.add(e.getAsString());
        else if (e.isJsonArray())
            e.getAsJsonArray().forEach(Backend::collectMedia);
        else if (e.isJsonObject())
            e.getAsJsonObject().entrySet().forEach(x -> collectMedia(x.getValue()));
    }

    /** A two-segment HLS playlist over the stored MPEG-TS segments. */
    private static byte[] playlist() {
        return ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:2.000000,\n" + base + "/media/seg0.ts\n"
                + "#EXTINF:2.000000,\n" + base + "/media/seg1.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
    }

    /** A 32x48 placeholder in one colour taken from the path, so each picture differs. */
    private static byte[] image(String path, String format) throws IOException {
        BufferedImage img = new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.fillRect(0, 0, 32, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** The roulette wheel: 80 sectors of 4.5 degrees in turning colours. */
    private static byte[] wheelImage() throws IOException {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < 80; i++) {
            g.setColor(Color.getHSBColor((i % 8) / 8f, 0.7f, 0.9f));
            g.fillArc(0, 0, 300, 300, Math.round(i * 4.5f), 5);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] resource(String path) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static byte[] error(int code) {
        return ("{\"status\":\"error\",\"info\":" + code + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Query-string params, plus the parts of a multipart/form-data body (or a url-encoded body). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeQuery(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            // ISO-8859-1 maps bytes to chars one to one, so offsets found here are byte offsets.
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find())
                    continue;
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n"))
                    value = value.substring(0, value.length() - 2);
                p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            decodeQuery(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decodeQuery(String query, Map<String, String> p) {
        if (query == null)
            return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
