// Stand-in for the servers the app talks to: its backend, the shops' backends, search suggestions and images.
package com.torroto.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * An HTTP server on a free loopback port whose answers are all computed from the data file (standin.json) and
 * the request. Requests go to the route with the longest matching path prefix (see {@link #route}).
 * <ul>
 * <li>/api/ - the app backend (Dao.BASE_URL)</li>
 * <li>/shop/&lt;SHOP&gt;/ - each shop's backend (ShopDao base URL)</li>
 * <li>/suggest/&lt;type&gt;/&lt;term&gt; - search suggestions (JSONP)</li>
 * <li>/img/&lt;name&gt; - a plain PNG per name</li>
 * </ul>
 * Each shop's stand-in site has a port of its own (see {@link #site(String, Route)}), so its paths stay those of the
 * real site.
 */
public class StandInBackend {

    /**
     * One route. The answer decides the response: a JsonElement is sent as JSON, a byte[] as PNG, any other
     * object as text (HTML when it starts with '&lt;'), null as 404.
     */
    public interface Route {
        Object answer(HttpExchange exchange, String rest, Map<String, String> query) throws Exception;
    }

    final JsonObject data;
    final String base;
    private final HttpServer server;
    private final Function<String, Object> mtos;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private Pattern hostPattern;
    private final Map<String, String> hostTargets = new HashMap<>();
    private final Map<String, HttpServer> sites = new HashMap<>();

    /**
     * @param mtos gives the built-in MTO object of a shop name (served as that shop's mto.php), or null
     */
    public StandInBackend(JsonObject data, Function<String, Object> mtos) throws IOException {
        this.data = data;
        this.mtos = mtos;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", ex -> dispatch(ex, routes));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        for (JsonElement s : data.getAsJsonArray("shops")) {
            HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            site.setExecutor(server.getExecutor());
            sites.put(str(s.getAsJsonObject(), "name"), site);
        }

        route("/api/checkAppVersion.php", (ex, rest, q) -> checkAppVersion(Integer.parseInt(q.get("version"))));
        route("/api/serverStates.php", (ex, rest, q) -> serverStates());
        route("/api/prod_info.php", (ex, rest, q) -> productInfo(q));
        route("/api/media.php", (ex, rest, q) -> media(q.get("ean"), q.get("prodId")));
        route("/api/inspiration.php", (ex, rest, q) -> inspirations(q.getOrDefault("shop", ""), q.getOrDefault("cat", "")));
        route("/api/daily_deals.php", (ex, rest, q) -> dailyDeals());
        route("/api/has_amzn_review.php", (ex, rest, q) -> hasAmazonReviews(q.get("ean"), q.get("region")));
        route("/api/amzn_review.php", (ex, rest, q) -> amazonReviews(q.get("ean"), q.get("region")));
        route("/shop/", (ex, rest, q) -> rest.indexOf('/') < 0 ? null : shopBackend(rest.substring(0, rest.indexOf('/')), rest.substring(rest.indexOf('/') + 1)));
        route("/suggest/", (ex, rest, q) -> suggestions(ex.getRequestURI().getRawPath()));
        route("/img/", (ex, rest, q) -> png(rest));
    }

    public String getBase() {
        return base;
    }

    public void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    /**
     * Serves a shop's stand-in site: every path on the site's own port goes to the route (rest = the path without its leading '/').
     */
    public void site(String shopName, Route route) {
        sites.get(shopName).createContext("/", ex -> dispatch(ex, Map.of("/", route)));
    }

    /**
     * Starts the server threads from a daemon thread, so they are daemons too and never keep the JVM alive.
     */
    public void start() throws InterruptedException {
        Thread starter = new Thread(() -> {
            server.start();
            sites.values().forEach(HttpServer::start);
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /**
     * Changes a shop's state in the loaded data (OK, SERVER_DOWN, SERVER_SLOW, CLOSED, ...).
     */
    public void setShopState(String shopName, String state, String message) {
        synchronized (data) {
            JsonObject shop = shop(shopName);
            shop.addProperty("state", state);
            shop.addProperty("message", message);
        }
    }

    /**
     * Changes the current and the oldest supported app version that checkAppVersion.php compares against.
     */
    public void setAppVersion(int current, int oldestSupported) {
        synchronized (data) {
            data.getAsJsonObject("appVersion").addProperty("current", current);
            data.getAsJsonObject("appVersion").addProperty("oldestSupported", oldestSupported);
        }
    }

    private void dispatch(HttpExchange ex, Map<String, Route> routes) throws IOException {
        String path = ex.getRequestURI().getPath();
        String prefix = null;
        for (String p : routes.keySet()) {
            if (path.startsWith(p) && (prefix == null || p.length() > prefix.length())) {
                prefix = p;
            }
        }
        int status = 200;
        String type = "text/plain; charset=UTF-8";
        byte[] body;
        try {
            Object answer = prefix == null ? null : routes.get(prefix).answer(ex, path.substring(prefix.length()), query(ex.getRequestURI().getRawQuery()));
            if (answer == null) {
                status = 404;
                body = ("No stand-in answer for " + path).getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                type = "image/png";
                body = (byte[]) answer;
            } else if (answer instanceof JsonElement) {
                type = "application/json; charset=UTF-8";
                body = gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                String text = answer.toString();
                if (text.startsWith("<")) {
                    type = "text/html; charset=UTF-8";
                }
                body = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    // ---- data helpers

    JsonObject shop(String name) {
        for (JsonElement s : data.getAsJsonArray("shops")) {
            if (s.getAsJsonObject().get("name").getAsString().equals(name)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The base of a shop's stand-in site, "http://127.0.0.1:PORT" (no trailing slash, like the real hosts).
     */
    public String site(JsonObject shop) {
        return "http://127.0.0.1:" + sites.get(str(shop, "name")).getAddress().getPort();
    }

    String image(String name) {
        return base + "img/" + name + ".png";
    }

    List<JsonObject> products() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement p : data.getAsJsonArray("products")) {
            result.add(p.getAsJsonObject());
        }
        return result;
    }

    /**
     * The product of that shop (any shop when null) with that id, or null.
     */
    JsonObject product(String shopName, String id) {
        for (JsonObject p : products()) {
            if ((shopName == null || str(p, "shop").equals(shopName)) && str(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * What the app opens for a product: the bol product id, or the product page on the shop's stand-in site.
     */
    String productUrl(JsonObject product) {
        JsonObject shop = shop(str(product, "shop"));
        return str(shop, "productUrl").replace("{site}", site(shop)).replace("{id}", str(product, "id"));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- app backend

    /**
     * 1 = current, 2 = an update is offered, 3 = the version is no longer supported.
     */
    String checkAppVersion(int version) {
        JsonObject v = data.getAsJsonObject("appVersion");
        synchronized (data) {
            int status = version >= v.get("current").getAsInt() ? 1 : version >= v.get("oldestSupported").getAsInt() ? 2 : 3;
            return String.valueOf(status);
        }
    }

    JsonObject shopState(JsonObject shop) {
        JsonObject state = new JsonObject();
        synchronized (data) {
            state.addProperty("app", str(shop, "name"));
            state.addProperty("state", str(shop, "state"));
            state.addProperty("message", str(shop, "message"));
        }
        return state;
    }

    JsonObject serverStates() {
        JsonArray states = new JsonArray();
        for (JsonElement s : data.getAsJsonArray("shops")) {
            states.add(shopState(s.getAsJsonObject()));
        }
        JsonObject result = new JsonObject();
        result.add("states", states);
        return result;
    }

    /**
     * By ean=, or by a shop's article-number parameter (e.g. conradid=): every product with that EAN.
     */
    JsonObject productInfo(Map<String, String> q) {
        String ean = q.get("ean");
        JsonObject found = null;
        if (ean == null) {
            for (JsonElement s : data.getAsJsonArray("shops")) {
                String param = str(s.getAsJsonObject(), "infoParam");
                if (param != null && q.containsKey(param)) {
                    found = product(str(s.getAsJsonObject(), "name"), q.get(param));
                    ean = found == null ? null : str(found, "ean");
                }
            }
        }
        JsonArray infos = new JsonArray();
        for (JsonObject p : products()) {
            if (p == found || (ean != null && !ean.isEmpty() && ean.equals(str(p, "ean")))) {
                JsonObject info = new JsonObject();
                info.addProperty("owner", str(p, "shop"));
                info.addProperty("url", productUrl(p));
                info.addProperty("ean", str(p, "ean"));
                infos.add(info);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("ean", ean);
        result.add("products", infos);
        return result;
    }

    /**
     * The media of an EAN; without an EAN ("" or "null"), of the EAN of product prodId.
     */
    JsonObject media(String ean, String prodId) {
        if (ean == null || ean.isEmpty() || "null".equals(ean)) {
            JsonObject p = product(null, prodId);
            ean = p == null ? null : str(p, "ean");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("media")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "ean").equals(ean)) {
                JsonObject item = new JsonObject();
                item.addProperty("type", str(m, "type"));
                item.addProperty("name", str(m, "name"));
                item.addProperty("text", str(m, "text"));
                item.addProperty("thumb", image(str(m, "image")));
                item.addProperty("url", image(str(m, "image")));
                list.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("media", list);
        return result;
    }

    /**
     * The inspirations of a shop and category (empty = all), and a cover per category that has some.
     */
    JsonObject inspirations(String shopName, String cat) {
        JsonArray inspirations = new JsonArray();
        Set<String> cats = new LinkedHashSet<>();
        for (JsonElement e : data.getAsJsonArray("inspirations")) {
            JsonObject in = e.getAsJsonObject();
            if ((!shopName.isEmpty() && !shopName.equals(str(in, "shop"))) || (!cat.isEmpty() && !cat.equals(str(in, "cat")))) {
                continue;
            }
            cats.add(str(in, "cat"));
            JsonObject out = new JsonObject();
            out.addProperty("shop", str(in, "shop"));
            out.addProperty("cat", str(in, "cat"));
            out.addProperty("title", str(in, "title"));
            out.addProperty("imageUrl", image(str(in, "image")));
            out.addProperty("description", str(in, "description"));
            out.addProperty("bgColor", str(in, "bgColor"));
            if (in.has("bgImage")) {
                out.addProperty("bgImage", image(str(in, "bgImage")));
            }
            out.addProperty("active", "true");
            out.addProperty("isHorizontal", str(in, "horizontal"));
            out.addProperty("prio", str(in, "prio"));
            JsonArray items = new JsonArray();
            for (JsonElement id : in.getAsJsonArray("products")) {
                JsonObject p = product(str(in, "shop"), id.getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("imageUrl", image(str(p, "image")));
                item.addProperty("title", str(p, "title"));
                item.addProperty("price", str(p, "price"));
                item.addProperty("url", productUrl(p));
                items.add(item);
            }
            out.add("items", items);
            inspirations.add(out);
        }
        JsonArray covers = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (cats.contains(str(c, "name"))) {
                JsonObject cover = new JsonObject();
                cover.addProperty("cat", str(c, "name"));
                cover.addProperty("imageUrl", image(str(c, "image")) + "?bg=" + URLEncoder.encode(str(c, "bgColor"), StandardCharsets.UTF_8));
                cover.addProperty("title", str(c, "title"));
                covers.add(cover);
            }
        }
        JsonObject result = new JsonObject();
        result.add("inspirationCovers", covers);
        result.add("inspirations", inspirations);
        return result;
    }

    /**
     * The products sold below their list price.
     */
    JsonObject dailyDeals() {
        JsonArray deals = new JsonArray();
        for (JsonObject p : products()) {
            if (Double.parseDouble(str(p, "price")) < Double.parseDouble(str(p, "listPrice"))) {
                JsonObject deal = p.deepCopy();
                deal.addProperty("imageUrl", image(str(p, "image")));
                deal.addProperty("url", productUrl(p));
                deals.add(deal);
            }
        }
        JsonObject result = new JsonObject();
        result.add("products", deals);
        return result;
    }

    String hasAmazonReviews(String ean, String region) {
        JsonArray regions = ean == null ? null : data.getAsJsonObject("amazonReviews").getAsJsonArray(ean);
        for (JsonElement r : regions == null ? new JsonArray() : regions) {
            if (r.getAsString().equals(region)) {
                return "true";
            }
        }
        return "false";
    }

    /**
     * The review page of an EAN in a region: the title of a product with that EAN and the region; null (404) for an EAN
     * that no product has.
     */
    String amazonReviews(String ean, String region) {
        for (JsonObject p : products()) {
            if (ean != null && ean.equals(str(p, "ean"))) {
                return "<html><body><h1>" + CoolblueSite.esc(str(p, "title")) + "</h1><p>Beoordelingen op Amazon." + CoolblueSite.esc(String.valueOf(region))
                        + "</p></body></html>";
            }
        }
        return null;
    }

    // ---- shop backends

    Object shopBackend(String shopName, String endpoint) {
        JsonObject shop = shop(shopName);
        if (shop == null) {
            return null;
        }
        switch (endpoint) {
            case "serverState.php":
                return shopState(shop);
            case "campaigns.php":
                // a shop that is not open runs no campaigns: an empty body
                return "OK".equals(str(shopState(shop), "state")) ? campaigns(shop) : "";
            case "log.php":
                return "";
            case "mto.php":
                Object mto = mtos == null ? null : mtos.apply(shopName);
                // sent as a quoted, Java-escaped string: the DAOs unescape the body, which would spoil the
                // backslashes of plain JSON (e.g. in capture regexes)
                return mto == null ? "" : "\"" + rewriteHosts(gson.toJson(mto)).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            default:
                return null;
        }
    }

    /**
     * A campaign's itemId is the page it opens: a product (the bol id, or the product page), a page of the
     * shop's site, or a given itemId (bol refinement ids).
     */
    JsonObject campaigns(JsonObject shop) {
        JsonArray notifications = new JsonArray();
        JsonArray campaigns = data.getAsJsonObject("campaigns").getAsJsonArray(str(shop, "name"));
        for (JsonElement e : campaigns == null ? new JsonArray() : campaigns) {
            JsonObject c = e.getAsJsonObject();
            JsonObject n = new JsonObject();
            n.addProperty("type", str(c, "type"));
            n.addProperty("title", str(c, "title"));
            n.addProperty("image", image(str(c, "image")));
            n.addProperty("bgcolor", str(c, "bgcolor"));
            if (c.has("product")) {
                n.addProperty("itemId", productUrl(product(str(shop, "name"), str(c, "product"))));
            } else if (c.has("page")) {
                n.addProperty("itemId", site(shop) + str(c, "page"));
            } else if (c.has("itemId")) {
                n.addProperty("itemId", str(c, "itemId"));
            }
            if (c.has("itemsMap")) {
                n.add("itemsMap", c.get("itemsMap"));
            }
            notifications.add(n);
        }
        JsonObject result = new JsonObject();
        result.add("notifications", notifications);
        return result;
    }

    /**
     * Points every shop-website URL (http(s)://host of a shop's hosts) at that shop's stand-in site, and the
     * image hosts at /img.
     */
    synchronized String rewriteHosts(String text) {
        if (hostPattern == null) {
            for (JsonElement s : data.getAsJsonArray("shops")) {
                for (JsonElement host : s.getAsJsonObject().getAsJsonArray("hosts")) {
                    hostTargets.put(host.getAsString(), site(s.getAsJsonObject()));
                }
            }
            for (JsonElement host : data.getAsJsonArray("imageHosts")) {
                hostTargets.put(host.getAsString(), base + "img");
            }
            StringBuilder alternatives = new StringBuilder();
            for (String host : hostTargets.keySet()) {
                alternatives.append(alternatives.length() == 0 ? "" : "|").append(Pattern.quote(host));
            }
            hostPattern = Pattern.compile("https?://(" + alternatives + ")(?![\\w.-])");
        }
        Matcher m = hostPattern.matcher(text);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(result, Matcher.quoteReplacement(hostTargets.get(m.group(1))));
        }
        return m.appendTail(result).toString();
    }

    // ---- search suggestions and images

    /**
     * JSONP with the product titles that start with the term (case-insensitive): .../&lt;type&gt;/&lt;term&gt;.
     */
    String suggestions(String rawPath) {
        String term = URLDecoder.decode(rawPath.substring(rawPath.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
        Set<String> titles = new LinkedHashSet<>();
        for (JsonObject p : products()) {
            String title = str(p, "title");
            if (titles.size() < 10 && title.toLowerCase().startsWith(term.toLowerCase())) {
                titles.add(title);
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(term);
        JsonArray list = new JsonArray();
        titles.forEach(list::add);
        answer.add(list);
        return "My_callback.function(" + gson.toJson(answer) + ")";
    }

    /**
     * A small PNG of one colour, derived from the name.
     */
    byte[] png(String name) {
        return images.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = (n.hashCode() & 0x7f7f7f) + 0x404040;
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }
}
