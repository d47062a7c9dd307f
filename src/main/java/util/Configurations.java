package util;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

public class Configurations {

    /**
     * The value from ConfigFactory.load(), where a system property overrides the file; null where the key is missing.
     */
    public static String getString(String key) {
        // load() caches its result, so a system property set later needs
        // ConfigFactory.invalidateCaches() first, as the test does.
        Config config = ConfigFactory.load();
        return config.hasPath(key) ? config.getString(key) : null;
    }
}
