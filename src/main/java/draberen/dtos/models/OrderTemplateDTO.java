/*
 * A factory's order template as read from JSON: its id and its list of template fields.
 */
package draberen.dtos.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import draberen.dtos.factory_config.TemplateObjects;

public class OrderTemplateDTO {
    private String factoryId;
    /**
     * orderFields() is not a bean-style getter, so this annotation is what lets Jackson find and
     * fill the field.
     */
    @JsonProperty
    private List<TemplateObjects.TemplateField> orderFields;

    public String getFactoryId() {
        return factoryId;
    }

    public List<TemplateObjects.TemplateField> orderFields() {
        return orderFields;
    }
}
