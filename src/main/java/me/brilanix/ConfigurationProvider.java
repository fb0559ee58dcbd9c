/*
 * Builds populated config objects from files: loadConfiguration reads a class's @ConfigSource,
 * opens the matching JSON, YAML or TOML manager, loads its top-level map, creates the class
 * through its no-argument constructor and passes both to bindConfig. The chosen manager is kept in
 * a field that bindConfig reads, so binding must follow that assignment.
 */
package me.brilanix;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import me.brilanix.annotation.ConfigParam;
import me.brilanix.annotation.ConfigSource;
import me.brilanix.config.ConfigManager;
import me.brilanix.config.JsonConfiguration;
import me.brilanix.config.TomlConfiguration;
import me.brilanix.config.YamlConfiguration;

public class ConfigurationProvider {

    private static ConfigurationProvider instance;
    private Map<String, Object> configData = new HashMap<>();
    private ConfigManager manager;

    /**
     * Created lazily on the first call; later calls return that same object, together with the
     * manager from its last load.
     */
    public static ConfigurationProvider getInstance() {
        if (instance == null) {
            instance = new ConfigurationProvider();
        }
        return instance;
    }

    public Object loadConfiguration(Class<?> configClass) throws Exception {
        if (configClass.isAnnotationPresent(ConfigSource.class)) {
            ConfigSource source = configClass.getAnnotation(ConfigSource.class);
            ConfigurationType configType = source.type();

            switch (configType) {
                case JSON:
                    manager = new JsonConfiguration(source.value());
                    break;
                case YAML:
                    manager = new YamlConfiguration(source.value());
                    break;
                case TOML:
                    manager = new TomlConfiguration(source.value());
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported configuration type: " + configType);
            }

            // The manager's constructor has already read the file, and this call reads it again to
            // get the map that is returned.
            Map<String, Object> configData = manager.loadConfig();

            Object configInstance = configClass.getDeclaredConstructor().newInstance();
            bindConfig(configInstance, configData);
            return configInstance;
        } else {
            throw new IllegalArgumentException("No @ConfigSource annotation present on the class.");
        }
    }

    private void bindConfig(Object configInstance, Map<String, Object> configData) throws IllegalAccessException {
        Field[] fields = configInstance.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(ConfigParam.class)) {
                ConfigParam param = field.getAnnotation(ConfigParam.class);
                // getOrDefault falls back only when the key is absent. With no "port" key and
                // defaultValue "8080", the string "8080" is converted to the field's type, while a
                // key mapped to null yields null.
                Object value = configData.getOrDefault(param.name(), param.defaultValue());
                field.setAccessible(true);
                field.set(configInstance, manager.convertValue(value, field.getType()));
            }
        }
    }

}
