/*
 * Declares the asynchronous client contract for the order service and holds a static helper that
 * builds an order item's context string and its hash. orderItemBctxHash optionally trims and
 * upper-cases the field values, drops the delivery date and destination fields, and orders the
 * remaining values by the template's field order through sortedOrderItemStringsList. It then puts
 * the template's factory id first, joins everything with commas and hashes the joined string.
 */
package draberen.client.order;

import com.google.inject.ImplementedBy;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import draberen.client.utils.HashGenerator;
import draberen.dtos.factory_config.TemplateObjects;
import draberen.dtos.models.OrderTemplateDTO;
import draberen.dtos.order.DeleteOrderDTOs;
import draberen.dtos.order.GetOrderItemIdDTOs;
import draberen.dtos.order.OrderConfigDTOs;
import draberen.dtos.order.OrderDTOs;
import draberen.dtos.order.OrderDetailDTOs;
import draberen.dtos.order.OrderItemInfoDTOs;
import draberen.dtos.order.OrderItemsByBctxDTOs;
import draberen.dtos.order.OrderListingDTOs;
import draberen.dtos.order.OrderRequestDTOs;
import draberen.dtos.order.OrderUpdateDTOs;
import draberen.dtos.order.SearchDTOs;

import org.apache.commons.lang3.StringUtils;

import play.libs.F;

/**
 * Guice uses OrderRestServiceImpl for this interface whenever no explicit binding is configured.
 */
@ImplementedBy(OrderRestServiceImpl.class)
public interface OrderRestService {

    CompletionStage<OrderDTOs.OrderItemsResponse> orderItems(final String factoryId, final Map<String, List<String>> params);

    CompletionStage<OrderItemsByBctxDTOs.OrderInfoByBctxFilterResponse> orderDetailsByBctx(String factoryId, OrderItemsByBctxDTOs.OrderInfoByBctxFilterRequest request);

    CompletionStage<OrderRequestDTOs.InsertOrUpdateOrderResponse> insertOrUpdateOrder(OrderRequestDTOs.InsertOrUpdateOrderRequest insertOrUpdateOrderRequest);

    CompletionStage<OrderRequestDTOs.CancelOrderResponse> cancelOrder(OrderRequestDTOs.CancelOrderRequest cancelOrderRequest);

    CompletionStage<SearchDTOs.OrderFieldsListingResponseDTOV2> orderFieldsListingV2(SearchDTOs.OrderFieldsListingRequestDTO orderFieldsListingRequestDto);

    CompletionStage<SearchDTOs.OrderFieldsListingResponseDTO> orderFieldsListing(SearchDTOs.OrderFieldsListingRequestDTO orderFieldsListingRequestDto);

    CompletionStage<SearchDTOs.FiltersResponseDTO> filters(SearchDTOs.FiltersRequestDTO filtersRequestDto);

    CompletionStage<SearchDTOs.FiltersResponseDTOV2> filtersV2(SearchDTOs.FiltersRequestDTOV2 filtersRequestDto);

    CompletionStage<OrderConfigDTOs.OrderConfigEditableResponseDTO> getOrderConfigEditState(String factoryId);

    CompletionStage<OrderItemInfoDTOs.OrderItemInfoResponse> orderItemDetails(String factoryId, Map<String, List<String>> filters);

    CompletionStage<OrderListingDTOs.OrderListingResponseV2> orderListingV2(String factoryId, int page, int pageSize, Map<String, List<String>> filterMap);

    CompletionStage<OrderListingDTOs.OIAppOrderListingResponse> oiAppOrderListing(String factoryId, int page, int pageSize, Map<String, List<String>> filterMap);

    CompletionStage<OrderRequestDTOs.OrderItemIdBCTXResponse> getOrderItemIdByBctx(OrderRequestDTOs.OrderItemIdBCTXRequest request);

    CompletionStage<OrderDetailDTOs.OrderDetailsByShippableId> getOrderDetailsByShippableId(String shippableId, String factoryId);

    CompletionStage<OrderUpdateDTOs.OrderProgressUpdateResponseDTO> updateOrderProgress(OrderRequestDTOs.OrderProgressUpdateRequestDTO request);

    /**
     * In the bound implementation, Left holds the raw response body for any status other than 200,
     * and Right holds the parsed order item.
     */
    CompletionStage<F.Either<String, OrderDetailDTOs.OrderItemOutputV2DTO>> getOrderDetailsByBaseOrderItemId(String baseOrderItemId, String factoryId);

