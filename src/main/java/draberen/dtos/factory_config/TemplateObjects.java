/*
 * Models the fields of a factory's order template for Jackson. A key reads and writes as a bare
 * JSON string and compares by name, so a key built in code matches one parsed from JSON. Each
 * template field pairs such a key with its position.
 */
package draberen.dtos.factory_config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

public class TemplateObjects {

    /**
     * One field's key name, such as STYLE; in JSON the plain string. Equal by name.
     */
    public static class FieldKey {
        @JsonValue
        private final String name;

        /**
         * Delegating mode lets Jackson build a key from a bare string such as "SIZE" in the
         * template JSON.
         */
        @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
        public FieldKey(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            // Two keys with null names are also equal; hashCode agrees, so keys work in sets and
            // as map keys.
            return o instanceof FieldKey && Objects.equals(name, ((FieldKey) o).name);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(name);
        }
    }

    /**
     * The hash test expects these two keys to be left out of the bctx hash string.
     */
    public static class FixedFieldKey {
        public static final FieldKey DELIVERY_DATE = new FieldKey("DELIVERY_DATE");
        public static final FieldKey DESTINATION = new FieldKey("DESTINATION");
    }

    public static class TemplateField {
        private FieldKey key;
        /**
         * The hash test expects the hashed values to follow ascending fieldOrder: STYLE 1, then
         * COLOUR 2.
         */
        private int fieldOrder;

        public FieldKey getKey() {
            return key;
        }

        public int getFieldOrder() {
            return fieldOrder;
        }
    }
}
