/*
 * A stand-in for the order service, which can't be had here; not the real service. It keeps order items in
 * memory, as JSON objects keyed by baseOrderItemId, and answers every path of OrderRestServiceImpl from them
 * and from stubs/order-config.json.
 */
package stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;

public class OrderServiceStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /** Request fields that select items, each to the item field it must match. */
    private static final Map<String, String> SELECTORS = Map.of("factoryId", "factoryId", "baseOrderItemId", "baseOrderItemId",
            "baseOrderItemIds", "baseOrderItemId", "bctxHash", "bctxHash", "bctxHashes", "bctxHash", "shippableId", "shippableId");

    private final Map<String, ObjectNode> items = new LinkedHashMap<>();
    private final JsonNode config;
    private final HttpServer server;
    private int nextId = 1;

    public OrderServiceStub(int port) throws IOException {
        config = MAPPER.readTree(new File("stubs/order-config.json"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Order service stand-in on port " + new OrderServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 9100).port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            ObjectNode request = "POST".equals(exchange.getRequestMethod())
                    ? (ObjectNode) MAPPER.readTree(exchange.getRequestBody()) : query(exchange.getRequestURI().getRawQuery());
            body = MAPPER.writeValueAsString(answer(exchange.getRequestURI().getPath(), request));
        } catch (RuntimeException e) {
            status = e instanceof NoSuchElementException ? 404 : 500;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object answer(String path, ObjectNode request) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        return switch (path) {
            case "/api/v1/order/createOrUpdate" -> {
                List<String> ids = new ArrayList<>();
                for (JsonNode node : request.path("orderItems")) {
                    ObjectNode item = ((ObjectNode) node).set("factoryId", request.get("factoryId"));
                    if (!item.hasNonNull("baseOrderItemId")) {
                        item.put("baseOrderItemId", "OI-" + nextId++);
                    }
                    ids.add(item.get("baseOrderItemId").asText());
                    items.put(ids.get(ids.size() - 1), item);
                }
                yield Map.of("baseOrderItemIds", ids);
            }
            case "/api/v1/order/cancel" -> idsOf("cancelledBaseOrderItemIds", request, item -> item.put("status", "CANCELLED"));
            case "/api/v1/order/deleteOrders" -> idsOf("deletedBaseOrderItemIds", request, item -> items.remove(item.get("baseOrderItemId").asText()));
            case "/api/v1/order/progress/update" -> {
                select(request).forEach(item -> item.set("progress", request.get("progress")));
                yield request.without("factoryId");
            }
            case "/api/v1/order/details/byBaseOrderItemId" -> select(request).stream().findFirst().orElseThrow(() -> new NoSuchElementException(
                    "No order item " + request.path("baseOrderItemId").path(0).asText() + " in factory " + request.path("factoryId").path(0).asText()));
            case "/api/v1/order/details/byShippableId" -> Map.of("shippableId", request.path("shippableId").path(0).asText(), "orderItems", select(request));
            case "/api/v1/order/details/byBaseOrderItemIds", "/api/v1/order/details/byBctxHashes" -> select(request);
            case "/api/v1/order/orderItemId/byBCTX" -> MAPPER.createObjectNode().put("baseOrderItemId",
                    select(request).stream().findFirst().map(item -> item.get("baseOrderItemId").asText()).orElse(null));
            case "/api/v1/order/getOrderInfoByBctx" -> Map.of("orderItems", select(request));
            case "/api/v1/order/getOrderTagDetailsByBctx" -> {
                ObjectNode tags = MAPPER.createObjectNode();
                select(request).forEach(item -> tags.set(item.path("bctxHash").asText(), item.get("tags")));
                yield Map.of("tagsByBctxHash", tags);
            }
            case "/api/v1/order/filters", "/api/v2/order/filters", "/api/v1/orderPlanFilter" ->
                    Map.of("filters", fieldValues(matching(select(request), request.path("selected"))));
            case "/api/v1/order/fieldsListing", "/api/v2/order/fieldsListing" ->
                    Map.of("values", fieldValues(select(request)).getOrDefault(request.path("fieldKey").asText(), Set.of()));
            case "/api/v1/order/config" -> Optional.ofNullable(config.path("templates").get(request.path("subjectKey").path(0).asText()))
                    .orElseThrow(() -> new NoSuchElementException("No order config for " + request.path("subjectKey").path(0).asText()));
            case "/api/v1/order/editableFields" -> config.get("editableFields");
            default -> switch (path.substring(0, path.length() - id.length())) {
                case "/api/v1/order/item/byFactoryId/", "/api/v1/order/itemDetails/byFactoryId/" -> Map.of("orderItems", matching(factoryItems(id), request));
                case "/api/v1/order/itemDetailsByBctx/" -> Map.of("orderItems", select(request.put("factoryId", id)));
                case "/api/v1/order/config/editable/byFactoryId/" -> Map.of("editable", factoryItems(id).isEmpty());
                case "/api/v2/order/listing/byFactoryId/", "/api/v1/oiApp/order/listing/byFactoryId/" -> {
                    int page = request.remove("page").path(0).asInt();
                    int pageSize = request.remove("pageSize").path(0).asInt();
                    List<ObjectNode> found = matching(factoryItems(id), request);
                    yield Map.of("orderItems", found.stream().skip((long) (page - 1) * pageSize).limit(pageSize).toList(),
                            "page", page, "pageSize", pageSize, "total", found.size());
                }
                default -> throw new NoSuchElementException("No path " + path);
            };
        };
    }

    /** The items that the request's factoryId, baseOrderItemId(s), bctxHash(es) and shippableId select, where given. */
    private List<ObjectNode> select(JsonNode request) {
        return items.values().stream().filter(item -> SELECTORS.entrySet().stream().allMatch(selector -> {
            JsonNode given = request.get(selector.getKey());
            List<JsonNode> accepted = given == null || given.isNull() ? null : given.isArray() ? MAPPER.convertValue(given, new TypeReference<>() {}) : List.of(given);
            return accepted == null || accepted.contains(item.path(selector.getValue()));
        })).toList();
    }

    private List<ObjectNode> factoryItems(String factoryId) {
        return select(MAPPER.createObjectNode().put("factoryId", factoryId));
    }

    private Map<String, List<String>> idsOf(String name, JsonNode request, Consumer<ObjectNode> action) {
        List<ObjectNode> found = select(request);
        found.forEach(action);
        return Map.of(name, found.stream().map(item -> item.get("baseOrderItemId").asText()).toList());
    }

    /** The items whose order fields hold, for each field key of the filters, one of its accepted values. */
    private static List<ObjectNode> matching(List<ObjectNode> found, JsonNode filters) {
        Map<String, List<String>> accepted = filters.isObject() ? MAPPER.convertValue(filters, new TypeReference<>() {}) : Map.of();
        return found.stream().filter(item -> {
            Map<String, Set<String>> values = fieldValues(List.of(item));
            return accepted.entrySet().stream().allMatch(filter -> !Collections.disjoint(filter.getValue(), values.getOrDefault(filter.getKey(), Set.of())));
        }).toList();
    }

    /** Each field key's sorted distinct values over the items. */
    private static Map<String, Set<String>> fieldValues(List<ObjectNode> found) {
        Map<String, Set<String>> values = new TreeMap<>();
        found.forEach(item -> item.path("orderFields").forEach(field ->
                values.computeIfAbsent(field.path("k").asText(), key -> new TreeSet<>()).add(field.path("v").asText())));
        return values;
    }

    private static ObjectNode query(String rawQuery) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.computeIfAbsent(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), key -> new ArrayList<>())
                    .add(URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        return MAPPER.valueToTree(params);
    }
}
