/*
 * Exercises OrderRestService over HTTP against OrderServiceStub. Class setup starts the stub on a
 * free port and points the n-data-integrations-service-url property at it. Only then does it build
 * the Play application, so the injected client sees that address. Most tests save three items
 * through the client and then check which of the returned ids another call gives back. Items stay
 * in the stub for the whole class, hence a new factory id per test. One test computes a bctx hash
 * locally, with no call to the service.
 */
package draberen.client.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.typesafe.config.ConfigFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import draberen.dtos.factory_config.TemplateObjects.FieldKey;
import draberen.dtos.models.OrderTemplateDTO;
import draberen.dtos.order.DeleteOrderDTOs;
import draberen.dtos.order.GetOrderItemIdDTOs;
import draberen.dtos.order.OrderDTOs;
import draberen.dtos.order.OrderDetailDTOs.OrderItemOutputV2DTO;
import draberen.dtos.order.OrderItemsByBctxDTOs;
import draberen.dtos.order.OrderListingDTOs;
import draberen.dtos.order.OrderRequestDTOs;
import draberen.dtos.order.SearchDTOs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
import play.libs.F;
import play.libs.Json;
import stubs.OrderServiceStub;

/**
 * Runs each call through the client that the Play application injects, against the stand-in order service.
 * Each test keeps its order items in a factory of its own.
 */
public class OrderRestServiceTest {

    private static OrderServiceStub stub;
    private static Application app;
    private static OrderRestService orders;

    @BeforeClass
    public static void startServiceAndApplication() throws Exception {
        // Port 0 lets the OS choose a free port; port() then reports the one actually bound.
        stub = new OrderServiceStub(0);
        System.setProperty("n-data-integrations-service-url", "http://localhost:" + stub.port());
        // ConfigFactory caches what load() returns, system properties included; without this, a
        // config loaded before the property was set could hide it.
        ConfigFactory.invalidateCaches();
        app = new GuiceApplicationBuilder().build();
        orders = app.injector().instanceOf(OrderRestService.class);
    }

    @AfterClass
    public static void stopApplicationAndService() {
        play.api.Play.stop(app.asScala());
        stub.stop();
    }

    private static <T> T join(CompletionStage<T> stage) {
        // A failed stage throws CompletionException here, so a failing call fails the test at this
        // point.
        return stage.toCompletableFuture().join();
    }

    private static OrderDTOs.OrderField<String> field(String key, String value) {
        return new OrderDTOs.OrderField<>(new FieldKey(key), value);
    }

    /**
     * Tags come from the hash, so h1 gets [tag-h1]; STYLE is field 0 and COLOUR is field 1, which
     * later index checks rely on.
     */
    private static OrderItemOutputV2DTO item(String bctxHash, String shippableId, String style, String colour) {
        OrderItemOutputV2DTO item = new OrderItemOutputV2DTO();
        item.bctxHash = bctxHash;
        item.shippableId = shippableId;
        item.tags = List.of("tag-" + bctxHash);
        item.orderFields = List.of(field("STYLE", style), field("COLOUR", colour));
        return item;
    }

    /**
     * Sends every item in one request; callers index the returned ids in the order the items were
     * given.
     */
    private static List<String> save(String factoryId, OrderItemOutputV2DTO... items) {
        OrderRequestDTOs.InsertOrUpdateOrderRequest request = new OrderRequestDTOs.InsertOrUpdateOrderRequest();
        request.factoryId = factoryId;
        request.orderItems = List.of(items);
        return join(orders.insertOrUpdateOrder(request)).baseOrderItemIds;
    }

    /** Saves three items: h1 and h2 on shippable S1, h3 on S2; TEE-9 NAVY, TEE-9 RED and POLO NAVY. */
    private static List<String> saveThree(String factoryId) {
        // In the result, index 0 is h1, 1 is h2 and 2 is h3.
        return save(factoryId, item("h1", "S1", "TEE-9", "NAVY"), item("h2", "S1", "TEE-9", "RED"), item("h3", "S2", "POLO", "NAVY"));
    }

    private static List<String> ids(List<OrderItemOutputV2DTO> items) {
        return items.stream().map(item -> item.baseOrderItemId).collect(Collectors.toList());
    }

    private static List<OrderItemOutputV2DTO> byIds(String factoryId, List<String> baseOrderItemIds) {
        OrderRequestDTOs.OrderDetailsByOrderIdsRequest request = new OrderRequestDTOs.OrderDetailsByOrderIdsRequest();
        request.factoryId = factoryId;
        request.baseOrderItemIds = baseOrderItemIds;
        return join(orders.getOrderDetailsByBaseOrderItemIds(request));
    }

