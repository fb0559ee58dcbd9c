/*
 * Backs a configuration interface with an in-memory map of values loaded from an IConfigManager.
 * The constructor loads the manager's data, records defaults, copyDefault flags and comments from
 * ConfigParam-annotated methods, then saves once, so defaults and comments reach the file at
 * creation. invoke routes each call: reload refreshes the map, no-argument getters read it,
 * one-argument setters write it and mark the key modified, and other methods go to the manager.
 * saveConfiguration pushes modified keys, missing defaults and comments before writing.
 */
package me.brilanix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.ObjectMapper;

import me.brilanix.annotation.Comment;
import me.brilanix.annotation.ConfigParam;
import me.brilanix.annotation.ConfigSource;
import me.brilanix.config.IConfigManager;

public class ConfigurationProxy implements InvocationHandler {
    private static final ObjectMapper objectMapper = new ObjectMapper();
    private IConfigManager configManager;
    /**
     * Keyed by property name such as "port", while defaults, copyDefaults and comments are keyed
     * by method name such as "getPort".
     */
    private Map<String, Object> values = new HashMap<>();
    /**
     * Keys set since the last successful save; saveConfiguration writes only these values.
     */
    private Set<String> modifiedKeys = new HashSet<>();
    private Map<String, String> defaults = new HashMap<>();
    private Map<String, Boolean> copyDefaults = new HashMap<>();
    private boolean autoSave;
    private Map<String, String> comments = new HashMap<>();
    private boolean debug = false;

    public ConfigurationProxy(IConfigManager configManager, Class<?> configInterface) {
        ConfigSource source = configInterface.getAnnotation(ConfigSource.class);
        this.autoSave = source.autoSave();
        this.configManager = configManager;

        try {
            this.configManager.loadConfig();
            Map<String, Object> loadedValues = this.configManager.getConfigData();
            for (String key : loadedValues.keySet()) {
                this.values.put(key, loadedValues.get(key));
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to load configuration", e);
        }

        for (Method method : configInterface.getMethods()) {
            if (method.isAnnotationPresent(ConfigParam.class)) {
                ConfigParam param = method.getAnnotation(ConfigParam.class);
                // Only methods with ConfigParam are recorded, so a Comment on a method without
                // ConfigParam is ignored.
                defaults.put(method.getName(), param.defaultValue());
                copyDefaults.put(method.getName(), param.copyDefault());

                Comment comment = method.getAnnotation(Comment.class);
                if (comment != null) {
                    comments.put(method.getName(), comment.value());
                }
            }
        }

        try {
            // A failure here aborts construction, so create never returns a proxy whose initial
            // save failed.
            saveConfiguration();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T create(Class<T> configInterface, IConfigManager configManager) {
        return (T) Proxy.newProxyInstance(
                configInterface.getClassLoader(),
                new Class[]{configInterface},
                new ConfigurationProxy(configManager, configInterface)
        );
    }

    public void debug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        // Entries are only added or replaced, so a key removed from the file keeps its previous
        // value in the map.
        if (methodName.equals("reload")) {
            configManager.loadConfig();
            Map<String, Object> loadedValues = configManager.getConfigData();
            for (String key : loadedValues.keySet()) {
                values.put(key, loadedValues.get(key));
            }
            return null;
        }

        if (methodName.startsWith("get") && (args == null)) {
            // "getFooBar" maps to the property key "fooBar"
            String propertyKey = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
            Object value = values.get(propertyKey);

            // A default applies only when the key holds no value and the getter has ConfigParam;
            // with copyDefault set, the save writes that default to the manager because the key is
            // still empty.
            if (value == null && defaults.containsKey(methodName)) {
                if (copyDefaults.containsKey(methodName) && copyDefaults.get(methodName)) {
                    saveConfiguration();
                }
                // Defaults are Strings, converted to the getter's return type.
                return objectMapper.convertValue(defaults.get(methodName), method.getReturnType());
            }

            // getDefaultValue yields a value only for annotation members, so for an ordinary
            // interface method a missing key passes null to the conversion.
            return objectMapper.convertValue(values.getOrDefault(propertyKey, method.getDefaultValue()),
                    method.getReturnType());
        }

        // For example setPort(8080) stores 8080 under "port"; with autoSave the manager is written
        // at once, otherwise the key waits in modifiedKeys.
        if (methodName.startsWith("set") && args.length == 1) {
            String propertyKey = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
            values.put(propertyKey, args[0]);
            modifiedKeys.add(propertyKey);
            if (autoSave) {
                saveConfiguration();
            }
            return null;
        }

        // Any other method runs the manager's method of the same name and parameters, so the
        // interface may declare IConfigManager methods.
        return configManager.getClass().getMethod(methodName, method.getParameterTypes())
                .invoke(configManager, args);
    }

    /**
     * Order: modified values, then copyDefault defaults, then comments, then the write; a
     * copyDefault default is set only for a key that holds no value.
     */
    public void saveConfiguration() throws Exception {
        for (String key : modifiedKeys) {
            configManager.setConfigValue(key, values.get(key));
        }

        // The property key comes from the method name, e.g. "getPort" gives "port"; keys that
        // already hold a value are not overwritten with the default.
        for (String method : defaults.keySet()) {
            if (copyDefaults.containsKey(method) && copyDefaults.get(method)
                    && values.get(Character.toLowerCase(method.charAt(3)) + method.substring(4)) == null) {
                configManager.setConfigValue(Character.toLowerCase(method.charAt(3)) + method.substring(4), defaults.get(method));
            }
        }

        // Comments are sent on every save, not only when their keys change.
        for (String method : comments.keySet()) {
            String propertyKey = Character.toLowerCase(method.charAt(3)) + method.substring(4);
            configManager.setConfigComment(propertyKey, comments.get(method));
        }

        configManager.saveConfig();
        // Cleared only after saveConfig returns, so if the write throws the modified keys stay
        // pending for the next save.
        modifiedKeys.clear();
    }
}
