/*
 * Keeps a TOML file's top-level entries in a map that Jackson's TomlMapper reads and writes. The
 * constructor loads at once and creates the file if it is absent. setConfigValue stores one key
 * and rewrites the whole file. saveConfig rebuilds the file entry by entry, adding an optional #
 * header and the # comments registered through setConfigComment.
 */
package me.brilanix.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.toml.TomlMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TomlConfiguration implements ConfigManager, IConfigManager {

    private TomlMapper tomlMapper;
    private String configFilePath;
    private Map<String, Object> configData;
    private String classComment = "";
    private Map<String, String> configComments = new HashMap<>();

    public TomlConfiguration(String configFilePath) throws IOException {
        this.configFilePath = configFilePath;
        this.tomlMapper = new TomlMapper();
        loadConfig();
    }

    public TomlConfiguration(String configFilePath, String classComment) throws IOException {
        // The header is set after loading, because this() must run first.
        this(configFilePath);
        this.classComment = classComment;
    }

    @Override
    public Map<String, Object> loadConfig() throws IOException {
        File configFile = new File(configFilePath);
        if (!configFile.exists()) {
            configFile.createNewFile();
        }
        // Here an empty file goes to the parser as it is, without the empty-map shortcut that the
        // JSON and YAML loaders take.
        configData = tomlMapper.readValue(configFile, new TypeReference<Map<String, Object>>() {});
        return configData;
    }

    @Override
    public <T> T getConfigValue(String key, Class<T> type) {
        Object value = configData.get(key);
        // A missing key passes null to convertValue, which returns null.
        return tomlMapper.convertValue(value, type);
    }

    @Override
    public void setConfigValue(String key, Object value) {
        configData.put(key, value);
        try {
            // Rewrites the file from the map alone; the header and comments are written only by
            // saveConfig.
            tomlMapper.writeValue(new File(configFilePath), configData);
        } catch (IOException e) {
            throw new RuntimeException("Failed to save config to file", e);
        }
    }

    @Override
    public <T> T convertValue(Object value, Class<T> type) {
        return tomlMapper.convertValue(value, type);
    }

    @Override
    public Map<String, Object> getConfigData() {
        return configData;
    }

    @Override
    public void setConfigComment(String key, String comment) {
        configComments.put(key, comment);
    }

    @Override
    public void saveConfig() throws IOException {
        StringBuilder text = new StringBuilder();
        if (!classComment.isEmpty()) {
            text.append("# ").append(classComment).append('\n');
        }
        // Each top-level entry is written on its own (a nested map as dotted keys), so its
        // comment goes just above it.
        for (Map.Entry<String, Object> entry : configData.entrySet()) {
            String comment = configComments.get(entry.getKey());
            if (comment != null) {
                text.append("# ").append(comment).append('\n');
            }
            // Serializing a one-entry map per key places each comment directly before its own
            // entry. For {"port": 8080} with the comment "listen port", the text gets "# listen
            // port" followed by whatever TomlMapper writes for port.
            text.append(tomlMapper.writeValueAsString(Collections.singletonMap(entry.getKey(), entry.getValue())));
        }
        Files.writeString(Path.of(configFilePath), text);
    }

}