    @Test
    public void bctxHashOrdersByTemplateAndLeavesOutDeliveryFields() {
        // The fields are out of fieldOrder, so the expected string checks ordering: STYLE (1),
        // then COLOUR (2).
        OrderTemplateDTO template = Json.fromJson(Json.parse("{\"factoryId\":\"F1\",\"orderFields\":["
                + "{\"key\":\"SIZE\",\"fieldOrder\":3},{\"key\":\"DESTINATION\",\"fieldOrder\":5},{\"key\":\"COLOUR\",\"fieldOrder\":2},"
                + "{\"key\":\"DELIVERY_DATE\",\"fieldOrder\":4},{\"key\":\"STYLE\",\"fieldOrder\":1}]}"), OrderTemplateDTO.class);
        // No SIZE is given, and DESTINATION and DELIVERY_DATE are expected to be dropped, so only
        // STYLE and COLOUR reach the string.
        List<OrderDTOs.OrderField<String>> fields = List.of(field("COLOUR", " navy "), field("DESTINATION", "Oslo"),
                field("STYLE", "tee-9"), field("DELIVERY_DATE", "2026-12-01"));

        F.Tuple<OrderDTOs.OrderItemBctxHash, String> prepared = OrderRestService.orderItemBctxHash(fields, template, true);
        // With true, the factory id leads and the values are trimmed and upper-cased: "tee-9"
        // becomes TEE-9 and " navy " becomes NAVY.
        assertEquals("F1,TEE-9,NAVY", prepared._2);
        assertEquals("e219598663c3157ca6524911ed5d05e7", prepared._1.getHash());

        F.Tuple<OrderDTOs.OrderItemBctxHash, String> raw = OrderRestService.orderItemBctxHash(fields, template, false);
        // With false the raw values are kept, spaces included, so the two hashes differ.
        assertEquals("F1,tee-9, navy ", raw._2);
        assertNotEquals(prepared._1.getHash(), raw._1.getHash());
    }

    @Test
    public void createsThenUpdatesOrderItems() {
        List<String> created = save("FC", item("h1", "S1", "TEE-9", "NAVY"), item("h2", "S1", "TEE-9", "RED"));
        assertEquals(2, created.stream().distinct().count());

        OrderItemOutputV2DTO changed = item("h1", "S1", "TEE-9", "GREEN");
        // Setting the saved id turns this save into an update, and the response holds only that
        // id.
        changed.baseOrderItemId = created.get(0);
        assertEquals(List.of(created.get(0)), save("FC", changed));

        List<OrderItemOutputV2DTO> stored = byIds("FC", created);
        assertEquals(created, ids(stored));
        // Index 1 is COLOUR; the key check relies on FieldKey being equal by name.
        assertEquals("GREEN", stored.get(0).orderFields.get(1).getV());
        assertEquals(new FieldKey("COLOUR"), stored.get(0).orderFields.get(1).getK());
    }

    @Test
    public void cancelsOnlyTheGivenItems() {
        List<String> saved = saveThree("FX");
        OrderRequestDTOs.CancelOrderRequest request = new OrderRequestDTOs.CancelOrderRequest();
        request.factoryId = "FX";
        request.baseOrderItemIds = List.of(saved.get(1));
        assertEquals(List.of(saved.get(1)), join(orders.cancelOrder(request)).cancelledBaseOrderItemIds);
        // Maps each item to whether it is cancelled: only h2, the middle one, is.
        assertEquals(List.of(false, true, false), byIds("FX", saved).stream().map(item -> "CANCELLED".equals(item.status)).collect(Collectors.toList()));
    }

    @Test
    public void deletesOnlyTheGivenItems() {
        List<String> saved = saveThree("FD");
        DeleteOrderDTOs.DeleteOrdersByBaseIdsRequest request = new DeleteOrderDTOs.DeleteOrdersByBaseIdsRequest();
        request.factoryId = "FD";
        request.baseOrderItemIds = saved.subList(0, 2);
        assertEquals(saved.subList(0, 2), join(orders.deleteOrders(request)).deletedBaseOrderItemIds);
        // Asking for all three ids returns only the one not deleted, so deleted ids are simply
        // absent.
        assertEquals(saved.subList(2, 3), ids(byIds("FD", saved)));
    }

