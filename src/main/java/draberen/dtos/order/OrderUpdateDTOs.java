/*
 * Response to a progress update, echoing the item id and its new progress.
 */
package draberen.dtos.order;

public class OrderUpdateDTOs {

    public static class OrderProgressUpdateResponseDTO {
        public String baseOrderItemId;
        public Integer progress;
    }
}
