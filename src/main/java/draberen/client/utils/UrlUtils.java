package draberen.client.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class UrlUtils {

    /**
     * Gives "k=v&k=v2&k2=v3", each key and value URL-encoded as UTF-8; an empty map gives "".
     */
    public static String toQueryString(Map<String, List<String>> params) {
        // A key with an empty list adds nothing. URLEncoder turns a space into "+", so "TEE 9&10"
        // becomes "TEE+9%2610".
        return params.entrySet().stream()
                .flatMap(e -> e.getValue().stream().map(v -> encode(e.getKey()) + "=" + encode(v)))
                .collect(Collectors.joining("&"));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