    @Test
    public void updatesProgress() {
        List<String> saved = saveThree("FP");
        OrderRequestDTOs.OrderProgressUpdateRequestDTO request = new OrderRequestDTOs.OrderProgressUpdateRequestDTO();
        request.factoryId = "FP";
        request.baseOrderItemId = saved.get(2);
        request.progress = 40;
        assertEquals(Integer.valueOf(40), join(orders.updateOrderProgress(request)).progress);
        assertEquals(Integer.valueOf(40), byIds("FP", saved).get(2).progress);
        // Only the updated item changes; the first one keeps a null progress.
        assertNull(byIds("FP", saved).get(0).progress);
    }

    @Test
    public void detailsByBaseOrderItemIdGivesLeftForAMissingItem() {
        List<String> saved = saveThree("FB");
        F.Either<String, OrderItemOutputV2DTO> found = join(orders.getOrderDetailsByBaseOrderItemId(saved.get(1), "FB"));
        assertEquals("h2", found.right.get().bctxHash);

        // The same id under another factory is expected as a left holding the error text, not as a
        // failed stage.
        F.Either<String, OrderItemOutputV2DTO> missing = join(orders.getOrderDetailsByBaseOrderItemId(saved.get(1), "OTHER"));
        assertFalse(missing.right.isPresent());
        assertEquals("No order item " + saved.get(1) + " in factory OTHER", missing.left.get());
    }

    @Test
    public void detailsByBaseOrderItemIds() {
        List<String> saved = saveThree("FI");
        assertEquals(List.of(saved.get(0), saved.get(2)), ids(byIds("FI", List.of(saved.get(0), saved.get(2)))));
    }

    @Test
    public void detailsByBctxHashes() {
        List<String> saved = saveThree("FH");
        OrderRequestDTOs.OrderDetailsByBctxHashesRequest request = new OrderRequestDTOs.OrderDetailsByBctxHashesRequest();
        request.factoryId = "FH";
        // The hashes are asked in reverse, yet h2 comes before h3, so results follow the order
        // items were saved.
        request.bctxHashes = List.of("h3", "h2");
        assertEquals(saved.subList(1, 3), ids(join(orders.getOrderDetailsByBctxHashes(request))));
    }

    @Test
    public void detailsByShippableId() {
        List<String> saved = saveThree("FS");
        // The same shippable ids saved in FS2 must not appear in FS's result.
        saveThree("FS2");
        assertEquals(saved.subList(0, 2), ids(join(orders.getOrderDetailsByShippableId("S1", "FS")).orderItems));
    }

    @Test
    public void orderItemIdByBctx() {
        List<String> saved = saveThree("FO");
        OrderRequestDTOs.OrderItemIdBCTXRequest request = new OrderRequestDTOs.OrderItemIdBCTXRequest();
        request.factoryId = "FO";
        request.bctxHash = "h2";
        assertEquals(saved.get(1), join(orders.getOrderItemIdByBctx(request)).baseOrderItemId);
        // An unknown hash gives a null id rather than an error.
        request.bctxHash = "unknown";
        assertNull(join(orders.getOrderItemIdByBctx(request)).baseOrderItemId);
    }

    @Test
    public void orderDetailsByBctx() {
        List<String> saved = saveThree("FQ");
        saveThree("FQ2");
        OrderItemsByBctxDTOs.OrderInfoByBctxFilterRequest request = new OrderItemsByBctxDTOs.OrderInfoByBctxFilterRequest();
        request.bctxHashes = List.of("h1", "h3");
        // FQ2 holds copies of h1 and h3, so this checks that the factory argument scopes the
        // lookup.
        assertEquals(List.of(saved.get(0), saved.get(2)), ids(join(orders.orderDetailsByBctx("FQ", request)).orderItems));
    }

    @Test
    public void orderInfoByBctx() {
        List<String> saved = saveThree("FN");
        GetOrderItemIdDTOs.OrderInfoByBctxRequest request = new GetOrderItemIdDTOs.OrderInfoByBctxRequest();
        request.factoryId = "FN";
        request.bctxHashes = List.of("h2");
        assertEquals(List.of(saved.get(1)), ids(join(orders.getOrderInfoByBctx(request)).orderItems));
    }

    @Test
    public void orderTagDetailsByBctx() {
        saveThree("FT");
        GetOrderItemIdDTOs.GetOrderTagDetailsByBctxRequest request = new GetOrderItemIdDTOs.GetOrderTagDetailsByBctxRequest();
        request.factoryId = "FT";
        request.bctxHashes = List.of("h1", "h3");
        assertEquals(Map.of("h1", List.of("tag-h1"), "h3", List.of("tag-h3")), join(orders.getOrderTagDetailsByBctx(request)).tagsByBctxHash);
    }

