/*
 * Request and response bodies for deleting order items by base id within one factory.
 */
package draberen.dtos.order;

import java.util.List;

public class DeleteOrderDTOs {

    public static class DeleteOrdersByBaseIdsRequest {
        public String factoryId;
        public List<String> baseOrderItemIds;
    }

    public static class DeleteOrdersByBaseIdsResponse {
        /**
         * The test expects the deleted ids in request order.
         */
        public List<String> deletedBaseOrderItemIds;
    }
}
