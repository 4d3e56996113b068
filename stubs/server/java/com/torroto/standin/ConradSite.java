// Stand-in for www.conrad.nl: its pages, rendered from the data file's Conrad products in the HTML shape of the built-in rules.
package com.torroto.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.torroto.standin.StandInBackend.str;

/**
 * Pages: the navigation tree (and the site root) and the "-c&lt;code&gt;.html" pages list categories; "-o&lt;code&gt;.html"
 * pages and nl/search.html?search= list products, with a brand facet (brand=), a price slider (priceMin=, priceMax=),
 * sort options and pages of {@link #PAGE_SIZE} (page=); nl/product/&lt;id&gt;.html is a product page; tt/?r= is the
 * click-out, which leads on to r. A sort choice is a path segment "sort=&lt;key&gt;/", because the app resolves the
 * option's "sort=&lt;value&gt;" against the page's directory.
 */
class ConradSite implements StandInBackend.Route {

    /**
     * Lists two products a page, where the real site's list pages hold far more.
     */
    static final int PAGE_SIZE = 2;
    private static final Pattern CATEGORY = Pattern.compile(".*-([co]\\d+)\\.html");
    private static final Pattern PRODUCT = Pattern.compile("nl/product/(\\d+)\\.html");
    private static final String[][] SORTS = {{"relevance", "Relevantie"}, {"price-asc", "Prijs oplopend"}, {"price-desc", "Prijs aflopend"}};

    private final StandInBackend backend;

    ConradSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        String sort = "relevance";
        StringBuilder rest = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.startsWith("sort=")) {
                sort = segment.substring(5);
            } else {
                rest.append(rest.length() == 0 ? "" : "/").append(segment);
            }
        }
        String page = rest.toString();
        Matcher category = CATEGORY.matcher(page);
        Matcher product = PRODUCT.matcher(page);
        if (page.isEmpty() || page.equals("nl/jcr:content/headerPar/header/navigation.tree.html")) {
            return categories(null);
        } else if (category.matches() && category.group(1).startsWith("c")) {
            return categories(category.group(1));
        } else if (category.matches() || page.equalsIgnoreCase("nl/search.html")) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : products()) {
                if (category.matches() ? category.group(1).equals(str(p, "category")) : matches(p, query.getOrDefault("search", ""))) {
                    found.add(p);
                }
            }
            return list(page.substring(page.indexOf('/') + 1), sort, query, found);
        } else if (product.matches()) {
            JsonObject p = backend.product("CONRAD", product.group(1));
            return p == null ? null : product(p);
        } else if (page.equals("tt") && query.containsKey("r")) {
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + attr(query.get("r")) + "\"></head></html>";
        }
        return null;
    }

    private List<JsonObject> products() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject p : backend.products()) {
            if ("CONRAD".equals(str(p, "shop"))) {
                result.add(p);
            }
        }
        return result;
    }

    private static boolean matches(JsonObject product, String term) {
        for (String word : term.toLowerCase().split("\\s+")) {
            if (!str(product, "title").toLowerCase().contains(word)) {
                return false;
            }
        }
        return !term.trim().isEmpty();
    }

    /**
     * The categories whose parent is that code (null: the top ones), as plaza links.
     */
    private String categories(String parent) {
        StringBuilder html = new StringBuilder("<html><body><content id=\"plazalinks\">");
        for (JsonElement e : backend.shop("CONRAD").getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (parent == null ? !c.has("parent") : parent.equals(str(c, "parent"))) {
                String href = "/nl/" + str(c, "name").toLowerCase().replace(' ', '-') + "-" + str(c, "code") + ".html";
                html.append("<a class=\"plazalink\" href=\"").append(href).append("\">").append(esc(str(c, "name"))).append("</a>");
            }
        }
        return html.append("</content></body></html>").toString();
    }

    /**
     * A list page of the products found, after the brand and price filters, sorted and cut to the page asked.
     */
    private String list(String file, String sort, Map<String, String> query, List<JsonObject> found) {
        String brand = query.get("brand");
        double min = query.containsKey("priceMin") ? Double.parseDouble(query.get("priceMin")) : 0;
        double max = query.containsKey("priceMax") ? Double.parseDouble(query.get("priceMax")) : Double.MAX_VALUE;
        TreeSet<String> brands = new TreeSet<>();
        double low = Double.MAX_VALUE;
        double high = 0;
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject p : found) {
            double price = Double.parseDouble(str(p, "price"));
            low = Math.min(low, price);
            high = Math.max(high, price);
            if (price >= min && price <= max) {
                brands.add(brand(p));
                if (brand == null || brand.equals(brand(p))) {
                    shown.add(p);
                }
            }
        }
        if (!sort.equals("relevance")) {
            shown.sort(Comparator.comparingDouble(p -> (sort.equals("price-asc") ? 1 : -1) * Double.parseDouble(str(p, "price"))));
        }
        Map<String, String> params = new LinkedHashMap<>(query);
        params.remove("page");
        StringBuilder html = new StringBuilder("<html><body><aside class=\"sidebar\"><div class=\"searchfacet section\">");
        html.append("<div class=\"slide-box\"><a class=\"opener\">Merk</a><ul>");
        for (String b : brands) {
            Map<String, String> refined = new LinkedHashMap<>(params);
            if (b.equals(brand)) {
                refined.remove("brand");
            } else {
                refined.put("brand", b);
            }
            html.append("<li><a href=\"").append(attr(url(sort, file, refined))).append("\"><label>").append(esc(b)).append("</label></a></li>");
        }
        html.append("</ul></div>");
        if (high > low) {
            html.append("<div class=\"slide-box\"><a class=\"opener\">Prijs</a><div class=\"sliderbar-inner\" data-pricerange-slider-cmin=\"")
                    .append((int) Math.floor(low)).append("\" data-pricerange-slider-cmax=\"").append((int) Math.ceil(high)).append("\"></div></div>");
        }
        html.append("</div></aside><select name=\"sort\">");
        Map<String, String> unsorted = new LinkedHashMap<>(params);
        for (String[] s : SORTS) {
            html.append("<option value=\"").append(attr(url(s[0], file, unsorted).substring(9))).append(s[0].equals(sort) ? "\" selected>" : "\">")
                    .append(s[1]).append("</option>");
        }
        html.append("</select><ul class=\"ccpProductList\">");
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        for (JsonObject p : shown.subList(Math.min(shown.size(), (page - 1) * PAGE_SIZE), Math.min(shown.size(), page * PAGE_SIZE))) {
            html.append("<li><a class=\"ccpProductListItem__title\" href=\"/nl/product/").append(str(p, "id")).append(".html\">").append(esc(str(p, "title")))
                    .append("</a><img class=\"ccpProductListItem__image\" src=\"").append(backend.image(str(p, "image")))
                    .append("\"><div class=\"ccpRating ccpRating--").append(Math.round(p.get("rating").getAsDouble())).append("\"></div>")
                    .append("<div class=\"ccpAvailability__title\">").append(esc(str(p, "availability"))).append("</div>")
                    .append("<div class=\"ccpProductListItem__info__price__item__default\">").append(price(p, "price")).append("</div>");
            if (!str(p, "price").equals(str(p, "listPrice"))) {
                html.append("<div class=\"ccpProductListItem__info__price__item__old\">").append(price(p, "listPrice")).append("</div>");
            }
            html.append("</li>");
        }
        html.append("</ul>");
        if (page * PAGE_SIZE < shown.size()) {
            params.put("page", String.valueOf(page + 1));
            html.append("<a class=\"next active\" href=\"").append(attr(url(sort, file, params))).append("\">Volgende</a>");
        }
        return html.append("</body></html>").toString();
    }

    private String product(JsonObject p) {
        String image = str(p, "image");
        StringBuilder html = new StringBuilder("<html><body><div class=\"main-holder\"><h1 class=\"ccpProductDetail__title__text\">")
                .append(esc(str(p, "title"))).append("</h1>");
        for (String name : new String[] {image, image + "-achterkant"}) {
            html.append("<img itemprop=\"image\" src=\"").append(backend.image(name)).append("\">");
        }
        html.append("<div class=\"ccpProductDetailInfo__cell__price__default\">").append(price(p, "price")).append("</div>");
        if (!str(p, "price").equals(str(p, "listPrice"))) {
            html.append("<div class=\"ccpProductDetailInfo__cell__price__old__value\">").append(price(p, "listPrice")).append("</div>");
        }
        html.append("<div class=\"ccpProductDetailInfo__cell__availability\"><div class=\"order-status-available\">").append(esc(str(p, "availability")))
                .append("</div></div><div id=\"description\"><section>").append(esc(str(p, "description"))).append("</section></div>")
                .append("<dl class=\"tech-data__list\"><dt class=\"tech-data__list__term\">Merk</dt><dd class=\"tech-data__list__definition\">")
                .append(esc(brand(p))).append("</dd></dl><dl class=\"tech-data__list\"><dt class=\"tech-data__list__term\">EAN</dt>")
                .append("<dd class=\"tech-data__list__definition\">").append(str(p, "ean")).append("</dd></dl>");
        return html.append("</div></body></html>").toString();
    }

    private static String brand(JsonObject p) {
        return str(p, "title").split(" ")[0];
    }

    private static String price(JsonObject p, String key) {
        return str(p, key).replace('.', ',');
    }

    private static String url(String sort, String file, Map<String, String> params) {
        StringBuilder url = new StringBuilder("/nl/sort=").append(sort).append('/').append(file);
        String separator = "?";
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.append(separator).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            separator = "&";
        }
        return url.toString();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static String attr(String text) {
        return esc(text).replace("\"", "&quot;");
    }
}
