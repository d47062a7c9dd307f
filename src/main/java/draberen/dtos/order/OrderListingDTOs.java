/*
 * Paged listing responses. total counts every item that matched, not only those on the page.
 */
package draberen.dtos.order;

public class OrderListingDTOs {

    public static class OrderListingResponseV2 extends OrderDTOs.OrderItemsResponse {
        public int page;
        public int pageSize;
        public int total;
    }

    public static class OIAppOrderListingResponse extends OrderListingResponseV2 {
    }
}
