// Stand-in for www.bonprix.nl: its pages, rendered from the data file's Bonprix products in the HTML shape of the built-in rules.
package com.torroto.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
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

import static com.torroto.standin.StandInBackend.str;

/**
 * categorie/&lt;name&gt;/ lists the products whose "categories" hold that name, search/?qu= the products whose title
 * holds the term, product/[...-]&lt;id&gt;/ is a product page. Lists take kleur= (colour filter),
 * preis_variant_neu=0*10000*min*max (price range), sort= (prijs-op, prijs-af) and page=.
 */
class BonprixSite implements StandInBackend.Route {

    private static final int PAGE_SIZE = 2;

    private final StandInBackend backend;

    BonprixSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        String[] parts = path.split("/");
        if (parts.length == 2 && parts[0].equals("categorie")) {
            return list(path, query, p -> p.getAsJsonArray("categories").contains(new JsonPrimitive(parts[1])));
        } else if (path.equals("search/") && query.containsKey("qu")) {
            return list(path, query, p -> str(p, "title").toLowerCase().contains(query.get("qu").toLowerCase()));
        } else if (parts.length == 2 && parts[0].equals("product")) {
            JsonObject product = backend.product("BONPRIX", parts[1].substring(parts[1].lastIndexOf('-') + 1));
            return product == null ? null : product(product);
        }
        return null;
    }

    private String list(String path, Map<String, String> query, Predicate<JsonObject> inPage) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : backend.products()) {
            if (str(p, "shop").equals("BONPRIX") && inPage.test(p)) {
                found.add(p);
            }
        }
        String colour = query.get("kleur");
        Set<String> colours = new LinkedHashSet<>();
        found.forEach(p -> colours.add(str(p, "color")));
        found.removeIf(p -> colour != null && !colour.equals(str(p, "color")));
        double min = found.stream().mapToDouble(BonprixSite::price).min().orElse(0);
        double max = found.stream().mapToDouble(BonprixSite::price).max().orElse(0);
        String[] range = query.getOrDefault("preis_variant_neu", "").split("\\*");
        if (range.length == 4) {
            found.removeIf(p -> price(p) < Double.parseDouble(range[2]) || price(p) > Double.parseDouble(range[3]));
        }
        if ("prijs-op".equals(query.get("sort"))) {
            found.sort(Comparator.comparingDouble(BonprixSite::price));
        } else if ("prijs-af".equals(query.get("sort"))) {
            found.sort(Comparator.comparingDouble(BonprixSite::price).reversed());
        }
        int page = Integer.parseInt(query.getOrDefault("page", "1"));

        StringBuilder html = new StringBuilder("<html><body><div id=\"page-container\">");
        for (JsonObject p : found.subList(Math.min((page - 1) * PAGE_SIZE, found.size()), Math.min(page * PAGE_SIZE, found.size()))) {
            html.append("<div class=\"product-list-item\"><a class=\"product-link\" href=\"/product/").append(str(p, "id")).append("/\">")
                    .append("<span class=\"product-image\"><noscript><img src=\"").append(backend.image(str(p, "image"))).append("\"></noscript></span>")
                    .append("<span class=\"product-title\">").append(str(p, "title")).append("</span>");
            if (price(p) < Double.parseDouble(str(p, "listPrice"))) {
                html.append("<span class=\"price former\">").append(euro(str(p, "listPrice"))).append("</span>")
                        .append("<span class=\"price price-reduction\"><b>").append(euro(str(p, "price"))).append("</b></span>");
            } else {
                html.append("<span class=\"product-price\">").append(euro(str(p, "price"))).append("</span>");
            }
            html.append("</a></div>");
        }
        if (page * PAGE_SIZE < found.size()) {
            html.append("<ul class=\"product-list-pagination\"><li><a class=\"next\" href=\"")
                    .append(link(path, query, "page", String.valueOf(page + 1))).append("\">volgende</a></li></ul>");
        }
        html.append("</div><ul id=\"product-sorting\">")
                .append("<li><a data-list-item-id=\"?sort=prijs-op\">Prijs oplopend</a></li>")
                .append("<li><a data-list-item-id=\"?sort=prijs-af\">Prijs aflopend</a></li></ul>");
        html.append("<div class=\"product-list-filter\"><ul id=\"filters\"><li><h4>Kleur</h4>");
        for (String c : colours) {
            // the chosen colour's link takes the filter off again
            html.append("<a href=\"").append(link(path, query, "kleur", c.equals(colour) ? null : c)).append("\">")
                    .append(c.equals(colour) ? "x " + c : c).append("</a>");
        }
        html.append("</li>");
        if (max > min) {
            html.append("<li><h4>Prijs</h4><div id=\"su_preis\"><input class=\"minRangeValue\" value=\"").append((int) Math.floor(min))
                    .append("\"><input class=\"maxRangeValue\" value=\"").append((int) Math.ceil(max)).append("\"></div></li>");
        }
        return html.append("</ul></div></body></html>").toString();
    }

    private String product(JsonObject p) {
        String[] listPrice = str(p, "listPrice").split("\\.");
        return "<html><body><section id=\"content\"><h1 class=\"product-name\"><span>" + str(p, "title") + "</span></h1>"
                + "<ul class=\"slider-list\"><li><a data-image-src=\"" + backend.image(str(p, "image")) + "\"></a></li></ul>"
                + "<div id=\"product-offer\"><span class=\"clearfix price" + (price(p) < Double.parseDouble(str(p, "listPrice")) ? " price-reduction" : "")
                + "\" content=\"" + str(p, "price") + "\"></span>"
                + "<span class=\"clearfix price former-price\"><span class=\"integer-place\">" + listPrice[0]
                + "</span><span class=\"decimal-place\">" + listPrice[1] + "</span></span></div>"
                + "<p class=\"product-information-full-description\">" + str(p, "description") + "</p>"
                + "<div class=\"product-attributes\"><p><strong>Kleur</strong><span>" + str(p, "color") + "</span></p></div>"
                + "</section></body></html>";
    }

    /**
     * The page's own link with one parameter set (or removed when value is null), starting again at the first page.
     */
    private static String link(String path, Map<String, String> query, String key, String value) {
        Map<String, String> q = new LinkedHashMap<>(query);
        q.remove("page");
        q.remove(key);
        if (value != null) {
            q.put(key, value);
        }
        StringBuilder link = new StringBuilder("/").append(path);
        String sep = "?";
        for (Map.Entry<String, String> e : q.entrySet()) {
            link.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            sep = "&amp;";
        }
        return link.toString();
    }

    private static double price(JsonObject p) {
        return Double.parseDouble(str(p, "price"));
    }

    /**
     * "29.99" as the shop writes it: "&euro; 29,99".
     */
    private static String euro(String price) {
        return "&euro; " + price.replace('.', ',');
    }
}
