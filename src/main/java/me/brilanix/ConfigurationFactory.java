/*
 * Builds a typed configuration object from a file and an interface that carries ConfigSource. The
 * annotation's type selects a JSON, YAML or TOML manager bound to the file's absolute path, and
 * ConfigurationProxy wraps that manager in a dynamic proxy. saveConfiguration reaches back through
 * such a proxy to its handler to write pending changes.
 */
package me.brilanix;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;

import me.brilanix.annotation.ConfigSource;
import me.brilanix.config.IConfigManager;
import me.brilanix.config.JsonConfiguration;
import me.brilanix.config.TomlConfiguration;
import me.brilanix.config.YamlConfiguration;

public class ConfigurationFactory {
    public static <T> T createConfig(File file, Class<T> configClass) throws Exception {
        // The annotation is required because its type picks the manager here and
        // ConfigurationProxy reads autoSave from it.
        if (!configClass.isAnnotationPresent(ConfigSource.class)) {
            throw new IllegalArgumentException("Configuration class must have a ConfigSource annotation");
        }
        ConfigSource source = configClass.getAnnotation(ConfigSource.class);
        IConfigManager manager = getConfigManager(source, file);
        return ConfigurationProxy.create(configClass, manager);
    }

    public static void saveConfiguration(Object configInstance) {
        try {
            // Works only for objects returned by createConfig; any other object fails the handler
            // lookup or the cast, and that failure is rethrown unchecked.
            ConfigurationProxy handler = (ConfigurationProxy) Proxy.getInvocationHandler(configInstance);
            handler.saveConfiguration();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static IConfigManager getConfigManager(ConfigSource source, File file) throws IOException {
        switch (source.type()) {
            case JSON:
                return new JsonConfiguration(file.getAbsolutePath(), source.classComment());
            case YAML:
                return new YamlConfiguration(file.getAbsolutePath(), source.classComment());
            case TOML:
                return new TomlConfiguration(file.getAbsolutePath(), source.classComment());
            default:
                throw new IllegalArgumentException("Unsupported configuration type: " + source.type().name());
        }
    }
}
