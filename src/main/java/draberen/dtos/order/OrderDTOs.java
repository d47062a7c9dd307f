/*
 * Shared order shapes. A field pairs a template key with a value, in JSON as "k" and "v". A
 * computed bctx hash is wrapped in its own type. A base response holding a list of order items is
 * extended by most of the other responses in this package.
 */
package draberen.dtos.order;

import java.util.List;

import draberen.dtos.factory_config.TemplateObjects;

public class OrderDTOs {

    /**
     * One order field, in JSON {"k":"STYLE","v":"TEE-9"}.
     */
    public static class OrderField<T> {
        private TemplateObjects.FieldKey k;
        private T v;

        /**
         * Jackson needs this no-argument constructor; with private fields and only getters, it
         * fills k and v through the fields the getters expose.
         */
        public OrderField() {
        }

        public OrderField(TemplateObjects.FieldKey k, T v) {
            this.k = k;
            this.v = v;
        }

        public TemplateObjects.FieldKey getK() {
            return k;
        }

        public T getV() {
            return v;
        }
    }

    /**
     * OrderRestService.orderItemBctxHash returns this as _1 of a tuple, with the hashed string as
     * _2.
     */
    public static class OrderItemBctxHash {
        private final String hash;

        public OrderItemBctxHash(String hash) {
            this.hash = hash;
        }

        public String getHash() {
            return hash;
        }
    }

    public static class OrderItemsResponse {
        public List<OrderDetailDTOs.OrderItemOutputV2DTO> orderItems;
    }
}
