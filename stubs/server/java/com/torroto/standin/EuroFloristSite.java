// Stand-in for www.euroflorist.nl: its pages, rendered from the data file's EuroFlorist products in the HTML shape of the built-in rules.
package com.torroto.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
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

/**
 * Pages: the root (the category grid), category lists "/&lt;slug&gt;-ct&lt;id&gt;", the search "/Pages/Search?search=",
 * product pages ".../&lt;slug&gt;-pr&lt;id&gt;". A list takes kleur= (filter), sid= (sort) and pg= (page of
 * {@value #PAGE_SIZE}). The built-in sort template points at the root ("?sid=%s"), so each sort option's value
 * carries the list's own parameters (ct=, search=, kleur=), and the root with any of them is that list.
 */
class EuroFloristSite implements StandInBackend.Route {

    static final int PAGE_SIZE = 3;
    private static final Pattern PRODUCT = Pattern.compile(".*-pr(\\d+)");
    private static final Pattern CATEGORY = Pattern.compile(".*-ct(\\d+)");
    private static final String[] SORTS = {"Sorteren op", "Populair", "Prijs oplopend", "Prijs aflopend", "Naam"};

    private final StandInBackend backend;

    EuroFloristSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        Matcher product = PRODUCT.matcher(path);
        if (product.matches()) {
            JsonObject p = backend.product("EUROFLORIST", product.group(1));
            return p == null ? null : detail(p);
        }
        Matcher category = CATEGORY.matcher(path);
        Map<String, String> context = new LinkedHashMap<>();
        if (category.matches()) {
            context.put("ct", category.group(1));
        } else if (path.equals("Pages/Search") && query.containsKey("search")) {
            context.put("search", query.get("search"));
        } else if (path.isEmpty()) {
            if (query.containsKey("ct")) {
                context.put("ct", query.get("ct"));
            } else if (query.containsKey("search")) {
                context.put("search", query.get("search"));
            } else if (!query.containsKey("kleur") && !query.containsKey("sid")) {
                return home();
            }
        } else {
            return null;
        }
        return list(path, context, query);
    }

    private String home() {
        StringBuilder html = new StringBuilder("<html><body><div class=\"row\">");
        for (JsonElement c : backend.shop("EUROFLORIST").getAsJsonArray("categories")) {
            JsonObject cat = c.getAsJsonObject();
            html.append("<div class=\"col-md-4 col-xs-6 col-xxs-12\"><a class=\"group-name\" href=\"/")
                    .append(StandInBackend.str(cat, "slug")).append("-ct").append(StandInBackend.str(cat, "id")).append("\">")
                    .append(esc(StandInBackend.str(cat, "name"))).append("</a></div>");
        }
        return html.append("</div></body></html>").toString();
    }

    /**
     * context: the list's own parameters (ct or search); query: the request's (kleur, sid, pg as well).
     */
    private String list(String path, Map<String, String> context, Map<String, String> query) {
        String term = context.getOrDefault("search", "").toLowerCase();
        String color = query.get("kleur");
        List<JsonObject> unfiltered = new ArrayList<>();
        for (JsonObject p : backend.products()) {
            if (p.get("shop").getAsString().equals("EUROFLORIST")
                    && (!context.containsKey("ct") || p.getAsJsonArray("categories").contains(new JsonPrimitive(context.get("ct"))))
                    && (StandInBackend.str(p, "title") + " " + StandInBackend.str(p, "description")).toLowerCase().contains(term)) {
                unfiltered.add(p);
            }
        }
        List<JsonObject> products = new ArrayList<>();
        TreeSet<String> colors = new TreeSet<>();
        for (JsonObject p : unfiltered) {
            colors.add(StandInBackend.str(p, "color"));
            if (color == null || color.equals(StandInBackend.str(p, "color"))) {
                products.add(p);
            }
        }
        int sid = Integer.parseInt(query.getOrDefault("sid", "1"));
        if (sid == 2 || sid == 3) {
            products.sort(Comparator.comparingDouble(p -> Double.parseDouble(StandInBackend.str(p, "price")) * (sid == 2 ? 1 : -1)));
        } else if (sid == 4) {
            products.sort(Comparator.comparing(p -> StandInBackend.str(p, "title")));
        }
        if (color != null) {
            context.put("kleur", color);
        }

        StringBuilder html = new StringBuilder("<html><body><div class=\"menu\"><div class=\"shopMenu\"><ul class=\"dropDownMenu\"><li><a>Kleur</a><ul>");
        Map<String, String> refined = new LinkedHashMap<>(context);
        if (color != null) {
            // the active filter: its link is the list without it
            refined.remove("kleur");
            html.append("<li><a href=\"").append(link(path, refined)).append("\">\u2715 ").append(esc(color)).append("</a></li>");
        } else {
            for (String c : colors) {
                refined.put("kleur", c);
                html.append("<li><a href=\"").append(link(path, refined)).append("\">").append(esc(c)).append("</a></li>");
            }
        }
        html.append("</ul></li></ul></div></div><div><div class=\"boxHeaderMiddle\"><div class=\"sortSelectBox\"><select>");
        for (int i = 0; i < SORTS.length; i++) {
            html.append("<option value=\"").append(i == 0 ? "0" : esc(i + query(context, "&"))).append("\"")
                    .append(i == sid ? " selected" : "").append(">").append(SORTS[i]).append("</option>");
        }
        html.append("</select></div></div></div><div id=\"productListUpdatePanel\">");
        int page = Integer.parseInt(query.getOrDefault("pg", "1"));
        for (JsonObject p : products.subList(Math.min((page - 1) * PAGE_SIZE, products.size()), Math.min(page * PAGE_SIZE, products.size()))) {
            html.append("<div><a class=\"product-name\" href=\"").append(productPath(p)).append("\">").append(esc(StandInBackend.str(p, "title")))
                    .append("</a><img data-src=\"").append(backend.image(StandInBackend.str(p, "image")))
                    .append("\"><div class=\"product-price\"><span class=\"current\">").append(euro(p)).append("</span></div></div>");
        }
        html.append("</div>");
        if (page * PAGE_SIZE < products.size()) {
            Map<String, String> next = new LinkedHashMap<>(query);
            next.put("pg", String.valueOf(page + 1));
            html.append("<a class=\"next\" href=\"").append(esc("/" + path + query(next, "?"))).append("\">Volgende</a>");
        }
        return html.append("</body></html>").toString();
    }

    private String detail(JsonObject p) {
        return "<html><body><div class=\"container-fluid product-body\"><h1>" + esc(StandInBackend.str(p, "title")) + "</h1>"
                + "<div class=\"p-image\"><picture><source srcset=\"" + backend.image(StandInBackend.str(p, "image")) + "\"></picture></div>"
                + "<div class=\"radio-list\"><div><label>" + euro(p) + "</label></div></div>"
                + "<p class=\"font-paragraph\">" + esc(StandInBackend.str(p, "description")) + "</p></div></body></html>";
    }

    /**
     * The same page with these parameters; a category page has its ct in the path.
     */
    private static String link(String path, Map<String, String> params) {
        Map<String, String> own = new LinkedHashMap<>(params);
        if (CATEGORY.matcher(path).matches()) {
            own.remove("ct");
        }
        return esc("/" + path + query(own, "?"));
    }

    private static String query(Map<String, String> params, String first) {
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            q.append(q.length() == 0 ? first : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return q.toString();
    }

    private static String productPath(JsonObject p) {
        return "/" + StandInBackend.str(p, "title").toLowerCase().replaceAll("[^a-z0-9]+", "-") + "-pr" + StandInBackend.str(p, "id");
    }

    private static String euro(JsonObject p) {
        return "\u20ac " + StandInBackend.str(p, "price").replace('.', ',');
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
