/*
 * Stand-in for the EDSP MyMarket REST service (an outside server): carts, items, reservations,
 * orders and their messages over HTTP on this machine, with Basic authentication. The data lives in
 * memory, seeded from edsp.json beside this file; quantities and totals are computed on every
 * answer. Answers are JSON wrapped in their root name, e.g. {"cart":{...}}.
 * Start: EdspService.start(port) (0 = a free port) or main [port] (default 8091); the app finds it
 * through the system property edsp.url = url().
 */
package edspservice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EdspService implements HttpHandler {
    private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    private static final String BASE = "/rest/mymarket/";

    private final HttpServer server;
    private final String authorization;
    private final JsonNode merchants;
    private final Map<String, ArrayNode> carts = new HashMap<>();
    private final Map<String, ArrayNode> orders = new HashMap<>();
    private int nextOrderId = 2001;

    private EdspService(int port) throws IOException {
        JsonNode data = JSON.readTree(EdspService.class.getResourceAsStream("edsp.json"));
        String credentials = data.path("user").asText() + ":" + data.path("password").asText();
        authorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        merchants = data.get("merchants");
        data.get("carts").properties().forEach(e -> carts.put(e.getKey(), (ArrayNode) e.getValue()));
        data.get("orders").properties().forEach(e -> orders.put(e.getKey(), (ArrayNode) e.getValue()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static EdspService start(int port) throws IOException {
        return new EdspService(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("EDSP service at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8091).url());
    }

    public String url() {
        return host() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    private String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = null;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        if (path.startsWith("/images/")) {
            // not image/png: the JVM's URL.getContent would turn that into an AWT image producer
            type = "application/octet-stream";
            InputStream image = EdspService.class.getResourceAsStream(path.substring(1));
            answer = image == null ? null : image.readAllBytes();
        } else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (path.startsWith(BASE)) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                JsonNode result = answer(exchange.getRequestMethod() + " " + path.substring(BASE.length()),
                        parameters(exchange.getRequestURI().getRawQuery()), body);
                answer = result == null ? null : JSON.writeValueAsBytes(result);
            } catch (IllegalArgumentException | JsonProcessingException e) {
                status = 400;
            }
        }
        if (answer == null && status == 200) {
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer == null ? -1 : answer.length);
        if (answer != null) {
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    private JsonNode answer(String request, Map<String, List<String>> parameters, String body) throws IOException {
        Matcher m;
        if ((m = match("GET carts/([^/]+)", request)) != null) {
            return wrap("cart", cart(m.group(1)));
        }
        if ((m = match("GET carts/([^/]+)/items/count", request)) != null) {
            int count = 0;
            for (JsonNode item : cartItems(m.group(1))) {
                count += item.path("quantity").asInt();
            }
            return wrap("Integer", JSON.getNodeFactory().numberNode(count));
        }
        if ((m = match("POST carts/([^/]+)/items", request)) != null) {
            ArrayNode items = cartItems(m.group(1));
            for (JsonNode added : JSON.readTree(body).path("cartItems").path("items")) {
                if (!merchants.has(added.path("merchant").asText()) || added.path("quantity").asInt() < 1) {
                    throw new IllegalArgumentException();
                }
                ObjectNode item = find(items, added.path("id").asText(), added.path("merchant").asText());
                if (item == null) {
                    items.add(added.deepCopy());
                } else {
                    item.put("quantity", item.path("quantity").asInt() + added.path("quantity").asInt());
                }
            }
            return wrap("cart", cart(m.group(1)));
        }
        if ((m = match("PUT carts/([^/]+)/items/([^/]+)", request)) != null) {
            JsonNode changed = JSON.readTree(body).path("cartItem");
            ObjectNode item = find(cartItems(m.group(1)), m.group(2), changed.path("merchant").asText(null));
            if (item == null || changed.path("quantity").asInt() < 1) {
                return null;
            }
            item.put("quantity", changed.path("quantity").asInt());
            return wrap("cart", cart(m.group(1)));
        }
        if ((m = match("DELETE carts/([^/]+)/merchants/([^/]+)/items/([^/]+)", request)) != null) {
            for (Iterator<JsonNode> it = cartItems(m.group(1)).iterator(); it.hasNext(); ) {
                JsonNode item = it.next();
                if (item.path("id").asText().equals(m.group(3)) && item.path("merchant").asText().equals(m.group(2))) {
                    it.remove();
                    return wrap("cart", cart(m.group(1)));
                }
            }
            return null;
        }
        if ((m = match("POST carts/([^/]+)/reserve", request)) != null) {
            return wrap("reservationResult", JSON.createObjectNode().set("orders", reserve(m.group(1))));
        }
        if ((m = match("GET users/([^/]+)/orders", request)) != null) {
            List<String> states = parameters.getOrDefault("state", List.of());
            ArrayNode matching = JSON.createArrayNode();
            for (JsonNode order : userOrders(m.group(1))) {
                boolean selected = states.isEmpty();
                for (JsonNode item : order.path("items")) {
                    selected |= states.contains(item.path("state").asText());
                }
                if (selected) {
                    matching.add(order((ObjectNode) order));
                }
            }
            int start = Math.min(number(parameters, "startIndex"), matching.size());
            int end = Math.min(start + number(parameters, "maxResults"), matching.size());
            ObjectNode page = JSON.createObjectNode().put("totalCount", matching.size());
            ArrayNode pageOrders = page.putArray("orders");
            for (int i = start; i < end; i++) {
                pageOrders.add(matching.get(i));
            }
            return wrap("orders", page);
        }
        if ((m = match("GET users/([^/]+)/orders/([^/]+)", request)) != null) {
            ObjectNode order = find(userOrders(m.group(1)), m.group(2), null);
            return order == null ? null : wrap("order", order(order));
        }
        if ((m = match("PUT users/([^/]+)/orders/([^/]+)/message/?", request)) != null) {
            ObjectNode order = find(userOrders(m.group(1)), m.group(2), null);
            if (order == null || body.isBlank()) {
                return null;
            }
            order.withArray("messages").addObject().put("text", body)
                    .put("date", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()).put("fromMerchant", false);
            return wrap("order", order(order));
        }
        if ((m = match("PUT users/([^/]+)/orders/([^/]+)/items/([^/]+)/cancel", request)) != null) {
            ObjectNode order = find(userOrders(m.group(1)), m.group(2), null);
            ObjectNode item = order == null ? null : find((ArrayNode) order.path("items"), m.group(3), null);
            if (item == null) {
                return null;
            }
            item.put("state", "CANCELED");
            return wrap("order", order(order));
        }
        return null;
    }

    /** Turns the cart into one pending order per merchant and empties it. */
    private ArrayNode reserve(String sessionId) {
        ArrayNode items = cartItems(sessionId);
        if (items.isEmpty()) {
            throw new IllegalArgumentException();
        }
        Map<String, ObjectNode> byMerchant = new LinkedHashMap<>();
        for (JsonNode item : items) {
            ObjectNode order = byMerchant.computeIfAbsent(item.path("merchant").asText(), merchant -> {
                ObjectNode created = JSON.createObjectNode().put("id", "O-" + nextOrderId++).put("merchant", merchant);
                created.putArray("items");
                created.putArray("messages");
                return created;
            });
            ((ObjectNode) order.withArray("items").addObject().setAll((ObjectNode) item)).put("state", "PENDING");
        }
        items.removeAll();
        ArrayNode result = JSON.createArrayNode();
        List<ObjectNode> created = new ArrayList<>(byMerchant.values());
        for (int i = created.size() - 1; i >= 0; i--) {
            userOrders(sessionId).insert(0, created.get(i));
        }
        created.forEach(order -> result.add(order(order)));
        return result;
    }

    private ObjectNode cart(String sessionId) {
        ObjectNode cart = JSON.createObjectNode().put("id", sessionId);
        ArrayNode groups = cart.putArray("cartItems");
        Map<String, ObjectNode> byMerchant = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonNode item : cartItems(sessionId)) {
            ObjectNode group = byMerchant.computeIfAbsent(item.path("merchant").asText(), merchant -> {
                ObjectNode created = merchant(groups.addObject(), merchant).put("quantity", 0).put("totalPrice", BigDecimal.ZERO);
                created.putArray("items");
                return created;
            });
            BigDecimal price = item.path("price").decimalValue().multiply(BigDecimal.valueOf(item.path("quantity").asInt()));
            group.withArray("items").add(withLink(item));
            group.put("quantity", group.path("quantity").asInt() + item.path("quantity").asInt());
            group.put("totalPrice", group.path("totalPrice").decimalValue().add(price));
            total = total.add(price);
        }
        return cart.put("totalPrice", total);
    }

    /** An order as answered: with its merchant's data and the total of the items not cancelled. */
    private ObjectNode order(ObjectNode stored) {
        ObjectNode order = merchant(stored.deepCopy(), stored.path("merchant").asText());
        BigDecimal total = BigDecimal.ZERO;
        ArrayNode items = order.putArray("items");
        for (JsonNode item : stored.path("items")) {
            items.add(withLink(item));
            if (!"CANCELED".equals(item.path("state").asText())) {
                total = total.add(item.path("price").decimalValue().multiply(BigDecimal.valueOf(item.path("quantity").asInt())));
            }
        }
        return order.put("totalPrice", total);
    }

    private ObjectNode merchant(ObjectNode node, String merchant) {
        node.put("merchant", merchant);
        if (merchants.has(merchant)) {
            node.setAll((ObjectNode) merchants.get(merchant));
        }
        return node;
    }

    /** Seeded image links are paths on this server. */
    private JsonNode withLink(JsonNode item) {
        ObjectNode copy = item.deepCopy();
        if (copy.path("thumbnailLink").asText().startsWith("/")) {
            copy.put("thumbnailLink", host() + copy.path("thumbnailLink").asText());
        }
        return copy;
    }

    private ArrayNode cartItems(String sessionId) {
        return carts.computeIfAbsent(sessionId, id -> JSON.createArrayNode());
    }

    private ArrayNode userOrders(String sessionId) {
        return orders.computeIfAbsent(sessionId, id -> JSON.createArrayNode());
    }

    private static ObjectNode find(ArrayNode nodes, String id, String merchant) {
        for (JsonNode node : nodes) {
            if (node.path("id").asText().equals(id) && (merchant == null || merchant.equals(node.path("merchant").asText()))) {
                return (ObjectNode) node;
            }
        }
        return null;
    }

    private static Matcher match(String pattern, String request) {
        Matcher m = Pattern.compile(pattern).matcher(request);
        return m.matches() ? m : null;
    }

    private static ObjectNode wrap(String rootName, JsonNode value) {
        return (ObjectNode) JSON.createObjectNode().set(rootName, value);
    }

    private static int number(Map<String, List<String>> parameters, String name) {
        try {
            return Integer.parseInt(parameters.get(name).get(0));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(name);
        }
    }

    private static Map<String, List<String>> parameters(String query) {
        Map<String, List<String>> parameters = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                parameters.computeIfAbsent(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }
}