    @Test
    public void factoryOrderItemsAndItemDetailsWithFieldFilters() {
        List<String> saved = saveThree("FF");
        saveThree("FF2");
        Map<String, List<String>> navyTees = Map.of("STYLE", List.of("TEE-9"), "COLOUR", List.of("NAVY", "GREEN"));
        // Values within a field are alternatives and all fields must hold: only h1 is TEE-9 and
        // either NAVY or GREEN.
        assertEquals(saved.subList(0, 1), ids(join(orders.orderItems("FF", navyTees)).orderItems));
        assertEquals(saved, ids(join(orders.orderItemDetails("FF", Map.of())).orderItems));
        // COLOUR NAVY matches h1 (TEE-9) and h3 (POLO).
        assertEquals(List.of(saved.get(0), saved.get(2)), ids(join(orders.orderItemDetails("FF", Map.of("COLOUR", List.of("NAVY")))).orderItems));
    }

    @Test
    public void orderListingV2PagesTheFilteredItems() {
        List<String> saved = saveThree("FL");
        // Page 2 of size 2 skips two items and leaves h3, while total still counts all three.
        OrderListingDTOs.OrderListingResponseV2 second = join(orders.orderListingV2("FL", 2, 2, Map.of()));
        assertEquals(saved.subList(2, 3), ids(second.orderItems));
        assertEquals(3, second.total);

        save("FL", item("h4", "S3", "TEE 9&10", "NAVY"));
        // The space and & in the value must survive the query string for the filter to match.
        OrderListingDTOs.OrderListingResponseV2 filtered = join(orders.orderListingV2("FL", 1, 5, Map.of("STYLE", List.of("TEE 9&10"))));
        assertEquals(1, filtered.total);
        assertEquals("h4", filtered.orderItems.get(0).bctxHash);
    }

    @Test
    public void oiAppOrderListing() {
        List<String> saved = saveThree("FA");
        // Two items are NAVY (h1 and h3); a page size of 1 returns h1, and total is 2.
        OrderListingDTOs.OIAppOrderListingResponse listing = join(orders.oiAppOrderListing("FA", 1, 1, Map.of("COLOUR", List.of("NAVY"))));
        assertEquals(saved.subList(0, 1), ids(listing.orderItems));
        assertEquals(2, listing.total);
    }

    @Test
    public void filtersV1V2AndOrderPlanFilter() {
        saveThree("FG");
        SearchDTOs.FiltersRequestDTOV2 request = new SearchDTOs.FiltersRequestDTOV2();
        request.factoryId = "FG";
        // With nothing selected, every field's values appear, each list sorted.
        assertEquals(Map.of("COLOUR", List.of("NAVY", "RED"), "STYLE", List.of("POLO", "TEE-9")), join(orders.filters(request)).filters);

        request.selected = Map.of("STYLE", List.of("TEE-9"));
        Map<String, List<String>> tees = Map.of("COLOUR", List.of("NAVY", "RED"), "STYLE", List.of("TEE-9"));
        assertEquals(tees, join(orders.filtersV2(request)).filters);
        // The V2 filters and the order plan filter are expected to give the same narrowed lists.
        assertEquals(tees, join(orders.orderPlanFilter(request)).filters);
    }

    @Test
    public void orderFieldsListings() {
        saveThree("FK");
        SearchDTOs.OrderFieldsListingRequestDTO request = new SearchDTOs.OrderFieldsListingRequestDTO();
        request.factoryId = "FK";
        request.fieldKey = "STYLE";
        assertEquals(List.of("POLO", "TEE-9"), join(orders.orderFieldsListing(request)).values);
        request.fieldKey = "COLOUR";
        assertEquals(List.of("NAVY", "RED"), join(orders.orderFieldsListingV2(request)).values);
    }

    @Test
    public void orderConfigEditStateAndEditableFields() {
        OrderTemplateDTO template = join(orders.getOrderConfig("F1"));
        assertEquals("F1", template.getFactoryId());
        assertEquals(new FieldKey("STYLE"), template.orderFields().get(0).getKey());
        assertEquals(5, template.orderFields().size());

        // Editable while FE has no items, and no longer once any are saved.
        assertTrue(join(orders.getOrderConfigEditState("FE")).editable);
        saveThree("FE");
        assertFalse(join(orders.getOrderConfigEditState("FE")).editable);

        // The editable fields are exactly the two FixedFieldKey names.
        assertEquals(List.of("DELIVERY_DATE", "DESTINATION"), join(orders.getEditablePOFields()));
    }
}
