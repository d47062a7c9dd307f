/*
 * The order item shape, used both in save requests and in every item list returned, plus a
 * response that groups items by shippable id.
 */
package draberen.dtos.order;

import java.util.List;

public class OrderDetailDTOs {

    public static class OrderItemOutputV2DTO {
        public String baseOrderItemId;
        public String factoryId;
        public String bctxHash;
        public String shippableId;
        public String status;
        /**
         * Integer rather than int, so an item whose progress was never set stays null; the test
         * asserts that null.
         */
        public Integer progress;
        public List<String> tags;
        public List<OrderDTOs.OrderField<String>> orderFields;
    }

    public static class OrderDetailsByShippableId extends OrderDTOs.OrderItemsResponse {
        public String shippableId;
    }
}
