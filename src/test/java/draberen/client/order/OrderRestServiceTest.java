package draberen.client.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.List;

import draberen.dtos.factory_config.TemplateObjects.FieldKey;
import draberen.dtos.models.OrderTemplateDTO;
import draberen.dtos.order.OrderDTOs;

import org.junit.Test;

import play.libs.F;
import play.libs.Json;

public class OrderRestServiceTest {

    private static OrderDTOs.OrderField<String> field(String key, String value) {
        return new OrderDTOs.OrderField<>(new FieldKey(key), value);
    }

    @Test
    public void bctxHashOrdersByTemplateAndLeavesOutDeliveryFields() {
        OrderTemplateDTO template = Json.fromJson(Json.parse("{\"factoryId\":\"F1\",\"orderFields\":["
                + "{\"key\":\"SIZE\",\"fieldOrder\":3},{\"key\":\"DESTINATION\",\"fieldOrder\":5},{\"key\":\"COLOUR\",\"fieldOrder\":2},"
                + "{\"key\":\"DELIVERY_DATE\",\"fieldOrder\":4},{\"key\":\"STYLE\",\"fieldOrder\":1}]}"), OrderTemplateDTO.class);
        List<OrderDTOs.OrderField<String>> fields = List.of(field("COLOUR", " navy "), field("DESTINATION", "Oslo"),
                field("STYLE", "tee-9"), field("DELIVERY_DATE", "2026-12-01"));

        F.Tuple<OrderDTOs.OrderItemBctxHash, String> prepared = OrderRestService.orderItemBctxHash(fields, template, true);
        assertEquals("F1,TEE-9,NAVY", prepared._2);
        assertEquals("e219598663c3157ca6524911ed5d05e7", prepared._1.getHash());

        F.Tuple<OrderDTOs.OrderItemBctxHash, String> raw = OrderRestService.orderItemBctxHash(fields, template, false);
        assertEquals("F1,tee-9, navy ", raw._2);
        assertNotEquals(prepared._1.getHash(), raw._1.getHash());
    }
}
