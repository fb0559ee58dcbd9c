/*
 * Keeps a JSON file's top-level entries in a map that Jackson reads and writes. The constructor
 * loads at once and creates an empty file if needed. setConfigValue stores one key and rewrites
 * the whole file plainly. saveConfig writes the file pretty-printed, with an optional header line
 * and the per-key comments registered through setConfigComment. loadConfig and getConfigData hand
 * out the live map, so changes made to it show up in later saves.
 */
package me.brilanix.config;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonConfiguration implements ConfigManager, IConfigManager {

    private ObjectMapper objectMapper;
    private String configFilePath;
    private Map<String, Object> configData;
    private String classComment = "";
    private Map<String, String> configComments = new HashMap<>();

    public JsonConfiguration(String configFilePath) throws IOException {
        this.configFilePath = configFilePath;
        this.objectMapper = new ObjectMapper();
        // saveConfig writes comments as // lines, which plain JSON lacks.
        objectMapper.enable(JsonParser.Feature.ALLOW_COMMENTS);
        // Loading here means the map is set before any getter or save runs, and a read failure
        // aborts construction.
        loadConfig();
    }

    public JsonConfiguration(String configFilePath, String classComment) throws IOException {
        this(configFilePath);
        // Set after loading, because this() must come first; the header affects only saveConfig.
        this.classComment = classComment;
    }

    @Override
    public Map<String, Object> loadConfig() throws IOException {
        File configFile = new File(configFilePath);
        if (!configFile.exists()) {
            configFile.createNewFile();
        }
        // An empty (e.g. freshly created) file holds no settings yet
        if (configFile.length() == 0) {
            configData = new HashMap<>();
            return configData;
        }
        configData = objectMapper.readValue(configFile, new TypeReference<Map<String, Object>>() {});
        return configData;
    }

    @Override
    public <T> T getConfigValue(String key, Class<T> type) {
        Object value = configData.get(key);
        // A missing key passes null to convertValue, which returns null.
        return objectMapper.convertValue(value, type);
    }

    @Override
    public void setConfigValue(String key, Object value) {
        configData.put(key, value);
        try {
            // Overwrites the file from the map alone, without header or comments; those appear
            // only through saveConfig.
            objectMapper.writeValue(new File(configFilePath), configData);
        } catch (IOException e) {
            throw new RuntimeException("Failed to save config to file", e);
        }
    }

    @Override
    public <T> T convertValue(Object value, Class<T> type) {
        return objectMapper.convertValue(value, type);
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
            text.append("// ").append(classComment).append('\n');
        }
        // Pretty-printed, each top-level entry starts two spaces in, in the map's order; nested
        // entries stand further in.
        Iterator<String> keys = configData.keySet().iterator();
        // The keys iterator advances once per top-level line, so it stays in step with the printed
        // keys. With {"a":1,"b":{"c":2}}, the lines for "a" and "b" each pull one key, while "c",
        // indented four spaces, pulls none.
        for (String line : objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(configData).split("\\R")) {
            if (line.startsWith("  \"")) {
                String comment = configComments.get(keys.next());
                if (comment != null) {
                    text.append("  // ").append(comment).append('\n');
                }
            }
            text.append(line).append('\n');
        }
        Files.writeString(Path.of(configFilePath), text);
    }

}
