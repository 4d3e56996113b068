// Stand-in for www.zalando.nl: its pages, rendered from the data file's Zalando products in the HTML shape of the built-in rules.
package com.torroto.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pages: /&lt;section&gt;-home/ (the category navigation), /&lt;category or section&gt;/ (a product list; with q= a
 * search; brand=, price_from=/price_to=, order= and p= narrow, sort and page it) and /product-&lt;id&gt;.html. A
 * product is in the categories and sections its data lists.
 */
class ZalandoSite implements StandInBackend.Route {

    private static final int PAGE_SIZE = 2;
    private static final String[][] ORDERS = {{"", "Populair"}, {"sale", "Sale"}, {"price_asc", "Laagste prijs"}, {"price_desc", "Hoogste prijs"}};

    private final StandInBackend backend;

    ZalandoSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        if (path.startsWith("product-") && path.endsWith(".html")) {
            JsonObject product = backend.product("ZALANDO", path.substring(8, path.length() - 5));
            return product == null ? null : detail(product);
        }
        String slug = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        List<JsonObject> products = new ArrayList<>();
        Set<String> categories = new LinkedHashSet<>();
        for (JsonObject p : backend.products()) {
            if ("ZALANDO".equals(StandInBackend.str(p, "shop"))) {
                p.getAsJsonArray("categories").forEach(c -> categories.add(c.getAsString()));
                if (in(p, "categories", slug) || in(p, "sections", slug)) {
                    products.add(p);
                }
            }
        }
        if (slug.endsWith("-home")) {
            StringBuilder html = new StringBuilder("<html><body><ul class=\"catNav\"><li class=\"parentCat\"><ul class=\"subCat\">");
            categories.forEach(c -> html.append("<li><a href=\"/").append(c).append("/\">").append(c).append("</a></li>"));
            return html.append("</ul></li></ul></body></html>").toString();
        }
        return products.isEmpty() ? null : list("/" + slug + "/", products, query);
    }

    private String list(String base, List<JsonObject> products, Map<String, String> query) {
        String q = query.getOrDefault("q", "").toLowerCase();
        String brand = query.get("brand");
        StringBuilder html = new StringBuilder("<html><body><div class=\"filterDrop\">");
        filterHead(html, "Merk").append("<ul class=\"content\">");
        List<JsonObject> found = new ArrayList<>();
        Set<String> brands = new LinkedHashSet<>();
        for (JsonObject p : products) {
            if ((StandInBackend.str(p, "title") + " " + StandInBackend.str(p, "brand")).toLowerCase().contains(q)) {
                String b = StandInBackend.str(p, "brand");
                String slug = b.toLowerCase().replaceAll("[^a-z0-9]+", "-");
                if (brands.add(b)) {
                    html.append("<li><a href=\"").append(link(base, query, "brand", slug.equals(brand) ? null : slug))
                            .append("\" data-f=\"").append(b).append("\">").append(b).append("</a></li>");
                }
                if (brand == null || slug.equals(brand)) {
                    found.add(p);
                }
            }
        }
        double min = found.stream().mapToDouble(ZalandoSite::price).min().orElse(0);
        double max = found.stream().mapToDouble(ZalandoSite::price).max().orElse(0);
        filterHead(html.append("</ul></div></div>"), "Prijs").append("<div class=\"content\"><input type=\"slider\" data-minvalue=\"")
                .append((int) Math.floor(min)).append("\" data-maxvalue=\"").append((int) Math.ceil(max)).append("\"></div></div></div></div>");
        double from = Double.parseDouble(query.getOrDefault("price_from", "0"));
        double to = Double.parseDouble(query.getOrDefault("price_to", "1e9"));
        found.removeIf(p -> price(p) < from || price(p) > to);

        String order = query.getOrDefault("order", "");
        html.append("<select name=\"order\">");
        for (String[] o : ORDERS) {
            html.append("<option data-url=\"").append(link(base, query, "order", o[0].isEmpty() ? null : o[0]))
                    .append(o[0].equals(order) ? "\" selected>" : "\">").append(o[1]).append("</option>");
        }
        html.append("</select>");
        if (order.startsWith("price")) {
            found.sort(Comparator.comparingDouble(ZalandoSite::price));
            if (order.equals("price_desc")) {
                Collections.reverse(found);
            }
        } else {
            found.sort(Comparator.comparingDouble(p -> order.equals("sale") ? price(p) / listPrice(p) : -p.get("rating").getAsDouble()));
        }

        int page = Integer.parseInt(query.getOrDefault("p", "1"));
        html.append("<ul id=\"catalogItemsListParent\">");
        for (JsonObject p : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
            html.append("<li><a class=\"productBox\" href=\"/product-").append(StandInBackend.str(p, "id")).append(".html\"><img src=\"")
                    .append(backend.image(StandInBackend.str(p, "image"))).append("\"><b>").append(StandInBackend.str(p, "brand"))
                    .append("</b><em>").append(StandInBackend.str(p, "title")).append("</em><span class=\"priceBox\">");
            if (price(p) < listPrice(p)) {
                html.append("<span class=\"specialPrice\">").append(euro(price(p))).append("</span><span class=\"oldPrice\">")
                        .append(euro(listPrice(p))).append("</span>");
            } else {
                html.append("<span class=\"price\">").append(euro(price(p))).append("</span>");
            }
            html.append("</span></a></li>");
        }
        // the real site marks the current page on every page, the last one too, and links the page after it
        html.append("</ul><span class=\"catalogPagination_page catalogPagination_page-current\">").append(page).append("</span>");
        if (page * PAGE_SIZE < found.size()) {
            html.append("<a class=\"catalogPagination_page\" href=\"").append(link(base, query, "p", String.valueOf(page + 1))).append("\">").append(page + 1).append("</a>");
        }
        return html.append("</body></html>").toString();
    }

    private String detail(JsonObject p) {
        StringBuilder html = new StringBuilder("<html><body><div class=\"productView\"><div class=\"productInfos\"><h1 class=\"productName\">");
        html.append("<span itemprop=\"brand\">").append(StandInBackend.str(p, "brand")).append("</span><span itemprop=\"name\">")
                .append(StandInBackend.str(p, "title")).append("</span></h1></div><div class=\"boxPrice\"><span id=\"articlePrice\">")
                .append(euro(price(p))).append("</span>");
        if (price(p) < listPrice(p)) {
            html.append("<span id=\"articleOldPrice\">").append(euro(listPrice(p))).append("</span>");
        }
        html.append("</div><div class=\"ratingSummary\">");
        for (int i = 0; i < (int) p.get("rating").getAsDouble(); i++) {
            html.append("<span class=\"starRating_star starRating_star-active\"></span>");
        }
        String image = StandInBackend.str(p, "image");
        return html.append("</div><div id=\"mediaBox\"><img src=\"").append(backend.image(image)).append("\"><img src=\"")
                .append(backend.image(image + "-2")).append("\"></div><div id=\"productDetails\"><div class=\"content\">")
                .append(StandInBackend.str(p, "description")).append("</div></div></div></body></html>").toString();
    }

    private static StringBuilder filterHead(StringBuilder html, String name) {
        return html.append("<div class=\"cFilter zFilter\"><div class=\"fHead\"><span class=\"fLabel\">").append(name)
                .append("</span></div><div class=\"filterBox\">");
    }

    /**
     * The page at base with the query, key set to value (dropped when null) and back on the first page (or on page value for key p).
     */
    private static String link(String base, Map<String, String> query, String key, String value) {
        Map<String, String> params = new LinkedHashMap<>(query);
        params.remove("p");
        params.remove(key);
        if (value != null) {
            params.put(key, value);
        }
        StringBuilder url = new StringBuilder(base);
        params.forEach((k, v) -> url.append(url.length() == base.length() ? "?" : "&").append(k).append('=')
                .append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        return url.toString();
    }

    private static boolean in(JsonObject p, String list, String slug) {
        for (JsonElement e : p.getAsJsonArray(list)) {
            if (e.getAsString().equals(slug)) {
                return true;
            }
        }
        return false;
    }

    private static double price(JsonObject p) {
        return p.get("price").getAsDouble();
    }

    private static double listPrice(JsonObject p) {
        return p.get("listPrice").getAsDouble();
    }

    private static String euro(double amount) {
        return String.format("€ %.2f", amount).replace('.', ',');
    }
}
