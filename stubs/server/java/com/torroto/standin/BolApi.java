// Stand-in for the bol.com Open API v4 catalog (search, lists, products, offers, recommendations, related products), computed from the data file's BOLCOM products and its "bol" section.
package com.torroto.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.torroto.standin.StandInBackend.str;

/**
 * Paths as OpenApiDaoImpl sends them under API_URL: catalog/v4/{search,lists}/?ids=&amp;q=&amp;offset=&amp;limit=&amp;sort=&amp;dataoutput=&amp;offers=&amp;listId=,
 * catalog/v4/products/ID,ID, catalog/v4/offers/ID, catalog/v4/recommendations/ID, catalog/v4/relatedproducts/ID, and the
 * sessions of utils/v4/sessions/ (anonymous) and accounts/v4/login/?token=.
 * The ids of a list are a category of the tree (the root "0" when none) and refinement ids; a product belongs to the category
 * when its "cat" lies under it, and has a refinement when it lists the id (or reaches its minRating).
 */
class BolApi implements StandInBackend.Route {

    private final StandInBackend backend;
    private final JsonObject bol;

    BolApi(StandInBackend backend) {
        this.backend = backend;
        this.bol = backend.data.getAsJsonObject("bol");
    }

    @Override
    public Object answer(HttpExchange exchange, String path, Map<String, String> q) {
        if (path.equals("utils/v4/sessions/") || path.equals("accounts/v4/login/")) {
            // a new session each time; a login's session id starts with the token it logged in with
            JsonObject session = new JsonObject();
            session.addProperty("sessionId", (q.containsKey("token") ? q.get("token") + "-" : "") + UUID.randomUUID());
            return session;
        }
        String[] parts = path.split("/");
        if (parts.length < 3 || !"catalog".equals(parts[0])) {
            return null;
        }
        JsonObject p = parts.length > 3 ? product(parts[3]) : null;
        JsonObject result = new JsonObject();
        switch (parts[2]) {
            case "search":
            case "lists":
                return list(q);
            case "products":
                JsonArray products = new JsonArray();
                for (String id : parts[3].split(",")) {
                    if (product(id) != null) {
                        products.add(json(product(id), q));
                    }
                }
                result.add("products", products);
                return result;
            case "offers":
                if (p == null) {
                    return null;
                }
                result.add("offerData", offerData(p, q.get("offers")));
                return result;
            case "recommendations":
                if (p == null) {
                    return null;
                }
                List<JsonObject> related = new ArrayList<>();
                for (JsonObject other : products()) {
                    // Recommendations here are just every other BOLCOM product under the same
                    // top-level category, whereas the real bol.com catalog API picks its own
                    // recommended products.
                    if (other != p && topCategory(str(other, "cat")) == topCategory(str(p, "cat"))) {
                        related.add(other);
                    }
                }
                result.add("products", page(sorted(related, q.get("sort")), q));
                return result;
            case "relatedproducts":
                if (p == null) {
                    return null;
                }
                String types = q.getOrDefault("types", "");
                if (types.contains("accessories") && p.has("accessories")) {
                    result.add("accessories", p.get("accessories"));
                }
                if (types.contains("product_family") && p.has("family")) {
                    JsonArray members = new JsonArray();
                    for (JsonObject other : products()) {
                        if (str(p, "family").equals(str(other, "family"))) {
                            JsonObject member = new JsonObject();
                            member.addProperty("label", str(other, "variant"));
                            member.addProperty("productId", str(other, "id"));
                            members.add(member);
                        }
                    }
                    JsonObject family = new JsonObject();
                    family.addProperty("label", str(bol.getAsJsonObject("families"), str(p, "family")));
                    family.add("productFamilyMembers", members);
                    JsonArray families = new JsonArray();
                    families.add(family);
                    result.add("productFamilies", families);
                }
                return result;
            default:
                return null;
        }
    }

