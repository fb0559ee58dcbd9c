/*
 * Storage used by ConfigurationProxy: loadConfig precedes getConfigData on load and reload, and
 * value and comment setters precede saveConfig.
 */
package me.brilanix.config;

import java.io.IOException;
import java.util.Map;

public interface IConfigManager {

    void setConfigComment(String key, String comment);

    Map<String, Object> loadConfig() throws IOException;

    void saveConfig() throws IOException;

    void setConfigValue(String key, Object value);

    <T> T getConfigValue(String key, Class<T> type);

    Map<String, Object> getConfigData();

}
