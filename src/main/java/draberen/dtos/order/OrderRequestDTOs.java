/*
 * Request and response bodies for saving, cancelling and updating the progress of order items, and
 * for finding them by id or bctx hash. Every request is scoped by a factory id.
 */
package draberen.dtos.order;

import java.util.List;

public class OrderRequestDTOs {

    public static class InsertOrUpdateOrderRequest {
        public String factoryId;
        /**
         * An item with baseOrderItemId set updates that item, and one without gets a new id, as
         * createsThenUpdatesOrderItems expects.
         */
        public List<OrderDetailDTOs.OrderItemOutputV2DTO> orderItems;
    }

    public static class InsertOrUpdateOrderResponse {
        /**
         * The test expects one id per request item, in request order.
         */
        public List<String> baseOrderItemIds;
    }

    public static class CancelOrderRequest {
        public String factoryId;
        public List<String> baseOrderItemIds;
    }

    public static class CancelOrderResponse {
        /**
         * The test expects only the ids asked for, in request order.
         */
        public List<String> cancelledBaseOrderItemIds;
    }

    public static class OrderItemIdBCTXRequest {
        public String factoryId;
        public String bctxHash;
    }

    public static class OrderItemIdBCTXResponse {
        /**
         * The test expects null when no item in the factory has the hash.
         */
        public String baseOrderItemId;
    }

    public static class OrderProgressUpdateRequestDTO {
        public String factoryId;
        public String baseOrderItemId;
        public Integer progress;
    }

    public static class OrderDetailsByOrderIdsRequest {
        public String factoryId;
        /**
         * Ids that are not found are left out of the result rather than raising an error.
         */
        public List<String> baseOrderItemIds;
    }

    public static class OrderDetailsByBctxHashesRequest {
        public String factoryId;
        public List<String> bctxHashes;
    }
}