    /**
     * A search or list: the products of the category that have every refinement asked for, contain every word of q in their title or have q as EAN
     * and, with the deals list id, are sold below their list price; sorted, then one page of them. The subcategories
     * and refinements that have any of those products come with their counts.
     */
    private JsonObject list(Map<String, String> q) {
        JsonObject root = bol.getAsJsonObject("categories");
        JsonObject category = root;
        List<JsonObject> refinements = new ArrayList<>();
        for (String id : q.getOrDefault("ids", "").split(",")) {
            JsonObject c = category(root, id);
            if (c != null && category == root) {
                category = c;
            } else if (refinement(id) != null && !refinements.contains(refinement(id))) {
                refinements.add(refinement(id));
            }
        }
        String term = q.getOrDefault("q", "").toLowerCase();
        String listId = q.get("listId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : products()) {
            boolean match = category(category, str(p, "cat")) != null && (listId == null || listId.equals(str(bol, "dealsList"))
                    && Double.parseDouble(str(p, "price")) < Double.parseDouble(str(p, "listPrice")));
            for (String word : term.split("\\s+")) {
                match &= str(p, "title").toLowerCase().contains(word) || word.equals(str(p, "ean"));
            }
            for (JsonObject r : refinements) {
                match &= has(p, r);
            }
            if (match) {
                found.add(p);
            }
        }
        List<String> output = Arrays.asList(q.getOrDefault("dataoutput", "products").split(","));
        JsonObject result = new JsonObject();
        result.addProperty("totalResultSize", found.size());
        if (output.contains("products")) {
            result.add("products", page(sorted(found, q.get("sort")), q));
        }
        if (output.contains("categories")) {
            JsonArray categories = new JsonArray();
            for (JsonElement e : children(category)) {
                JsonObject c = named(e.getAsJsonObject());
                int count = 0;
                for (JsonObject p : found) {
                    count += category(e.getAsJsonObject(), str(p, "cat")) != null ? 1 : 0;
                }
                c.addProperty("productCount", count);
                if (count > 0) {
                    categories.add(c);
                }
            }
            result.add("categories", categories);
        }
        if (output.contains("refinements")) {
            JsonArray groups = new JsonArray();
            for (JsonElement g : bol.getAsJsonArray("refinementGroups")) {
                JsonArray counted = new JsonArray();
                for (JsonElement r : g.getAsJsonObject().getAsJsonArray("refinements")) {
                    JsonObject refinement = named(r.getAsJsonObject());
                    int count = 0;
                    for (JsonObject p : found) {
                        count += has(p, r.getAsJsonObject()) ? 1 : 0;
                    }
                    refinement.addProperty("productCount", count);
                    if (count > 0) {
                        counted.add(refinement);
                    }
                }
                if (counted.size() > 0) {
                    JsonObject group = named(g.getAsJsonObject());
                    group.add("refinements", counted);
                    groups.add(group);
                }
            }
            result.add("refinementGroups", groups);
        }
        JsonObject original = new JsonObject();
        original.add("category", named(category));
        JsonArray active = new JsonArray();
        for (JsonElement g : bol.getAsJsonArray("refinementGroups")) {
            JsonArray chosen = new JsonArray();
            for (JsonElement r : g.getAsJsonObject().getAsJsonArray("refinements")) {
                if (refinements.contains(r.getAsJsonObject())) {
                    chosen.add(named(r.getAsJsonObject()));
                }
            }
            if (chosen.size() > 0) {
                JsonObject group = named(g.getAsJsonObject());
                group.add("refinements", chosen);
                active.add(group);
            }
        }
        original.add("refinementGroups", active);
        result.add("originalRequest", original);
        return result;
    }

