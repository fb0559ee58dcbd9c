package me.brilanix.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.toml.TomlMapper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Reads and writes a TOML file as a key-to-value map using Jackson's TOML module.
 */
public class TomlConfiguration implements ConfigManager {

    private TomlMapper tomlMapper;
    private String configFilePath;
    private Map<String, Object> configData;

    public TomlConfiguration(String configFilePath) throws IOException {
        this.configFilePath = configFilePath;
        this.tomlMapper = new TomlMapper();
        // Loading here creates a missing file and fills configData before any get or set.
        loadConfig();
    }

    @Override
    public Map<String, Object> loadConfig() throws IOException {
        File configFile = new File(configFilePath);
        if (!configFile.exists()) {
            configFile.createNewFile();
        }
        // Top-level keys become map keys, and tables become nested maps.
        configData = tomlMapper.readValue(configFile, new TypeReference<Map<String, Object>>() {});
        return configData;
    }

    @Override
    public <T> T getConfigValue(String key, Class<T> type) {
        Object value = configData.get(key);
        // A missing key gives null, and null converts to null.
        return tomlMapper.convertValue(value, type);
    }

    @Override
    public void setConfigValue(String key, Object value) {
        // The map is updated first, then the whole file is rewritten. An IOException is rethrown
        // unchecked.
        configData.put(key, value);
        try {
            tomlMapper.writeValue(new File(configFilePath), configData);
        } catch (IOException e) {
            throw new RuntimeException("Failed to save config to file", e);
        }
    }

    @Override
    public <T> T convertValue(Object value, Class<T> type) {
        return tomlMapper.convertValue(value, type);
    }

}
