// Stand-in for the show's web shop at shop.example: small
// HTML pages from stubs/data/shop/shop.json for the settings' shop_url, shop_nav_pages, shop_basket_url and
// shop_search_url. Pages: / (the collections), /collections/<c> (case-insensitive handle, as the app's deep
// links name a collection by its tab title), /collections/<c>/products/<p> and /products/<p> (with a WhatsApp
// share link and, for products that have one, a try-on link, both links the app hands out), /search?q=,
// /cart (the basket; it reports its item count through the app's JS bridge, Android.cartQuantity("N")),
// /cart/add?product=<p> and /cart/remove?product=<p>, which change the basket and redirect to
// /cart?<shop_basket_cookie>=N, the URL the app reads the count from. A basket is kept per "cart" cookie. Every
// request is kept (shop().requests()), for tests to read.
package stub.server.shop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.Show;
import stub.server.StandInServer;

public final class Shop implements Route {

    public static final String HOST = "shop.example";

    private static Shop shop;

    private final JsonObject collections;
    private final JsonObject products;
    private final String countParameter;
    /** cart cookie → product handle → quantity. */
    private final Map<String, Map<String, Integer>> carts = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();

    public static synchronized void register() {
        try {
            shop = new Shop();
            StandInServer.ROUTES.add(shop);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Shop() throws IOException {
        JsonObject data = JsonParser.parseString(Show.read("shop/shop.json")).getAsJsonObject();
        collections = data.getAsJsonObject("collections");
        products = data.getAsJsonObject("products");
        countParameter = JsonParser.parseString(Show.read("lvis/settings.json")).getAsJsonObject()
                .getAsJsonObject("all").get("shop_basket_cookie").getAsString();
    }

    public static Shop shop() {
        return shop;
    }

    /** The requests the shop was sent, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public synchronized Response serve(Request request) {
        if (!request.host.equals(HOST)) {
            return null;
        }
        requests.add(request);
        String[] path = request.path.replaceAll("/+$", "").split("/");
        String cart = cookie(request, "cart");
        if (path.length < 2) {
            StringBuilder list = new StringBuilder();
            for (Map.Entry<String, JsonElement> collection : collections.entrySet()) {
                list.append(link("/collections/" + collection.getKey(),
                        collection.getValue().getAsJsonObject().get("title").getAsString()));
            }
            return page("Shop", list.toString(), cart);
        }
        switch (path[1]) {
            case "collections": {
                String handle = path.length > 2 ? path[2].toLowerCase(Locale.ROOT) : "";
                if (!collections.has(handle)) {
                    return notFound("collection " + handle);
                }
                if (path.length == 5 && path[3].equals("products")) {
                    return product(path[4], cart);
                }
                JsonObject collection = collections.getAsJsonObject(handle);
                StringBuilder list = new StringBuilder();
                for (JsonElement product : collection.getAsJsonArray("products")) {
                    list.append(link("/collections/" + handle + "/products/" + product.getAsString(),
                            products.getAsJsonObject(product.getAsString()).get("title").getAsString()));
                }
                return page(collection.get("title").getAsString(), list.toString(), cart);
            }
            case "products":
                return path.length == 3 ? product(path[2], cart) : notFound(request.path);
            case "search": {
                String query = request.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, JsonElement> product : products.entrySet()) {
                    String title = product.getValue().getAsJsonObject().get("title").getAsString();
                    if (!query.isEmpty() && title.toLowerCase(Locale.ROOT).contains(query)) {
                        list.append(link("/products/" + product.getKey(), title));
                    }
                }
                return page("Search: " + query, list.length() > 0 ? list.toString() : "<p>Nothing found.</p>", cart);
            }
            case "cart":
                return path.length == 2 ? basket(cart) : change(path.length == 3 ? path[2] : "", request, cart);
            default:
                return notFound(request.path);
        }
    }

    private Response product(String handle, String cart) {
        if (!products.has(handle)) {
            return notFound("product " + handle);
        }
        JsonObject product = products.getAsJsonObject(handle);
        String title = product.get("title").getAsString();
        String body = "<img src=\"" + product.get("image").getAsString() + "\" width=\"120\">"
                + "<p>£" + product.get("price").getAsString() + "</p>"
                + link("/cart/add?product=" + handle, "Add to basket")
                + link("https://api.whatsapp.com/send?text=" + title.replace(' ', '+') + "+https://" + HOST
                + "/products/" + handle, "Share on WhatsApp")
                + (product.has("try_on") ? link(product.get("try_on").getAsString(), "Try it on") : "");
        return page(title, body, cart);
    }

    private Response basket(String cart) {
        Map<String, Integer> lines = carts.getOrDefault(cart, new LinkedHashMap<>());
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            String title = products.getAsJsonObject(line.getKey()).get("title").getAsString();
            list.append("<p>").append(line.getValue()).append(" × ").append(title).append(' ')
                    .append("<a href=\"/cart/remove?product=").append(line.getKey()).append("\">Remove</a></p>");
        }
        String body = (list.length() > 0 ? list.toString() : "<p>Your basket is empty.</p>")
                + "<script>Android.cartQuantity(\"" + count(cart) + "\");</script>";
        return page("Basket", body, cart);
    }

    private Response change(String action, Request request, String cart) {
        String product = request.query.get("product");
        if (!action.matches("add|remove") || product == null || !products.has(product)) {
            return notFound(request.path + " " + product);
        }
        if (cart == null) {
            cart = UUID.randomUUID().toString();
        }
        Map<String, Integer> lines = carts.computeIfAbsent(cart, c -> new LinkedHashMap<>());
        if (action.equals("add")) {
            lines.merge(product, 1, Integer::sum);
        } else if (lines.containsKey(product) && lines.merge(product, -1, Integer::sum) == 0) {
            lines.remove(product);
        }
        return new Response(302, "text/plain; charset=utf-8", new byte[0])
                .header("Location", "https://" + HOST + "/cart?" + countParameter + "=" + count(cart))
                .header("Set-Cookie", "cart=" + cart + "; Path=/");
    }

    private int count(String cart) {
        int count = 0;
        for (int quantity : carts.getOrDefault(cart, new HashMap<>()).values()) {
            count += quantity;
        }
        return count;
    }

    private Response page(String title, String body, String cart) {
        return Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>" + body
                + link("/cart", "Basket (" + count(cart) + ")") + "</body></html>");
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    private static Response notFound(String what) {
        return new Response(404, "text/html; charset=utf-8",
                ("<html><body><h1>Not found</h1><p>" + what + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String cookie(Request request, String name) {
        String cookies = request.header("cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }
}
