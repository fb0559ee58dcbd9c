/*
 * Keeps a YAML file's top-level entries in a map that Jackson's YAMLMapper reads and writes. The
 * constructor loads at once and creates the file if it is absent. setConfigValue stores one key
 * and rewrites the whole file. saveConfig writes the mapper's output line by line, adding an
 * optional # header and, above each top-level key, the comment registered for it through
 * setConfigComment.
 */
package me.brilanix.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YamlConfiguration implements ConfigManager, IConfigManager  {

    private YAMLMapper yamlMapper;
    private String configFilePath;
    private Map<String, Object> configData;
    private String classComment = "";
    private Map<String, String> configComments = new HashMap<>();

    public YamlConfiguration(String configFilePath) throws IOException {
        this.configFilePath = configFilePath;
        this.yamlMapper = new YAMLMapper();
        // Loading in the constructor means the map exists before any getter or save uses it.
        loadConfig();
    }

    public YamlConfiguration(String configFilePath, String classComment) throws IOException {
        this(configFilePath);
        // The header is set after loading, because this() must run first.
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
        configData = yamlMapper.readValue(configFile, new TypeReference<Map<String, Object>>() {});
        return configData;
    }

    @Override
    public <T> T getConfigValue(String key, Class<T> type) {
        Object value = configData.get(key);
        // A missing key passes null to convertValue, which returns null.
        return yamlMapper.convertValue(value, type);
    }

    @Override
    public void setConfigValue(String key, Object value) {
        configData.put(key, value);
        try {
            // Rewrites the file from the map alone; the header and comments are written only by
            // saveConfig.
            yamlMapper.writeValue(new File(configFilePath), configData);
        } catch (IOException e) {
            throw new RuntimeException("Failed to save config to file", e);
        }
    }

    @Override
    public <T> T convertValue(Object value, Class<T> type) {
        return yamlMapper.convertValue(value, type);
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
        // Each top-level entry starts at the line's first column, in the map's order; the "---"
        // marker, list items ("- ") and nested or wrapped lines do not.
        Iterator<String> keys = configData.keySet().iterator();
        // Each line that qualifies pulls the next key from the iterator. For {"a":1,"b":[2]} the
        // lines are "---", "a: 1", "b:" and "- 2", and only "a: 1" and "b:" pull a key, so each
        // comment lands above its own key.
        for (String line : yamlMapper.writeValueAsString(configData).split("\\R")) {
            if (!line.startsWith(" ") && !line.startsWith("-")) {
                String comment = configComments.get(keys.next());
                if (comment != null) {
                    text.append("# ").append(comment).append('\n');
                }
            }
            text.append(line).append('\n');
        }
        // Files.writeString replaces the file's whole content with the built text.
        Files.writeString(Path.of(configFilePath), text);
    }

}
