/*
 * Implements the order client over Play's WSClient. Each method joins the configured base URL with
 * one of the path constants and sends either a GET or a POST whose JSON body comes from Play's
 * Json.toJson. It then turns the reply's JSON into the expected DTO with a new Jackson
 * ObjectMapper inside thenApply. The only shared state is the injected client, and no method
 * depends on another being called first. Paths ending in a slash get an id appended as their last
 * segment, and paths with %s are filled in with String.format.
 */
package draberen.client.order;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;

import draberen.client.utils.UrlUtils;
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

import play.libs.F;
import play.libs.Json;
import play.libs.ws.WSClient;
import play.libs.ws.WSResponse;
import play.mvc.Http;

import util.Configurations;

/**
 * Guice creates one instance per injector, so every caller shares the same WSClient.
 */
@Singleton
class OrderRestServiceImpl implements OrderRestService {

    /**
     * Injected HTTP client used for every request; it is never replaced after construction.
     */
    private final WSClient wsClient;

    /**
     * Relative to serviceUrl(). Because this path ends in a slash, the factory id string is
     * appended directly as the final segment.
     */
    private static final String ORDER_ITEM_BY_FACTORY_ID = "/api/v1/order/item/byFactoryId/";
    private static final String ORDER_DETAILS_BY_BCTX = "/api/v1/order/itemDetailsByBctx/";
    private static final String ORDER_ITEM_DETAILS_BY_FACTORY_ID = "/api/v1/order/itemDetails/byFactoryId/";
    private static final String INSERT_OR_UPDATE_ORDER = "/api/v1/order/createOrUpdate";
    private static final String CANCEL_ORDER = "/api/v1/order/cancel";
    private static final String ORDER_FIELDS_LISTING = "/api/v1/order/fieldsListing";
    private static final String ORDER_FIELDS_LISTING_V2 = "/api/v2/order/fieldsListing";
    private static final String FILTERS = "/api/v1/order/filters";
    private static final String FILTERS_V2 = "/api/v2/order/filters";
    private static final String ORDER_CONFIG_EDIT_STATE = "/api/v1/order/config/editable/byFactoryId/";
    private static final String ORDER_LISTING_V2 = "/api/v2/order/listing/byFactoryId/";
    private static final String OI_APP_ORDER_LISTING = "/api/v1/oiApp/order/listing/byFactoryId/";
    private static final String ORDER_ITEM_ID = "/api/v1/order/orderItemId/byBCTX";
    /**
     * Filled by String.format with shippableId then factoryId, inserted as given without encoding,
     * so both must already be valid in a query string.
     */
    private static final String ORDER_DETAILS_BY_SHIPPABLE_ID = "/api/v1/order/details/byShippableId?shippableId=%s&factoryId=%s";
    private static final String UPDATE_ORDER_PROGRESS = "/api/v1/order/progress/update";
    private static final String ORDER_DETAILS_BY_BASE_ORDER_ITEM_ID = "/api/v1/order/details/byBaseOrderItemId?baseOrderItemId=%s&factoryId=%s";
    private static final String ORDER_DETAILS_BY_BASE_ORDER_ITEM_IDS = "/api/v1/order/details/byBaseOrderItemIds";
    private static final String ORDER_DETAILS_BY_BCTX_HASHES = "/api/v1/order/details/byBctxHashes";
    /**
     * The subjectKey is substituted into the query string exactly as passed.
     */
    private static final String ORDER_CONFIG = "/api/v1/order/config?subjectKey=%s";
    private static final String EDITABLE_ORDER_FIELDS = "/api/v1/order/editableFields";
    private static final String GET_ORDER_TAG_DETAILS_BY_BCTX = "/api/v1/order/getOrderTagDetailsByBctx";
    private static final String GET_ORDER_INFO_BY_BCTX = "/api/v1/order/getOrderInfoByBctx";
    private static final String ORDER_PLAN_FILTER = "/api/v1/orderPlanFilter";
    private static final String DELETE_ORDERS_BY_ORDER_IDS = "/api/v1/order/deleteOrders";

    /**
     * The WSClient is supplied by Guice; the class does not create one.
     */
    @Inject
    public OrderRestServiceImpl(WSClient wsClient) {
        this.wsClient = wsClient;
    }

