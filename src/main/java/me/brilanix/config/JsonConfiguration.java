package me.brilanix.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes a JSON file as a key-to-value map using Jackson.
 */
public class JsonConfiguration implements ConfigManager {

    private ObjectMapper objectMapper;
    private String configFilePath;
    private Map<String, Object> configData;

    public JsonConfiguration(String configFilePath) throws IOException {
        this.configFilePath = configFilePath;
        this.objectMapper = new ObjectMapper();
        // Loading here creates a missing file and fills configData before any get or set.
        loadConfig();
    }

    @Override
    public Map<String, Object> loadConfig() throws IOException {
        File configFile = new File(configFilePath);
        // A missing file is created empty, so later writes have a target.
        if (!configFile.exists()) {
            configFile.createNewFile();
        }
        // An empty (e.g. freshly created) file holds no settings yet
        if (configFile.length() == 0) {
            configData = new HashMap<>();
            return configData;
        }
        // The top-level JSON value must be an object; nested objects become nested maps.
        configData = objectMapper.readValue(configFile, new TypeReference<Map<String, Object>>() {});
        return configData;
    }

    @Override
    public <T> T getConfigValue(String key, Class<T> type) {
        Object value = configData.get(key);
        // A missing key gives null, and null converts to null.
        return objectMapper.convertValue(value, type);
    }

    @Override
    public void setConfigValue(String key, Object value) {
        // The map is updated first, then the whole file is rewritten with every key. An
        // IOException is rethrown unchecked.
        configData.put(key, value);
        try {
            objectMapper.writeValue(new File(configFilePath), configData);
        } catch (IOException e) {
            throw new RuntimeException("Failed to save config to file", e);
        }
    }

    @Override
    public <T> T convertValue(Object value, Class<T> type) {
        return objectMapper.convertValue(value, type);
    }

}
