/*
 * The host application's part, as an example: builds a Play application, takes OrderRestService from its
 * injector and runs a few calls against the order service at n-data-integrations-service-url.
 */
package example;

import java.util.List;
import java.util.Map;

import draberen.client.order.OrderRestService;
import draberen.dtos.factory_config.TemplateObjects.FieldKey;
import draberen.dtos.models.OrderTemplateDTO;
import draberen.dtos.order.OrderDTOs.OrderField;
import draberen.dtos.order.OrderDetailDTOs.OrderItemOutputV2DTO;
import draberen.dtos.order.OrderListingDTOs;
import draberen.dtos.order.OrderRequestDTOs;
import draberen.dtos.order.SearchDTOs;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;

/**
 * The template fetched first supplies both the factory id of the request and the field order that
 * each item's hash follows.
 */
public class OrderClientExample {

    public static void main(String[] args) {
        // The finally block stops this application even when a join throws, so it never outlives
        // main.
        Application app = new GuiceApplicationBuilder().build();
        try {
            OrderRestService orders = app.injector().instanceOf(OrderRestService.class);
            // join blocks until the call completes; a failed call surfaces here as
            // CompletionException.
            OrderTemplateDTO template = orders.getOrderConfig("F1").toCompletableFuture().join();

            OrderRequestDTOs.InsertOrUpdateOrderRequest request = new OrderRequestDTOs.InsertOrUpdateOrderRequest();
            request.factoryId = template.getFactoryId();
            // Neither item carries a baseOrderItemId, which in the tests is how a save creates
            // items rather than updating them.
            request.orderItems = List.of(item(template, "TEE-9", "NAVY", "M"), item(template, "TEE-9", "RED", "L"));
            System.out.println("Saved: " + orders.insertOrUpdateOrder(request).toCompletableFuture().join().baseOrderItemIds);

            // Asks for page 1 of up to 10 items; the empty map applies no field filter.
            OrderListingDTOs.OrderListingResponseV2 listing = orders.orderListingV2("F1", 1, 10, Map.of()).toCompletableFuture().join();
            System.out.println("Listing, page " + listing.page + ", " + listing.total + " in all:");
            listing.orderItems.forEach(item -> System.out.println("  " + item.baseOrderItemId + " " + item.bctxHash));

            SearchDTOs.FiltersRequestDTO filters = new SearchDTOs.FiltersRequestDTO();
            filters.factoryId = "F1";
            System.out.println("Filters: " + orders.filters(filters).toCompletableFuture().join().filters);
        } finally {
            play.api.Play.stop(app.asScala());
        }
    }

    private static OrderItemOutputV2DTO item(OrderTemplateDTO template, String style, String colour, String size) {
        OrderItemOutputV2DTO item = new OrderItemOutputV2DTO();
        // DESTINATION is set, yet the hash test expects it to be left out of the hashed string.
        item.orderFields = List.of(new OrderField<>(new FieldKey("STYLE"), style), new OrderField<>(new FieldKey("COLOUR"), colour),
                new OrderField<>(new FieldKey("SIZE"), size), new OrderField<>(new FieldKey("DESTINATION"), "Oslo"));
        // Passing true gives trimmed, upper-cased values, as the test expects; _1 holds the hash
        // and _2 the string it was made from.
        item.bctxHash = OrderRestService.orderItemBctxHash(item.orderFields, template, true)._1.getHash();
        return item;
    }
}
