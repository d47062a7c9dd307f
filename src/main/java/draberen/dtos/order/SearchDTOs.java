/*
 * Bodies for search helpers. One lists the distinct values of a single field, and the others map
 * each field key to its values for use as filters. The V2 filter request can narrow those lists by
 * values already selected.
 */
package draberen.dtos.order;

import java.util.List;
import java.util.Map;

public class SearchDTOs {

    public static class OrderFieldsListingRequestDTO {
        public String factoryId;
        public String fieldKey;
    }

    public static class OrderFieldsListingResponseDTO {
        /**
         * The test expects the distinct values sorted, e.g. [POLO, TEE-9] for STYLE.
         */
        public List<String> values;
    }

    public static class OrderFieldsListingResponseDTOV2 extends OrderFieldsListingResponseDTO {
    }

    public static class FiltersRequestDTO {
        public String factoryId;
    }

    public static class FiltersResponseDTO {
        /**
         * Maps each field key to its distinct sorted values, e.g. COLOUR to [NAVY, RED].
         */
        public Map<String, List<String>> filters;
    }

    public static class FiltersRequestDTOV2 extends FiltersRequestDTO {
        /**
         * Only items holding a selected value count; with STYLE [TEE-9], COLOUR still gives [NAVY,
         * RED] and STYLE gives only [TEE-9].
         */
        public Map<String, List<String>> selected;
    }

    public static class FiltersResponseDTOV2 extends FiltersResponseDTO {
    }
}
