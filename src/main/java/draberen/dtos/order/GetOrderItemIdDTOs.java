/*
 * Request and response bodies for finding order items and their tags by bctx hash within a
 * factory.
 */
package draberen.dtos.order;

import java.util.List;
import java.util.Map;

public class GetOrderItemIdDTOs {

    public static class GetOrderTagDetailsByBctxRequest {
        public String factoryId;
        public List<String> bctxHashes;
    }

    public static class GetOrderTagDetailsResponse {
        /**
         * Keyed by bctx hash; the test expects one entry per found hash, e.g. h1 to [tag-h1].
         */
        public Map<String, List<String>> tagsByBctxHash;
    }

    public static class OrderInfoByBctxRequest {
        public String factoryId;
        public List<String> bctxHashes;
    }

    public static class OrderInfoByBctxResponse extends OrderDTOs.OrderItemsResponse {
    }
}
