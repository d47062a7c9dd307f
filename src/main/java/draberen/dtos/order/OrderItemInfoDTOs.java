/*
 * Response to an order item info call; it adds nothing to the shared item list.
 */
package draberen.dtos.order;

public class OrderItemInfoDTOs {

    public static class OrderItemInfoResponse extends OrderDTOs.OrderItemsResponse {
    }
}
