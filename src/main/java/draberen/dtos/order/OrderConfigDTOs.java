/*
 * Response telling whether a factory's order config may still be edited.
 */
package draberen.dtos.order;

public class OrderConfigDTOs {

    public static class OrderConfigEditableResponseDTO {
        public boolean editable;
    }
}