    @Override
    public CompletionStage<OrderDTOs.OrderItemsResponse> orderItems(final String factoryId, final Map<String, List<String>> params) {
        // Sends the params map as a JSON object of key to string array, for example
        // {"status":["OPEN"]}. Only getOrderDetailsByBaseOrderItemId looks at the status code;
        // here and in the other methods the body is converted whatever the status, and asJson or
        // convertValue throwing fails the returned stage.
        return wsClient.url(serviceUrl() + ORDER_ITEM_BY_FACTORY_ID + factoryId)
                .post(Json.toJson(params))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderDTOs.OrderItemsResponse.class));
    }

    @Override
    public CompletionStage<OrderItemsByBctxDTOs.OrderInfoByBctxFilterResponse> orderDetailsByBctx(String factoryId, OrderItemsByBctxDTOs.OrderInfoByBctxFilterRequest request) {
        // Same pattern as orderItems, but with the typed filter request as the body; factoryId is
        // still a path segment.
        return wsClient.url(serviceUrl() + ORDER_DETAILS_BY_BCTX + factoryId)
                .post(Json.toJson(request))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderItemsByBctxDTOs.OrderInfoByBctxFilterResponse.class));
    }

    @Override
    public CompletionStage<OrderRequestDTOs.InsertOrUpdateOrderResponse> insertOrUpdateOrder(OrderRequestDTOs.InsertOrUpdateOrderRequest insertOrUpdateOrderRequest) {
        // A single endpoint serves both insert and update; which one happens depends on the
        // request contents, not on this client.
        return wsClient.url(serviceUrl() + INSERT_OR_UPDATE_ORDER)
                .post(Json.toJson(insertOrUpdateOrderRequest))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderRequestDTOs.InsertOrUpdateOrderResponse.class));
    }

    /**
     * Marked deprecated, so callers get a compiler warning; it still posts to the cancel endpoint.
     */
    @Override
    @Deprecated
    public CompletionStage<OrderRequestDTOs.CancelOrderResponse> cancelOrder(OrderRequestDTOs.CancelOrderRequest cancelOrderRequest) {
        return wsClient.url(serviceUrl() + CANCEL_ORDER)
                .post(Json.toJson(cancelOrderRequest))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderRequestDTOs.CancelOrderResponse.class));
    }

    @Override
    public CompletionStage<SearchDTOs.OrderFieldsListingResponseDTOV2> orderFieldsListingV2(SearchDTOs.OrderFieldsListingRequestDTO orderFieldsListingRequestDto) {
        // Shares its request DTO type with orderFieldsListing but reads the reply into the V2
        // response type from the v2 path.
        return wsClient.url(serviceUrl() +ORDER_FIELDS_LISTING_V2)
                .post(Json.toJson(orderFieldsListingRequestDto))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), SearchDTOs.OrderFieldsListingResponseDTOV2.class));

    }

    @Override
    public CompletionStage<SearchDTOs.OrderFieldsListingResponseDTO> orderFieldsListing(SearchDTOs.OrderFieldsListingRequestDTO orderFieldsListingRequestDto) {
        // The v1 counterpart of orderFieldsListingV2: same request type, v1 path and v1 response
        // type.
        return wsClient.url(serviceUrl() +ORDER_FIELDS_LISTING)
                .post(Json.toJson(orderFieldsListingRequestDto))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), SearchDTOs.OrderFieldsListingResponseDTO.class));

    }

    @Override
    public CompletionStage<SearchDTOs.FiltersResponseDTO> filters(SearchDTOs.FiltersRequestDTO filterRequestDto) {
        // Request and response use the v1 filter DTOs; filtersV2 and orderPlanFilter use the V2
        // types.
        return wsClient.url(serviceUrl() +FILTERS)
                .post(Json.toJson(filterRequestDto))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), SearchDTOs.FiltersResponseDTO.class));
    }

    @Override
    public CompletionStage<SearchDTOs.FiltersResponseDTOV2> filtersV2(SearchDTOs.FiltersRequestDTOV2 filtersRequestDto) {
        // The same DTO pair is used by orderPlanFilter, which posts to a different path.
        return wsClient.url(serviceUrl() +FILTERS_V2)
                .post(Json.toJson(filtersRequestDto))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), SearchDTOs.FiltersResponseDTOV2.class));
    }

    @Override
    public CompletionStage<OrderConfigDTOs.OrderConfigEditableResponseDTO> getOrderConfigEditState(String factoryId) {
        // The only input is the factory id in the path, so this is a plain GET with no body.
        return wsClient.url(serviceUrl() + ORDER_CONFIG_EDIT_STATE + factoryId )
                .get()
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderConfigDTOs.OrderConfigEditableResponseDTO.class));
    }

    @Override
    public CompletionStage<OrderItemInfoDTOs.OrderItemInfoResponse> orderItemDetails(String factoryId, Map<String, List<String>> filters) {
        // Unlike the listing methods, these filters travel as a JSON body rather than in the query
        // string.
        return wsClient.url(serviceUrl() + ORDER_ITEM_DETAILS_BY_FACTORY_ID + factoryId )
                .post(Json.toJson(filters))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderItemInfoDTOs.OrderItemInfoResponse.class));
    }

    @Override
    public CompletionStage<OrderListingDTOs.OrderListingResponseV2> orderListingV2(final String factoryId, final int page, final int pageSize,
                                                                                  final Map<String, List<String>> filters) {
        // The URL is built as path?page=..&pageSize=..& and then the UrlUtils output. For example,
        // factory "F1", page 2 and pageSize 50 give ".../byFactoryId/F1?page=2&pageSize=50&"
        // followed by the encoded filters.
        String queryString = UrlUtils.toQueryString(filters);
        return wsClient
                .url(serviceUrl() + ORDER_LISTING_V2 + factoryId + "?page=" + page + "&pageSize=" + pageSize + "&" + queryString)
                .get()
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderListingDTOs.OrderListingResponseV2.class));
    }

    @Override
    public CompletionStage<OrderListingDTOs.OIAppOrderListingResponse> oiAppOrderListing(final String factoryId, final int page, final int pageSize,
                                                                                         final Map<String, List<String>> filters) {
        // Builds the query string the same way as orderListingV2 but against the OI app listing
        // path and response type.
        String queryString = UrlUtils.toQueryString(filters);
        return wsClient
                .url(serviceUrl() + OI_APP_ORDER_LISTING + factoryId + "?page=" + page + "&pageSize=" + pageSize + "&" + queryString)
                .get()
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderListingDTOs.OIAppOrderListingResponse.class));
    }

    @Override
    public CompletionStage<OrderRequestDTOs.OrderItemIdBCTXResponse> getOrderItemIdByBctx(OrderRequestDTOs.OrderItemIdBCTXRequest request) {
        // The request object is posted to a fixed path; no id appears in the URL.
        return wsClient.url(serviceUrl() + ORDER_ITEM_ID )
                .post(Json.toJson(request))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderRequestDTOs.OrderItemIdBCTXResponse.class));
    }

    @Override
    public CompletionStage<OrderDetailDTOs.OrderDetailsByShippableId> getOrderDetailsByShippableId(String shippableId, String factoryId) {
        // Example: shippableId "S1" and factoryId "F1" yield
        // "/api/v1/order/details/byShippableId?shippableId=S1&factoryId=F1".
        return wsClient.url(serviceUrl() + String.format(ORDER_DETAILS_BY_SHIPPABLE_ID, shippableId, factoryId))
                .get()
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderDetailDTOs.OrderDetailsByShippableId.class));
    }

    @Override
    public CompletionStage<OrderUpdateDTOs.OrderProgressUpdateResponseDTO> updateOrderProgress(OrderRequestDTOs.OrderProgressUpdateRequestDTO request) {
        // Posts the progress update and decodes the reply into an OrderUpdateDTOs response, while
        // the request type comes from OrderRequestDTOs.
        return wsClient.url(serviceUrl() + UPDATE_ORDER_PROGRESS)
                .post(Json.toJson(request))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderUpdateDTOs.OrderProgressUpdateResponseDTO.class));

    }

    @Override
    public CompletionStage<F.Either<String, OrderDetailDTOs.OrderItemOutputV2DTO>> getOrderDetailsByBaseOrderItemId(String baseOrderItemId, String factoryId) {
        // The only method here that separates success from failure instead of always decoding the
        // body.
        return wsClient
                .url(serviceUrl() + String.format(ORDER_DETAILS_BY_BASE_ORDER_ITEM_ID, baseOrderItemId, factoryId))
                .get()
                .thenApply(response -> {
                    // Only exactly 200 counts as success; a 201 or 204 also goes to the Left
                    // branch.
                    if(response.getStatus() == Http.Status.OK) {
                        return F.Either.Right(new ObjectMapper().convertValue(response.asJson(), OrderDetailDTOs.OrderItemOutputV2DTO.class));
                    } else {
                        // The failure body is returned as text and not parsed, so non-JSON error
                        // pages do not throw here.
                        return F.Either.Left(response.getBody());
                    }
                });
    }

    @Override
    public CompletionStage<List<OrderDetailDTOs.OrderItemOutputV2DTO>> getOrderDetailsByBaseOrderItemIds(OrderRequestDTOs.OrderDetailsByOrderIdsRequest request) {
        // A TypeReference is needed because a class literal cannot carry the List element type;
        // without it Jackson would fill the list with generic maps instead of OrderItemOutputV2DTO
        // objects.
        TypeReference<List<OrderDetailDTOs.OrderItemOutputV2DTO>> returnType = new TypeReference<List<OrderDetailDTOs.OrderItemOutputV2DTO>>() {
        };

        return wsClient.url(serviceUrl() + ORDER_DETAILS_BY_BASE_ORDER_ITEM_IDS)
                .post(Json.toJson(request))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), returnType));

    }

    @Override
    public CompletionStage<List<OrderDetailDTOs.OrderItemOutputV2DTO>> getOrderDetailsByBctxHashes(OrderRequestDTOs.OrderDetailsByBctxHashesRequest request) {
        // Same decoding as getOrderDetailsByBaseOrderItemIds; only the request type and endpoint
        // differ.
        TypeReference<List<OrderDetailDTOs.OrderItemOutputV2DTO>> returnType = new TypeReference<List<OrderDetailDTOs.OrderItemOutputV2DTO>>() {
        };

        return wsClient.url(serviceUrl() + ORDER_DETAILS_BY_BCTX_HASHES)
                .post(Json.toJson(request))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), returnType));

    }

    @Override
    public CompletionStage<OrderTemplateDTO> getOrderConfig(String subjectKey) {
        // The reply is decoded straight into the template DTO that orderItemBctxHash uses for
        // field order and factory id.
        return wsClient.url(serviceUrl() + String.format(ORDER_CONFIG, subjectKey))
                .get()
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), OrderTemplateDTO.class));
    }

    @Override
    public CompletionStage<List<String>> getEditablePOFields() {
        // Uses a TypeReference so the JSON array decodes as a list of strings.
        TypeReference<List<String>> returnType = new TypeReference<List<String>>() {};
        return wsClient.url(serviceUrl() + EDITABLE_ORDER_FIELDS)
                .get()
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), returnType));
    }

    @Override
    public CompletionStage<GetOrderItemIdDTOs.GetOrderTagDetailsResponse> getOrderTagDetailsByBctx(GetOrderItemIdDTOs.GetOrderTagDetailsByBctxRequest request) {
        // Request and response types both come from GetOrderItemIdDTOs; the body is the request
        // object as JSON.
        return wsClient.url(serviceUrl() + GET_ORDER_TAG_DETAILS_BY_BCTX)
                .post(Json.toJson(request))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), GetOrderItemIdDTOs.GetOrderTagDetailsResponse.class));
    }

    @Override
    public CompletionStage<GetOrderItemIdDTOs.OrderInfoByBctxResponse> getOrderInfoByBctx(GetOrderItemIdDTOs.OrderInfoByBctxRequest request) {
        // Same request and response pattern as getOrderTagDetailsByBctx, on its own path.
        return wsClient.url(serviceUrl() + GET_ORDER_INFO_BY_BCTX)
                .post(Json.toJson(request))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), GetOrderItemIdDTOs.OrderInfoByBctxResponse.class));
    }

    @Override
    public CompletionStage<SearchDTOs.FiltersResponseDTOV2> orderPlanFilter(SearchDTOs.FiltersRequestDTOV2 filtersRequestDto) {
        // Reuses the V2 filter DTOs from filtersV2 but posts to the order plan filter path.
        return wsClient.url(serviceUrl() +ORDER_PLAN_FILTER)
                .post(Json.toJson(filtersRequestDto))
                .thenApply((WSResponse response) -> new ObjectMapper().convertValue(response.asJson(), SearchDTOs.FiltersResponseDTOV2.class));
    }

    @Override
    public CompletionStage<DeleteOrderDTOs.DeleteOrdersByBaseIdsResponse> deleteOrders(DeleteOrderDTOs.DeleteOrdersByBaseIdsRequest request) {
        // Deletion uses a POST whose body carries the ids; nothing is sent in the URL.
        return wsClient.url(serviceUrl() + DELETE_ORDERS_BY_ORDER_IDS)
                .post(Json.toJson(request))
                .thenApply((WSResponse  response) -> new ObjectMapper().convertValue(response.asJson(), DeleteOrderDTOs.DeleteOrdersByBaseIdsResponse.class));
    }

    /**
     * Looked up on every call rather than stored in a field. Since every path constant starts with
     * a slash, the configured base URL should not end with one.
     */
    private String serviceUrl() {
        return Configurations.getString("n-data-integrations-service-url");
    }

}
