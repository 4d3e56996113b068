// Stand-in for www.coolblue.nl: its pages, rendered from the data file's Coolblue products in the HTML shape of the built-in rules.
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
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.torroto.standin.StandInBackend.str;

/**
 * Pages: /ons-assortiment (the shop sections, each with its categories; products carry "section" and "category"),
 * /category/[number/]slug.html and /zoeken?query= (product lists: merk = the brand, the title's first word;
 * sortering; pagina), /product/id/ (product page, with the product's "availability", "specs" and, for
 * "accessoryCategories", a link to /accessoires/id/, which lists those categories).
 */
class CoolblueSite implements StandInBackend.Route {

    /**
     * Lists two products a page, where the real site's list pages hold far more.
     */
    private static final int PAGE_SIZE = 2;
    private static final Pattern PRODUCT = Pattern.compile("product/(\\d+)/.*");
    private static final Pattern ACCESSORIES = Pattern.compile("accessoires/(\\d+)/");
    private static final Pattern CATEGORY = Pattern.compile("category/(?:\\d+/)?([\\w-]+)\\.html");
    private static final String[][] SORTS = {{"populariteit", "Populariteit"}, {"prijs-laag", "Prijs laag - hoog"}, {"prijs-hoog", "Prijs hoog - laag"}};

    private final StandInBackend backend;

    CoolblueSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        Matcher m = PRODUCT.matcher(path);
        if (m.matches()) {
            JsonObject p = backend.product("COOLBLUE", m.group(1));
            return p == null ? null : product(p);
        }
        m = ACCESSORIES.matcher(path);
        if (m.matches()) {
            JsonObject p = backend.product("COOLBLUE", m.group(1));
            return p == null || !p.has("accessoryCategories") ? null : accessories(p);
        }
        m = CATEGORY.matcher(path);
        if (m.matches()) {
            String slug = m.group(1);
            return list("/" + path, query, p -> slug(str(p, "category")).equals(slug));
        }
        if (path.equals("zoeken")) {
            String term = query.getOrDefault("query", "").toLowerCase();
            return list("/zoeken", query, p -> str(p, "title").toLowerCase().contains(term));
        }
        return path.equals("ons-assortiment") ? assortment() : null;
    }

    private List<JsonObject> products() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject p : backend.products()) {
            if (str(p, "shop").equals("COOLBLUE")) {
                result.add(p);
            }
        }
        return result;
    }

    private String assortment() {
        Map<String, Set<String>> sections = new LinkedHashMap<>();
        for (JsonObject p : products()) {
            sections.computeIfAbsent(str(p, "section"), s -> new LinkedHashSet<>()).add(str(p, "category"));
        }
        StringBuilder menu = new StringBuilder("<ul class=\"category-navigation-group--menu\">");
        StringBuilder content = new StringBuilder("<ul>");
        for (Map.Entry<String, Set<String>> s : sections.entrySet()) {
            menu.append("<li><a href=\"#").append(slug(s.getKey())).append("\">").append(esc(s.getKey())).append("</a></li>");
            content.append("<li class=\"category-navigation--content\" id=\"").append(slug(s.getKey())).append("\"><ul>");
            for (String c : s.getValue()) {
                content.append("<li class=\"category-navigation--item\"><a href=\"/category/").append(slug(c)).append(".html\">")
                        .append(esc(c)).append("</a></li>");
            }
            content.append("</ul></li>");
        }
        return "<html><body>" + menu + "</ul>" + content + "</ul></body></html>";
    }

    private String list(String path, Map<String, String> query, Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        Set<String> brands = new LinkedHashSet<>();
        String brand = query.get("merk");
        for (JsonObject p : products()) {
            if (filter.test(p)) {
                brands.add(brand(p));
                if (brand == null || brand.equals(brand(p))) {
                    found.add(p);
                }
            }
        }
        String sort = query.getOrDefault("sortering", "populariteit");
        Comparator<JsonObject> price = Comparator.comparingDouble(p -> Double.parseDouble(str(p, "price")));
        found.sort(sort.equals("prijs-laag") ? price : sort.equals("prijs-hoog") ? price.reversed()
                : Comparator.comparingDouble((JsonObject p) -> p.get("rating").getAsDouble()).reversed());
        int page = Integer.parseInt(query.getOrDefault("pagina", "1"));
        StringBuilder html = new StringBuilder("<html><body><div class=\"paging-sorting\">");
        for (String[] s : SORTS) {
            html.append("<a href=\"").append(link(path, query, "sortering", s[0])).append("\">").append(s[1]).append("</a>");
        }
        html.append("</div><div class=\"filters\"><div class=\"filters--group\"><h5 class=\"filters--label\">Merk</h5><ul class=\"filters--list\">");
        for (String b : brands) {
            // the chosen brand's link drops the filter again
            html.append("<li><a href=\"").append(link(path, query, "merk", b.equals(brand) ? null : b)).append("\">").append(esc(b)).append("</a></li>");
        }
        html.append("</ul></div></div>");
        for (JsonObject p : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
            html.append("<div class=\"productlist_item\"><a class=\"product-list-item--title-link\" href=\"/product/").append(str(p, "id")).append("/\">")
                    .append(esc(str(p, "title"))).append("</a><img class=\"product-list-item--image\" data-src=\"").append(backend.image(str(p, "image")))
                    .append("\"><span class=\"reviewRatingStars\"><meter value=\"").append(str(p, "rating")).append("\"></meter></span>")
                    .append("<div class=\"product-list-item--priceinformation\">").append(former(p, "product-list-item--price--former"))
                    .append("<strong class=\"product-list-item--price\">").append(price(str(p, "price"))).append("</strong></div></div>");
        }
        if (page * PAGE_SIZE < found.size()) {
            html.append("<a rel=\"next\" href=\"").append(link(path, query, "pagina", String.valueOf(page + 1))).append("\">Volgende</a>");
        }
        return html.append("</body></html>").toString();
    }

    private String product(JsonObject p) {
        return "<html><body><div class=\"product-page\"><span class=\"js-product-name\">" + esc(str(p, "title")) + "</span>"
                + "<div class=\"productHeader\"><span class=\"reviewRatingStars\"><meter value=\"" + str(p, "rating") + "\"></meter></span></div>"
                + "<img class=\"media-gallery--thumbnail-image\" src=\"" + backend.image(str(p, "image")) + "?w=400\">"
                + "<strong class=\"sales-price--current\">" + price(str(p, "price")) + "</strong>" + former(p, "sales-price--former")
                + "<div class=\"description\">" + esc(str(p, "description")) + "</div>" + extras(p) + "</div></body></html>";
    }

    private static String extras(JsonObject p) {
        StringBuilder html = new StringBuilder();
        if (p.has("availability")) {
            html.append("<strong class=\"availability-state--title\">").append(esc(str(p, "availability"))).append("</strong>");
        }
        if (p.has("specs")) {
            html.append("<div class=\"product-specs\">");
            for (Map.Entry<String, JsonElement> spec : p.getAsJsonObject("specs").entrySet()) {
                html.append("<dl><dt class=\"product-specs--item-title\">").append(esc(spec.getKey())).append("</dt><dd class=\"product-specs--item-spec\">")
                        .append(esc(spec.getValue().getAsString())).append("</dd></dl>");
            }
            html.append("</div>");
        }
        if (p.has("accessoryCategories")) {
            html.append("<span class=\"accessories-link\"><a href=\"/accessoires/").append(str(p, "id")).append("/\">Accessoires</a></span>");
        }
        return html.toString();
    }

    private static String accessories(JsonObject p) {
        StringBuilder html = new StringBuilder("<html><body><h1>Accessoires voor ").append(esc(str(p, "title"))).append("</h1><ul class=\"navigationPage\">");
        for (JsonElement c : p.getAsJsonArray("accessoryCategories")) {
            html.append("<li><a href=\"/category/").append(slug(c.getAsString())).append(".html\">").append(esc(c.getAsString())).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String former(JsonObject p, String cssClass) {
        return str(p, "price").equals(str(p, "listPrice")) ? "" : "<span class=\"" + cssClass + "\">" + price(str(p, "listPrice")) + "</span>";
    }

    /**
     * The path with the query, one parameter set (or removed when value is null) and the page reset.
     */
    static String link(String path, Map<String, String> query, String key, String value) {
        Map<String, String> q = new LinkedHashMap<>(query);
        q.keySet().removeIf(k -> k.isEmpty() || k.equals("pagina") || k.equals("pageindex"));
        q.remove(key);
        if (value != null) {
            q.put(key, value);
        }
        StringBuilder link = new StringBuilder(path);
        for (Map.Entry<String, String> e : q.entrySet()) {
            link.append(link.length() == path.length() ? "?" : "&amp;").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return link.toString();
    }

    private static String brand(JsonObject p) {
        return str(p, "title").split(" ")[0];
    }

    /**
     * 689.00 gives "689,-", 94.99 gives "94,99".
     */
    private static String price(String price) {
        return price.replace('.', ',').replace(",00", ",-");
    }

    static String slug(String name) {
        return name.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
