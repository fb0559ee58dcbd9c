/*
 * Contract for one format's store: load a file into a map, read or write keys, and convert values
 * to types.
 */
package me.brilanix.config;

import java.io.IOException;
import java.util.Map;

public interface ConfigManager {

    Map<String, Object> loadConfig() throws IOException;

    <T> T getConfigValue(String key, Class<T> type);

    void setConfigValue(String key, Object value) throws IOException;

    <T> T convertValue(Object value, Class<T> type);

}