    CompletionStage<List<OrderDetailDTOs.OrderItemOutputV2DTO>> getOrderDetailsByBaseOrderItemIds(OrderRequestDTOs.OrderDetailsByOrderIdsRequest request);

    CompletionStage<List<OrderDetailDTOs.OrderItemOutputV2DTO>> getOrderDetailsByBctxHashes(OrderRequestDTOs.OrderDetailsByBctxHashesRequest request);

    CompletionStage<OrderTemplateDTO> getOrderConfig(String subjectKey);

    CompletionStage<List<String>> getEditablePOFields();

    CompletionStage<GetOrderItemIdDTOs.GetOrderTagDetailsResponse> getOrderTagDetailsByBctx(GetOrderItemIdDTOs.GetOrderTagDetailsByBctxRequest request);

    CompletionStage<GetOrderItemIdDTOs.OrderInfoByBctxResponse> getOrderInfoByBctx(GetOrderItemIdDTOs.OrderInfoByBctxRequest request);

    CompletionStage<SearchDTOs.FiltersResponseDTOV2> orderPlanFilter(SearchDTOs.FiltersRequestDTOV2 filtersRequestDto);

    CompletionStage<DeleteOrderDTOs.DeleteOrdersByBaseIdsResponse> deleteOrders(DeleteOrderDTOs.DeleteOrdersByBaseIdsRequest request);

    /**
     * Returns both the hash wrapper and the exact string that was hashed, so callers get the hash
     * input alongside the hash. Values must be non-null when prepareHashStrings is true, and every
     * field key left after filtering must appear in the template.
     */
    static F.Tuple<OrderDTOs.OrderItemBctxHash, String> orderItemBctxHash(final List<OrderDTOs.OrderField<String>> initialOrderFieldsV1, final OrderTemplateDTO orderTemplate, final boolean prepareHashStrings) {
        final List<OrderDTOs.OrderField<String>> orderFields;
        // Normalising first makes " red " and "RED" produce the same string, and so the same hash,
        // for otherwise identical items.
        if (prepareHashStrings) {
            orderFields = initialOrderFieldsV1.stream().map(i -> new OrderDTOs.OrderField<>(i.getK(), i.getV().trim().toUpperCase())).collect(Collectors.toList());
        } else {
            orderFields = initialOrderFieldsV1;
        }

        // These two fixed fields are left out of the string, so changing an item's delivery date
        // or destination does not change its hash.
        final List<TemplateObjects.FieldKey> dontConsiderFields = Arrays.asList(TemplateObjects.FixedFieldKey.DELIVERY_DATE, TemplateObjects.FixedFieldKey.DESTINATION);
        // Collectors.toMap throws IllegalStateException if the template holds two fields with the
        // same key.
        List<String> bctxAsList = sortedOrderItemStringsList(
                orderFields.stream().filter(x -> !dontConsiderFields.contains(x.getK())).collect(Collectors.toList()),
                orderTemplate.orderFields().stream().collect(Collectors.toMap(TemplateObjects.TemplateField::getKey, TemplateObjects.TemplateField::getFieldOrder))
        );
        // With the factory id first, identical field values in two factories give different
        // strings and hashes.
        bctxAsList.add(0, orderTemplate.getFactoryId());

        // Example: factory "F1", field B (order 1) = "X" and field A (order 2) = " red " with
        // normalisation give "F1,X,RED", and that string goes to HashGenerator.getMd5.
        String bctx = StringUtils.join(bctxAsList, ',');
        String hash = HashGenerator.getMd5(bctx);
        OrderDTOs.OrderItemBctxHash orderItemBctxHash = new OrderDTOs.OrderItemBctxHash(hash);
        // Tuple is used to return values of OrderItemBctxHash and the orderItemBctxHashString
        return new F.Tuple<>(orderItemBctxHash, bctx);
    }

    /**
     * Stream.sorted is stable, so fields with equal order numbers keep their input order. A key
     * missing from fieldKeyOrder makes get return null, and unboxing that null throws
     * NullPointerException.
     */
    static List<String> sortedOrderItemStringsList(final List<OrderDTOs.OrderField<String>> orderItemAttrs, final Map<TemplateObjects.FieldKey, Integer> fieldKeyOrder) {
        return orderItemAttrs.stream().sorted(Comparator.comparingInt(i -> fieldKeyOrder.get(i.getK())))
                .map(i -> i.getV())
                .collect(Collectors.toList());
    }

}
