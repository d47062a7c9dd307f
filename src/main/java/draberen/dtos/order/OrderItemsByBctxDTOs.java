/*
 * Request and response for order items by bctx hash; the request has no factoryId, so the factory
 * is passed beside it.
 */
package draberen.dtos.order;

import java.util.List;

public class OrderItemsByBctxDTOs {

    public static class OrderInfoByBctxFilterRequest {
        public List<String> bctxHashes;
    }

    public static class OrderInfoByBctxFilterResponse extends OrderDTOs.OrderItemsResponse {
    }
}
