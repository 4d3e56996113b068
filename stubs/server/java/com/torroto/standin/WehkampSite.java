// Stand-in for www.wehkamp.nl: its pages, rendered from the data file's Wehkamp products in the HTML shape of the built-in rules.
package com.torroto.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.torroto.standin.StandInBackend.str;

/**
 * Pages (paths as on the real site):
 * <ul>
 * <li>"" - the start page: the top categories as plaza links</li>
 * <li>&lt;path&gt;/C&lt;code&gt;/ - a category: its products (a product's category code starts with the page's code)
 * and its subcategories</li>
 * <li>Winkelen/SearchOverview.aspx?Ntt=term - the products whose title holds the term</li>
 * <li>product/&lt;id&gt;/ - a product page</li>
 * </ul>
 * List pages take N (the navigation state: "186" plus the chosen brands, '+'-separated; a brand link toggles its brand),
 * PRmin/PRmax (price range in cents), Ns (sort: M, PL price ascending, PH price descending) and PI (page index).
 */
class WehkampSite implements StandInBackend.Route {

    private static final Pattern CATEGORY = Pattern.compile("(?:.*/)?(C\\d+(?:_\\w+)*)/");

    private final StandInBackend backend;

    WehkampSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        if (path.isEmpty()) {
            return "<html><body>" + links(code -> !code.contains("_")) + "</body></html>";
        }
        if (path.equals("Winkelen/SearchOverview.aspx")) {
            String term = query.getOrDefault("Ntt", "").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : products()) {
                if (str(p, "title").toLowerCase().contains(term)) {
                    found.add(p);
                }
            }
            return list(path, query, found, "");
        }
        if (path.startsWith("product/")) {
            JsonObject p = backend.product("WEHKAMP", path.substring("product/".length()).replace("/", ""));
            return p == null ? null : detail(p);
        }
        Matcher m = CATEGORY.matcher(path);
        if (!m.matches() || category(m.group(1)) == null) {
            return null;
        }
        String code = m.group(1);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : products()) {
            if (str(p, "category").startsWith(code)) {
                found.add(p);
            }
        }
        return list(path, query, found, links(c -> c.startsWith(code + "_")));
    }

    private JsonObject site() {
        return backend.data.getAsJsonObject("wehkampSite");
    }

    private List<JsonObject> products() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject p : backend.products()) {
            if ("WEHKAMP".equals(str(p, "shop"))) {
                result.add(p);
            }
        }
        return result;
    }

    private JsonObject category(String code) {
        for (JsonElement c : site().getAsJsonArray("categories")) {
            if (str(c.getAsJsonObject(), "code").equals(code)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The categories whose code passes the test, as plaza links (an empty string when there are none).
     */
    private String links(java.util.function.Predicate<String> test) {
        StringBuilder html = new StringBuilder();
        for (JsonElement e : site().getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (test.test(str(c, "code"))) {
                html.append("<a class=\"plazalink\" href=\"/").append(str(c, "path")).append('/').append(str(c, "code")).append("/\">")
                        .append(str(c, "name")).append("</a>");
            }
        }
        return html.length() == 0 ? "" : "<content id=\"plazalinks\">" + html + "</content>";
    }

    private String list(String path, Map<String, String> query, List<JsonObject> found, String categories) {
        Set<String> nav = new LinkedHashSet<>(List.of(query.getOrDefault("N", "186").split(" ")));
        nav.add("186");
        Set<String> brands = new LinkedHashSet<>();
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject p : found) {
            brands.add(str(p, "brand"));
            if (nav.size() == 1 || nav.contains(str(p, "brand"))) {
                chosen.add(p);
            }
        }
        StringBuilder html = new StringBuilder("<html><body>").append(categories);
        html.append("<div class=\"nav-filters\"><ul class=\"filter-list\"><li class=\"filter article-type\"><h4>Merk</h4><ul>");
        for (String brand : brands) {
            Set<String> toggled = new LinkedHashSet<>(nav);
            boolean selected = !toggled.add(brand);
            if (selected) {
                toggled.remove(brand);
            }
            html.append("<li><a href=\"?N=").append(enc(String.join(" ", toggled))).append("\">").append(brand)
                    .append(selected ? " (wissen)" : "").append("</a></li>");
        }
        html.append("</ul></li></ul></div>");
        if (!chosen.isEmpty()) {
            double min = chosen.stream().mapToDouble(p -> price(p, "price")).min().getAsDouble();
            double max = chosen.stream().mapToDouble(p -> price(p, "price")).max().getAsDouble();
            html.append("<div class=\"filter-options filter--price\"><input id=\"minPrice\" value=\"").append((int) Math.floor(min))
                    .append("\"><input id=\"maxPrice\" value=\"").append((int) Math.ceil(max)).append("\"></div>");
        }
        long from = Long.parseLong(query.getOrDefault("PRmin", "0"));
        long to = Long.parseLong(query.getOrDefault("PRmax", String.valueOf(Long.MAX_VALUE)));
        chosen.removeIf(p -> Math.round(price(p, "price") * 100) < from || Math.round(price(p, "price") * 100) > to);
        String sort = query.getOrDefault("Ns", "M");
        if (!sort.equals("M")) {
            Comparator<JsonObject> byPrice = Comparator.comparingDouble(p -> price(p, "price"));
            chosen.sort(sort.equals("PH") ? byPrice.reversed() : byPrice);
        }
        html.append("<select name=\"Ns\" id=\"ddlSortering\">");
        String[][] sorts = {{"M", "Relevantie"}, {"PL", "Prijs laag-hoog"}, {"PH", "Prijs hoog-laag"}};
        for (String[] s : sorts) {
            html.append("<option value=\"").append(s[0]).append(s[0].equals(sort) ? "\" selected>" : "\">").append(s[1]).append("</option>");
        }
        html.append("</select><ul class=\"grid-view\">");
        int size = site().get("pageSize").getAsInt();
        int page = Integer.parseInt(query.getOrDefault("PI", "0"));
        for (JsonObject p : chosen.subList(Math.min(page * size, chosen.size()), Math.min((page + 1) * size, chosen.size()))) {
            html.append("<li><a class=\"url\" href=\"").append(backend.productUrl(p)).append("\"></a><h2 class=\"article-title\">")
                    .append(str(p, "title")).append("</h2><img class=\"photo\" src=\"").append(backend.image(str(p, "image")))
                    .append("\"><span class=\"rating-value actual\" style=\"width: ").append(Math.round(p.get("rating").getAsDouble() * 20))
                    .append("%\"></span><div class=\"priceblock\"><span class=\"price\">").append(euro(p, "price")).append("</span>")
                    .append(price(p, "listPrice") > price(p, "price") ? "<s>" + euro(p, "listPrice") + "</s>" : "").append("</div></li>");
        }
        html.append("</ul><ul class=\"js-pagination\">");
        for (int i = 0; i * size < chosen.size(); i++) {
            Map<String, String> q = new LinkedHashMap<>(query);
            q.put("PI", String.valueOf(i));
            StringBuilder href = new StringBuilder("/").append(path);
            q.forEach((k, v) -> href.append(href.indexOf("?") < 0 ? '?' : '&').append(enc(k)).append('=').append(enc(v)));
            html.append("<li><a ").append(i == page ? "class=\"active\" " : "").append("href=\"").append(href).append("\">")
                    .append(i + 1).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private String detail(JsonObject p) {
        String image = str(p, "image");
        return "<html><body><div class=\"prms\"><h1 class=\"pdp-title\"><span class=\"pdp-product--title font-size-medium font-weight-bold\">"
                + str(p, "title") + "</span></h1><img class=\"bios__content\" src=\"" + backend.image(image) + "\">"
                + "<img class=\"bios__content\" src=\"" + backend.image(image + "-2") + "\">"
                + "<div class=\"pdp-price font-size-regular font-weight-light\"><strong><span>" + euro(p, "price") + "</span></strong>"
                + (price(p, "listPrice") > price(p, "price") ? "<span>" + euro(p, "listPrice") + "</span>" : "") + "</div>"
                + "<div class=\"rating\"><span class=\"average\">" + String.valueOf(p.get("rating").getAsDouble()).replace('.', ',') + "</span></div>"
                + "<div class=\"description__text\">" + str(p, "description") + "</div>"
                + "<table class=\"specifications__table\"><tr><th>Merk</th><td>" + str(p, "brand") + "</td></tr>"
                + "<tr><th>EAN</th><td>" + str(p, "ean") + "</td></tr></table></div></body></html>";
    }

    private static double price(JsonObject p, String key) {
        return Double.parseDouble(str(p, key));
    }

    /**
     * As the shop writes prices: "579,00".
     */
    private static String euro(JsonObject p, String key) {
        return str(p, key).replace('.', ',');
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