    /**
     * A product as the API gives it; offers only when asked for (all, or the cheapest), specifications with includeattributes.
     */
    private JsonObject json(JsonObject p, Map<String, String> q) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(p, "id"));
        o.addProperty("ean", str(p, "ean"));
        o.addProperty("title", str(p, "title"));
        o.addProperty("summary", str(category(bol.getAsJsonObject("categories"), str(p, "cat")), "name"));
        o.addProperty("rating", Math.round(p.get("rating").getAsDouble() * 10));
        o.addProperty("shortDescription", str(p, "description"));
        JsonArray urls = new JsonArray();
        urls.add(entry("key", "DESKTOP", "value", backend.site(backend.shop("BOLCOM")) + "/nl/p/-/" + str(p, "id") + "/"));
        o.add("urls", urls);
        JsonArray images = new JsonArray();
        images.add(entry("key", "M", "url", backend.image(str(p, "image"))));
        o.add("images", images);
        JsonObject media = entry("key", "1", "url", backend.image(str(p, "image")));
        media.addProperty("type", "IMAGE");
        JsonArray mediaList = new JsonArray();
        mediaList.add(media);
        o.add("media", mediaList);
        if ("true".equals(q.get("includeattributes"))) {
            JsonObject attribute = entry("key", "EAN", "label", "EAN");
            attribute.addProperty("value", str(p, "ean"));
            JsonArray attributes = new JsonArray();
            attributes.add(attribute);
            JsonObject group = new JsonObject();
            group.add("attributes", attributes);
            JsonArray groups = new JsonArray();
            groups.add(group);
            o.add("attributeGroups", groups);
        }
        if (q.get("offers") != null && !q.get("offers").isEmpty()) {
            o.add("offerData", offerData(p, q.get("offers")));
        }
        return o;
    }

    /**
     * bol.com's own offer (seller "0") at the product's price and list price, then the partner offers of the data file.
     */
    private JsonObject offerData(JsonObject p, String type) {
        List<JsonObject> offers = new ArrayList<>();
        offers.add(offer(str(p, "id") + "0", "0", "bol.com", "Nieuw", str(p, "price"), str(p, "listPrice")));
        if (p.has("offers")) {
            for (JsonElement e : p.getAsJsonArray("offers")) {
                JsonObject o = e.getAsJsonObject();
                offers.add(offer(str(p, "id") + offers.size(), str(o, "sellerId"), str(o, "seller"),
                        o.has("condition") ? str(o, "condition") : "Nieuw", str(o, "price"), "0"));
            }
        }
        if ("cheapest".equals(type)) {
            offers = Collections.singletonList(Collections.min(offers, Comparator.comparingDouble(o -> o.get("price").getAsDouble())));
        }
        JsonArray list = new JsonArray();
        offers.forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("offers", list);
        return data;
    }

    private static JsonObject offer(String id, String sellerId, String seller, String condition, String price, String listPrice) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("condition", condition);
        o.addProperty("price", Double.parseDouble(price));
        o.addProperty("listPrice", Double.parseDouble(listPrice));
        // Every offer is given availability code "10" and "Op voorraad", whatever the data file
        // says; the real catalog API reports each offer's own availability.
        o.addProperty("availabilityCode", "10");
        o.addProperty("availabilityDescription", "Op voorraad");
        o.add("seller", entry("id", sellerId, "displayName", seller));
        return o;
    }

    private static JsonObject entry(String key1, String value1, String key2, String value2) {
        JsonObject o = new JsonObject();
        o.addProperty(key1, value1);
        o.addProperty(key2, value2);
        return o;
    }

    private static JsonObject named(JsonObject o) {
        return entry("id", str(o, "id"), "name", str(o, "name"));
    }

    /**
     * Sorted by the API sort value (e.g. "pricedesc"); rank (and date) keep the data file's order.
     */
    private static List<JsonObject> sorted(List<JsonObject> products, String sort) {
        List<JsonObject> result = new ArrayList<>(products);
        Comparator<JsonObject> order = null;
        if (sort != null && sort.startsWith("price")) {
            order = Comparator.comparingDouble(p -> Double.parseDouble(str(p, "price")));
        } else if (sort != null && sort.startsWith("title")) {
            order = Comparator.comparing(p -> str(p, "title"));
        } else if (sort != null && sort.startsWith("rating")) {
            order = Comparator.comparingDouble(p -> p.get("rating").getAsDouble());
        }
        if (order != null) {
            result.sort(sort.endsWith("desc") ? order.reversed() : order);
        }
        return result;
    }

    private JsonArray page(List<JsonObject> products, Map<String, String> q) {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(products.size(), offset + limit); i++) {
            page.add(json(products.get(i), q));
        }
        return page;
    }

    private boolean has(JsonObject p, JsonObject refinement) {
        if (refinement.has("minRating")) {
            return p.get("rating").getAsDouble() >= refinement.get("minRating").getAsDouble();
        }
        return p.has("refinements") && p.getAsJsonArray("refinements").contains(refinement.get("id"));
    }

    private JsonObject refinement(String id) {
        for (JsonElement g : bol.getAsJsonArray("refinementGroups")) {
            for (JsonElement r : g.getAsJsonObject().getAsJsonArray("refinements")) {
                if (str(r.getAsJsonObject(), "id").equals(id)) {
                    return r.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The category with that id in the tree under (and including) node, or null.
     */
    private static JsonObject category(JsonObject node, String id) {
        if (str(node, "id").equals(id)) {
            return node;
        }
        for (JsonElement child : children(node)) {
            JsonObject found = category(child.getAsJsonObject(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonArray children(JsonObject node) {
        return node.has("children") ? node.getAsJsonArray("children") : new JsonArray();
    }

    private JsonObject topCategory(String id) {
        for (JsonElement top : children(bol.getAsJsonObject("categories"))) {
            if (category(top.getAsJsonObject(), id) != null) {
                return top.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> products() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject p : backend.products()) {
            if ("BOLCOM".equals(str(p, "shop"))) {
                result.add(p);
            }
        }
        return result;
    }

    private JsonObject product(String id) {
        return backend.product("BOLCOM", id);
    }
}
