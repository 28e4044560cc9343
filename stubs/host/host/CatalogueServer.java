/*
 * Local stand-in for the public music catalogue API (api.deezer.com), the encyclopedia API
 * (en.wikipedia.org) and the song recognition service (recognition.example.com), used by the
 * tests and the start command. One HTTPS server answers for all three host names (a hosts file
 * maps them to a loopback address); every answer is computed from the data file
 * (system property stub.catalogue, default stubs/catalogue.json) and the request.
 * Answers are built as Maps/Lists and written with org.json (Android's org.json has checked exceptions on put).
 * A test can hold back the answer to one path with the system property stub.delay/{path}, in milliseconds,
 * or have the server fail it with stub.status/{path}, an HTTP error status.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CatalogueServer {
    private static final String FLAG = "stub.server.started";
    private static final String API = "https://api.deezer.com";
    private static final String WIKI = "https://en.wikipedia.org/wiki/";
    private static final String JSON = "application/json; charset=utf-8";
    /**
     * Only the artist, track and album filters are picked out. Deezer's search also accepts label,
     * dur_min, dur_max, bpm_min and bpm_max; this stub leaves those in the free text, which is
     * matched against titles and names.
     */
    private static final Pattern FIELD = Pattern.compile("(artist|track|album):\\s*(?:\"([^\"]*)\"?|(\\S+))");

    private final JSONObject data;
    private final Map<Long, JSONObject> artists = new LinkedHashMap<>(), albums = new LinkedHashMap<>(),
            tracks = new LinkedHashMap<>(), playlists = new LinkedHashMap<>();

    private CatalogueServer(JSONObject data) {
        this.data = data;
        index(data.optJSONArray("artists"), artists);
        index(data.optJSONArray("albums"), albums);
        index(data.optJSONArray("tracks"), tracks);
        index(data.optJSONArray("playlists"), playlists);
    }

    private static void index(JSONArray list, Map<Long, JSONObject> into) {
        for (int i = 0; i < list.length(); i++) into.put(list.optJSONObject(i).optLong("id"), list.optJSONObject(i));
    }

    /** Starts the server once per JVM (a System property marks it, as tests load this class in several class loaders). */
    public static synchronized void ensureStarted() {
        synchronized (FLAG.intern()) {
            if (System.getProperty(FLAG) != null) return;
            try {
                start();
            } catch (BindException e) {
                System.err.println("stub server: port busy, assuming another stub server answers: " + e.getMessage());
            } catch (Exception e) {
                throw new IllegalStateException("stub server could not start", e);
            }
            System.setProperty(FLAG, "true");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        Thread.currentThread().join();
    }

    private static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path file = Path.of(System.getProperty("stub.catalogue", "stubs/catalogue.json"));
        CatalogueServer stub = new CatalogueServer(new JSONObject(Files.readString(file, StandardCharsets.UTF_8)));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Objects.requireNonNull(System.getProperty("stub.keystore"), "system property stub.keystore is not set"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress address = InetAddress.getByName("api.deezer.com");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("stub.port", 443)), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", stub::handle);
        Thread starter = new Thread(server::start); // the server's dispatcher thread inherits the daemon flag
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    // ---- dispatch and helpers

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Thread.sleep(Long.getLong("stub.delay" + path, 0));
            if (Integer.getInteger("stub.status" + path) != null) {
                send(ex, Integer.getInteger("stub.status" + path), "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String site = switch (host) {
                case "en.wikipedia.org" -> "wiki";
                case "recognition.example.com" -> "rec";
                case "api.deezer.com" -> "api";
                default -> path.startsWith("/w/") || path.startsWith("/wiki/") ? "wiki" : path.startsWith("/recognize") ? "rec" : "api";
            };
            if (site.equals("wiki")) encyclopedia(ex, path, q);
            else if (site.equals("rec")) recognize(ex, q);
            else catalogue(ex, path, q);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            q.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, JSON, JSONObject.wrap(body).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object as an ordered map: obj("id", 1, "name", "x"). */
    private static Map<String, Object> obj(Object... pairs) {
        return with(new LinkedHashMap<>(), pairs);
    }

    private static Map<String, Object> with(Map<String, Object> o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        return o;
    }

    private static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").trim().toLowerCase(Locale.ROOT);
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<JSONObject> byRank(Collection<JSONObject> items) {
        List<JSONObject> list = new ArrayList<>(items);
        list.sort(Comparator.comparingInt(o -> o.optInt("rank")));
        return list;
    }

    private static List<JSONObject> where(Collection<JSONObject> items, Predicate<JSONObject> test) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : items) if (test.test(o)) list.add(o);
        return list;
    }

    /** {"data":[...],"total":n}, honouring the API's index and limit parameters. */
    private static Map<String, Object> page(List<JSONObject> items, Function<JSONObject, Map<String, Object>> view, Map<String, String> q, int limit) {
        // Deezer adds next and prev links to paged lists, but this stub gives only data and total.
        // An unparsable index counts as 0 and an unparsable limit as the default, while a negative
        // limit gives no items.
        int from = Math.max(0, number(q.get("index"), 0)), to = Math.min(items.size(), from + Math.max(0, number(q.get("limit"), limit)));
        List<Object> list = new ArrayList<>();
        for (int i = from; i < to; i++) list.add(view.apply(items.get(i)));
        return obj("data", list, "total", items.size());
    }

    private static Map<String, Object> error() {
        return obj("error", obj("type", "DataException", "message", "no data", "code", 800));
    }

    // ---- catalogue views

    private JSONObject artistOf(JSONObject track) {
        return artists.get(albums.get(track.optLong("album")).optLong("artist"));
    }

    /**
     * Pictures come from the API host as PNG files, unlike Deezer, whose pictures are JPEG files
     * on a separate image host.
     */
    private static String image(String kind, long id, String size) {
        return API + "/image/" + kind + "/" + id + "/" + size + ".png";
    }

    private static Map<String, Object> pictures(Map<String, Object> o, String key, String kind, long id) {
        return with(o, key, image(kind, id, "small"), key + "_small", image(kind, id, "small"), key + "_medium", image(kind, id, "medium"),
                key + "_big", image(kind, id, "big"), key + "_xl", image(kind, id, "xl"));
    }

    private Map<String, Object> artistItem(JSONObject a) {
        long id = a.optLong("id");
        Map<String, Object> o = obj("id", id, "name", a.optString("name"));
        return with(pictures(o, "picture", "artist", id), "tracklist", API + "/artist/" + id + "/top?limit=50", "type", "artist");
    }

    private Map<String, Object> albumItem(JSONObject al) {
        long id = al.optLong("id");
        Map<String, Object> o = pictures(obj("id", id, "title", al.optString("title")), "cover", "album", id);
        return with(o, "release_date", al.optString("release_date"), "artist", artistItem(artists.get(al.optLong("artist"))),
                "tracklist", API + "/album/" + id + "/tracks", "type", "album");
    }

    private Map<String, Object> trackItem(JSONObject t) {
        long id = t.optLong("id"), albumId = t.optLong("album");
        Map<String, Object> album = pictures(obj("id", albumId, "title", albums.get(albumId).optString("title")), "cover", "album", albumId);
        // explicit_lyrics is always false here, whatever the track, whereas Deezer sets it per
        // track.
        return obj("id", id, "title", t.optString("title"), "title_short", t.optString("title"),
                "duration", t.optInt("duration"), "rank", t.optInt("rank"), "explicit_lyrics", false, "preview", API + "/preview/" + id + ".wav",
                "artist", artistItem(artistOf(t)), "album", with(album, "type", "album"), "type", "track");
    }

    private Map<String, Object> playlistItem(JSONObject p) {
        long id = p.optLong("id");
        // public is always true here.
        Map<String, Object> o = obj("id", id, "title", p.optString("title"), "public", true, "nb_tracks", p.optJSONArray("tracks").length());
        return with(pictures(o, "picture", "playlist", id), "tracklist", API + "/playlist/" + id + "/tracks", "type", "playlist");
    }

    private List<JSONObject> albumTracks(long albumId) {
        return where(tracks.values(), t -> t.optLong("album") == albumId);
    }

    private List<JSONObject> playlistTracks(JSONObject p) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < p.optJSONArray("tracks").length(); i++) list.add(tracks.get(p.optJSONArray("tracks").optLong(i)));
        return list;
    }

    private static int duration(List<JSONObject> list) {
        return list.stream().mapToInt(t -> t.optInt("duration")).sum();
    }

    // ---- catalogue endpoints

    private void catalogue(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String[] p = path.replaceAll("^/+|/+$", "").split("/+");
        if (p[0].equals("image") && p.length == 4) picture(ex, p[1], id(p[2]), p[3]);
        else if (p[0].equals("preview") && p.length == 2) preview(ex, id(p[1].replaceAll("\\.\\w+$", "")));
        else json(ex, catalogueJson(p, q));
    }

    private Map<String, Object> catalogueJson(String[] p, Map<String, String> q) {
        String sub = p.length > 2 ? p[2] : "";
        if (p.length > 3) return error();
        switch (p[0]) {
            case "infos":
                // open is always true and offers is always empty, whatever the data file holds.
                return obj("country_iso", data.optString("country_iso"), "country", data.optString("country"), "open", true, "offers", List.of());
            case "chart": {
                Map<String, Map<String, Object>> chart = new LinkedHashMap<>();
                chart.put("tracks", page(byRank(tracks.values()), this::trackItem, q, 10));
                chart.put("albums", page(byRank(albums.values()), this::albumItem, q, 10));
                chart.put("artists", page(byRank(artists.values()), this::artistItem, q, 10));
                chart.put("playlists", page(byRank(playlists.values()), this::playlistItem, q, 10));
                return sub.isEmpty() ? new LinkedHashMap<>(chart) : chart.getOrDefault(sub, error());
            }
            case "search":
                return p.length > 2 ? error() : search(p.length > 1 ? p[1] : "track", q.getOrDefault("q", ""), q);
            case "artist": {
                JSONObject a = p.length > 1 ? artists.get(id(p[1])) : null;
                if (a == null) return error();
                List<JSONObject> own = where(albums.values(), al -> al.optLong("artist") == a.optLong("id"));
                own.sort(Comparator.comparing((JSONObject al) -> al.optString("release_date")).reversed());
                return switch (sub) {
                    case "" -> with(artistItem(a), "nb_album", own.size(), "nb_fan", a.optInt("fans"), "radio", true);
                    case "top" -> page(byRank(where(tracks.values(), t -> artistOf(t) == a)), this::trackItem, q, 25);
                    case "albums" -> page(own, this::albumItem, q, 25);
                    default -> error();
                };
            }
            case "album": {
                JSONObject al = p.length > 1 ? albums.get(id(p[1])) : null;
                if (al == null) return error();
                List<JSONObject> list = albumTracks(al.optLong("id"));
                return switch (sub) {
                    case "" -> with(albumItem(al), "nb_tracks", list.size(), "duration", duration(list),
                            "tracks", page(list, this::trackItem, Map.of(), list.size()));
                    case "tracks" -> page(list, this::trackItem, q, 25);
                    default -> error();
                };
            }
            case "track": {
                JSONObject t = p.length > 1 ? tracks.get(id(p[1])) : null;
                if (t == null || !sub.isEmpty()) return error();
                JSONObject al = albums.get(t.optLong("album"));
                return with(trackItem(t), "release_date", al.optString("release_date"),
                        "track_position", albumTracks(al.optLong("id")).indexOf(t) + 1, "disk_number", 1);
            }
            case "playlist": {
                JSONObject pl = p.length > 1 ? playlists.get(id(p[1])) : null;
                if (pl == null) return error();
                List<JSONObject> list = playlistTracks(pl);
                return switch (sub) {
                    case "" -> with(playlistItem(pl), "duration", duration(list), "tracks", page(list, this::trackItem, Map.of(), list.size()));
                    case "tracks" -> page(list, this::trackItem, q, 25);
                    default -> error();
                };
            }
            default:
                return error();
        }
    }

    /** Free text matches title or artist name; artist:"x", track:"x", album:"x" (quotes optional) restrict one field. */
    private Map<String, Object> search(String kind, String text, Map<String, String> q) {
        Map<String, String> only = new HashMap<>();
        StringBuilder rest = new StringBuilder();
        Matcher m = FIELD.matcher(text);
        while (m.find()) {
            only.put(m.group(1), norm(m.group(2) != null ? m.group(2) : m.group(3)));
            m.appendReplacement(rest, " ");
        }
        m.appendTail(rest);
        String free = norm(rest.toString().replace("\"", "")), any = free.isEmpty() ? null : free;
        String artist = only.get("artist"), track = only.get("track"), album = only.get("album");
        if (any == null && only.isEmpty()) return page(List.of(), this::trackItem, q, 25);
        switch (kind) {
            case "track":
                return page(byRank(where(tracks.values(), t -> {
                    String by = artistOf(t).optString("name"), title = t.optString("title");
                    return has(by, artist) && has(title, track) && has(albums.get(t.optLong("album")).optString("title"), album)
                            && (has(title, any) || has(by, any));
                })), this::trackItem, q, 25);
            case "artist":
                return page(byRank(where(artists.values(), a -> has(a.optString("name"), artist) && has(a.optString("name"), any))),
                        this::artistItem, q, 25);
            case "album":
                return page(byRank(where(albums.values(), al -> {
                    String by = artists.get(al.optLong("artist")).optString("name"), title = al.optString("title");
                    return has(by, artist) && has(title, album) && (has(title, any) || has(by, any));
                })), this::albumItem, q, 25);
            case "playlist":
                return page(byRank(where(playlists.values(), pl -> has(pl.optString("title"), any))), this::playlistItem, q, 25);
            default:
                return error();
        }
    }

    /** True when there is nothing to look for, or the value contains it (ignoring case and accents). */
    private static boolean has(String value, String needle) {
        return needle == null || norm(value).contains(needle);
    }

    /** A square PNG in the entity's colour: small 64, medium 128, big and xl 256 pixels. */
    private void picture(HttpExchange ex, String kind, long id, String file) throws IOException {
        Map<Long, JSONObject> of = kind.equals("artist") ? artists : kind.equals("album") ? albums : kind.equals("playlist") ? playlists : Map.of();
        // Deezer's pictures are 56, 250, 500 and 1000 pixels. This stub uses 64, 128 and 256, with
        // big and xl the same size.
        int size = switch (file) {
            case "small.png" -> 64;
            case "medium.png" -> 128;
            case "big.png", "xl.png" -> 256;
            default -> 0;
        };
        if (!of.containsKey(id) || size == 0) {
            send(ex, 404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(of.get(id).optString("colour")));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** One second of a sine at the track's frequency, 16-bit mono 8000 Hz WAV. */
    private void preview(HttpExchange ex, long id) throws IOException {
        JSONObject t = tracks.get(id);
        if (t == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such preview".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A Deezer preview is a 30-second MP3 clip. This one is a one-second WAV tone: 8000
        // two-byte samples after a 44-byte header.
        int rate = 8000, n = rate;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) Math.round(12000 * Math.sin(2 * Math.PI * t.optInt("freq") * i / rate)));
        send(ex, 200, "audio/wav", b.array());
    }

    // ---- encyclopedia

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String wikiUrl(String title) {
        return WIKI + URLEncoder.encode(title.replace(' ', '_'), StandardCharsets.UTF_8).replace("%3A", ":");
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private void encyclopedia(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/w/api.php")) {
            // Only the opensearch action is answered. Every other action of the Wikipedia API gets
            // this error here.
            if (!"opensearch".equals(q.get("action"))) {
                json(ex, obj("error", obj("code", "badvalue", "info", "Unrecognized value for parameter \"action\".")));
                return;
            }
            String search = q.getOrDefault("search", ""), needle = norm(search);
            int limit = number(q.get("limit"), 10);
            List<Object> titles = new ArrayList<>(), descriptions = new ArrayList<>(), urls = new ArrayList<>();
            for (JSONObject a : byRank(artists.values())) {
                // Suggestions come only from artist names in the data file, matched by substring
                // ignoring case and accents, in rank order.
                if (titles.size() >= limit || needle.isEmpty() || !norm(a.optString("name")).contains(needle)) continue;
                titles.add(a.optString("name"));
                descriptions.add(a.optString("summary"));
                urls.add(wikiUrl(a.optString("name")));
            }
            json(ex, List.of(search, titles, descriptions, urls));
            return;
        }
        String title = path.startsWith("/wiki/") ? path.substring(6).replace('_', ' ') : "";
        StringBuilder b = new StringBuilder();
        if (norm(title).equals("portal:music")) {
            b.append("<h1>Music portal</h1>\n<p>Welcome to the music portal: read about ").append(artists.size())
                    .append(" artists and their ").append(albums.size()).append(" albums.</p>\n<ul>\n");
            for (JSONObject a : byRank(artists.values()))
                b.append("<li><a href=\"").append(wikiUrl(a.optString("name"))).append("\">").append(esc(a.optString("name"))).append("</a></li>\n");
            send(ex, 200, "text/html; charset=utf-8", html("Portal:Music", b.append("</ul>\n").toString()));
            return;
        }
        for (JSONObject a : artists.values()) {
            // Only artist pages and the music portal exist here. Any spelling that differs from an
            // artist's name only in case or accents finds the page, whereas Wikipedia titles are
            // case sensitive after the first character.
            if (title.isBlank() || !norm(a.optString("name")).equals(norm(title))) continue;
            b.append("<h1>").append(esc(a.optString("name"))).append("</h1>\n<p>").append(esc(a.optString("summary")))
                    .append("</p>\n<h2>Discography</h2>\n<ul>\n");
            for (JSONObject al : albums.values())
                if (al.optLong("artist") == a.optLong("id"))
                    b.append("<li>").append(esc(al.optString("title"))).append(" (").append(al.optString("release_date"), 0, 4).append(")</li>\n");
            b.append("</ul>\n<p><a href=\"").append(WIKI).append("Portal:Music\">Music portal</a></p>\n");
            send(ex, 200, "text/html; charset=utf-8", html(a.optString("name"), b.toString()));
            return;
        }
        send(ex, 404, "text/html; charset=utf-8", html("Not found", "<h1>Not found</h1>\n<p>There is no article with this exact name.</p>\n"));
    }

    // ---- recognition

    private void recognize(HttpExchange ex, Map<String, String> q) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        int rate = number(q.get("rate"), 44100);
        String problem = !ex.getRequestMethod().equals("POST") ? "use POST with raw audio"
                : body.length < 2 || body.length % 2 != 0 ? "body must be 16-bit signed little-endian mono PCM"
                : rate < 1000 || rate > 192000 ? "bad sample rate" : null;
        if (problem != null) {
            json(ex, obj("status", "error", "error", obj("error_code", 400, "error_message", problem)));
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        short[] pcm = new short[body.length / 2];
        double energy = 0;
        for (int i = 0; i < pcm.length; i++) energy += (double) (pcm[i] = in.getShort()) * pcm[i];
        JSONObject t = Math.sqrt(energy / pcm.length) < 100 ? null : match(pcm, rate);
        json(ex, obj("status", "success", "result", t == null ? JSONObject.NULL : result(t)));
    }

    private static double goertzel(double[] x, double f, int rate) {
        double c = 2 * Math.cos(2 * Math.PI * f / rate), s1 = 0, s2 = 0;
        for (double v : x) {
            double s = v + c * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        return s1 * s1 + s2 * s2 - c * s1 * s2;
    }

    /** Dominant frequency of the loudest window (Hann window, Goertzel scan 50-4000 Hz), then the track within 3% of it. */
    private JSONObject match(short[] pcm, int rate) {
        int n = Math.min(pcm.length, Math.min(16384, rate / 2)), best = 0;
        double loudest = -1;
        for (int start = 0; start + n <= pcm.length; start += n) {
            double e = 0;
            for (int i = start; i < start + n; i++) e += (double) pcm[i] * pcm[i];
            if (e > loudest) {
                loudest = e;
                best = start;
            }
        }
        double[] x = new double[n];
        double energy = 0;
        for (int i = 0; i < n; i++) {
            x[i] = pcm[best + i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / Math.max(1, n - 1)));
            energy += x[i] * x[i];
        }
        double step = Math.max(1.0, (double) rate / n), peak = 0, power = -1;
        for (double f = 50; f < Math.min(4000, rate / 2.0); f += step) {
            double p = goertzel(x, f, rate);
            if (p > power) {
                power = p;
                peak = f;
            }
        }
        for (double f = peak - step, centre = peak; f <= centre + step; f += step / 20) {
            double p = goertzel(x, f, rate);
            if (p > power) {
                power = p;
                peak = f;
            }
        }
        if (energy == 0 || power / (n * energy) < 0.05) return null; // no clear tone (a clean sine gives about 1/3)
        JSONObject found = null;
        double nearest = 0.03;
        for (JSONObject t : tracks.values()) {
            double off = Math.abs(t.optInt("freq") - peak) / t.optInt("freq");
            if (off <= nearest) {
                nearest = off;
                found = t;
            }
        }
        return found;
    }

    private Map<String, Object> result(JSONObject t) {
        JSONObject al = albums.get(t.optLong("album")), a = artistOf(t);
        long albumId = al.optLong("id");
        return obj("title", t.optString("title"), "artist", a.optString("name"), "album", al.optString("title"),
                "release_date", al.optString("release_date"), "cover", image("album", albumId, "big"), "video_id", t.optString("video_id"),
                "deezer", obj("track_id", t.optLong("id"), "track", t.optString("title"), "artist_id", a.optLong("id"),
                        "artist", a.optString("name"), "cover", image("album", albumId, "medium")),
                "spotify", obj("track_id", t.optString("spotify_id"), "track", t.optString("title"), "artist_id", "sp" + a.optLong("id"),
                        "artist", a.optString("name")));
    }
}
