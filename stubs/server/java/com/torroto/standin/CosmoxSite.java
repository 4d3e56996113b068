// Stand-in for www.eci.nl: its pages, rendered from the data file's Cosmox products in the HTML shape of the built-in rules.
package com.torroto.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.torroto.standin.CoolblueSite.esc;
import static com.torroto.standin.CoolblueSite.link;
import static com.torroto.standin.StandInBackend.str;

/**
 * Pages: /boeken/id (product page), the search page (fh_search=) and /&lt;category&gt;/... (the products whose
 * "category" is that first path segment): product lists with an author filter (auteur), sorting (SortField and
 * SortDirection, which the app merges in from a sort option's data-value) and pages (pageindex).
 */
class CosmoxSite implements StandInBackend.Route {

    /**
     * Lists two products a page, where the real site's list pages hold far more.
     */
    private static final int PAGE_SIZE = 2;
    private static final Pattern PRODUCT = Pattern.compile("boeken/(\\d+)");
    private static final String SEARCH = "INTERSHOP/web/WFS/shop-eci_nl-Site/nl_NL/-/EUR/ViewSRSearch-Start";
    private static final String[][] SORTS = {{"timessoldweek_nlec", "DES", "Populariteit"}, {"price", "ASC", "Prijs laag-hoog"}, {"price", "DES", "Prijs hoog-laag"}};

    private final StandInBackend backend;

    CosmoxSite(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> query) {
        Matcher m = PRODUCT.matcher(path);
        if (m.matches()) {
            JsonObject p = backend.product("COSMOX", m.group(1));
            return p == null ? null : product(p);
        }
        if (path.equals(SEARCH)) {
            String term = query.getOrDefault("fh_search", "").toLowerCase();
            return list(path, query, p -> str(p, "title").toLowerCase().contains(term));
        }
        String category = path.split("/")[0];
        return list(path, query, p -> category.equals(str(p, "category")));
    }

    private String list(String path, Map<String, String> query, Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        Set<String> authors = new LinkedHashSet<>();
        String author = query.get("auteur");
        for (JsonObject p : backend.products()) {
            if (str(p, "shop").equals("COSMOX") && filter.test(p)) {
                authors.add(str(p, "author"));
                if (author == null || author.equals(str(p, "author"))) {
                    found.add(p);
                }
            }
        }
        if (authors.isEmpty()) {
            return null;
        }
        String field = query.getOrDefault("SortField", "timessoldweek_nlec");
        Comparator<JsonObject> order = field.equals("price") ? Comparator.comparingDouble(p -> Double.parseDouble(str(p, "price")))
                : Comparator.comparingDouble(p -> p.get("rating").getAsDouble());
        found.sort("DES".equals(query.getOrDefault("SortDirection", "DES")) ? order.reversed() : order);
        int page = Integer.parseInt(query.getOrDefault("pageindex", "1"));
        StringBuilder html = new StringBuilder("<html><body><div class=\"col-xs-8 col-sm-3 pull-right\"><ul class=\"dropdown-menu\">");
        for (String[] s : SORTS) {
            boolean active = s[0].equals(field) && s[1].equals(query.getOrDefault("SortDirection", "DES"));
            html.append("<li><a class=\"dropdown-menu-item").append(active ? " active" : "").append("\" data-value=\"&amp;SortField=").append(s[0])
                    .append("&amp;SortDirection=").append(s[1]).append("\">").append(s[2]).append("</a></li>");
        }
        html.append("</ul></div><div class=\"sidepanel-content\"><div class=\"panel panel-default\"><h4 class=\"panel-title\"><a>Auteur</a></h4><ul>");
        for (String a : authors) {
            // the chosen author's link drops the filter again
            html.append("<li><a href=\"").append(link("/" + path, query, "auteur", a.equals(author) ? null : a)).append("\">").append(esc(a)).append("</a></li>");
        }
        html.append("</ul></div></div><div class=\"page-content\"><div class=\"grid\">");
        for (JsonObject p : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
            html.append("<div><a data-type=\"view\" href=\"/boeken/").append(str(p, "id")).append("\"><span class=\"title\">").append(esc(str(p, "title")))
                    .append("</span></a><a class=\"person\">").append(esc(str(p, "author"))).append("</a><div class=\"image wrapper\"><img src=\"")
                    .append(backend.image(str(p, "image"))).append("\"></div>").append(stars(p, "pd-meta-beoordeling rating small space-mb-half"))
                    .append("<div class=\"price\"><p class=\"text-right\">&euro; ").append(price(str(p, "price"))).append("</p>")
                    .append(str(p, "price").equals(str(p, "listPrice")) ? "" : "<p class=\"text-right\"><del>" + price(str(p, "listPrice")) + "</del></p>")
                    .append("</div></div>");
        }
        html.append("</div></div>");
        if (page * PAGE_SIZE < found.size()) {
            html.append("<ul class=\"pagination\"><li><a class=\"next\" href=\"").append(link("/" + path, query, "pageindex", String.valueOf(page + 1)))
                    .append("\">Volgende</a></li></ul>");
        }
        return html.append("</body></html>").toString();
    }

    private String product(JsonObject p) {
        return "<html><body><div itemprop=\"mainEntity\"><div class=\"description\"><h1>" + esc(str(p, "title")) + "</h1>"
                + "<div class=\"readmore-content\">" + esc(str(p, "description")) + "</div></div>"
                + "<div class=\"product-image-carousel-nav\"><div><img src=\"" + backend.image(str(p, "image")) + "\"></div></div>"
                + stars(p, "pd-meta-beoordeling rating small")
                + "<div class=\"price-primary\"><span class=\"price\">&euro; " + price(str(p, "price")) + "</span></div>"
                + (str(p, "price").equals(str(p, "listPrice")) ? "" : "<div class=\"price-secondary\"><span class=\"price-old\">" + price(str(p, "listPrice")) + "</span></div>")
                + "<div class=\"row details-list\"><ul><li>Auteur<span>" + esc(str(p, "author")) + "</span></li></ul></div>"
                + "</div></body></html>";
    }

    /**
     * One star element per whole point of the rating.
     */
    private static String stars(JsonObject p, String cssClass) {
        return "<span class=\"" + cssClass + "\">" + "<i class=\"fa fa-star\"></i>".repeat((int) p.get("rating").getAsDouble()) + "</span>";
    }

    private static String price(String price) {
        return price.replace('.', ',');
    }
}
