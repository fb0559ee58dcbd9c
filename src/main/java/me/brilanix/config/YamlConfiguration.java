package me.brilanix.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes a YAML file as a key-to-value map using Jackson's YAML module.
 */
public class YamlConfiguration implements ConfigManager  {

    private YAMLMapper yamlMapper;
    private String configFilePath;
    private Map<String, Object> configData;

    public YamlConfiguration(String configFilePath) throws IOException {
        this.configFilePath = configFilePath;
        this.yamlMapper = new YAMLMapper();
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
        // The document root must be a mapping; nested mappings become nested maps.
        configData = yamlMapper.readValue(configFile, new TypeReference<Map<String, Object>>() {});
        return configData;
    }

    @Override
    public <T> T getConfigValue(String key, Class<T> type) {
        Object value = configData.get(key);
        // A missing key gives null, and null converts to null.
        return yamlMapper.convertValue(value, type);
    }

    @Override
    public void setConfigValue(String key, Object value) {
        // The map is updated first, then the whole file is rewritten. An IOException is rethrown
        // unchecked.
        configData.put(key, value);
        try {
            yamlMapper.writeValue(new File(configFilePath), configData);
        } catch (IOException e) {
            throw new RuntimeException("Failed to save config to file", e);
        }
    }

    @Override
    public <T> T convertValue(Object value, Class<T> type) {
        return yamlMapper.convertValue(value, type);
    }

}
