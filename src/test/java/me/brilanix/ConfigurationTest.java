/*
 * Exercises ConfigurationFactory, which backs an annotated interface with a file, and
 * ConfigurationProvider, which fills the fields of an annotated class. One Settings interface
 * carries every getter, setter and default, and its empty subinterfaces differ only in their
 * @ConfigSource, so each check repeats per format.
 */
package me.brilanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.brilanix.annotation.Comment;
import me.brilanix.annotation.ConfigParam;
import me.brilanix.annotation.ConfigSource;

class ConfigurationTest {

    interface Settings {
        @ConfigParam(name = "host", defaultValue = "localhost")
        @Comment("Server host")
        String getHost();

        void setHost(String host);

        @ConfigParam(name = "port", defaultValue = "8080", copyDefault = true)
        String getPort();

        void setPort(String port);

        @ConfigParam(name = "timeout", defaultValue = "30", copyDefault = true)
        int getTimeout();

        void reload();

        Map<String, Object> loadConfig();
    }

    /**
     * The files the tests open have no extension, so the format must come from type here rather
     * than from the file name.
     */
    @ConfigSource(value = "settings.json", type = ConfigurationType.JSON, classComment = "Test settings")
    interface JsonSettings extends Settings {
    }

    @ConfigSource(value = "settings.yml", type = ConfigurationType.YAML, classComment = "Test settings")
    interface YamlSettings extends Settings {
    }

    @ConfigSource(value = "settings.toml", type = ConfigurationType.TOML, classComment = "Test settings")
    interface TomlSettings extends Settings {
    }

    /**
     * Declares no type; the test only relies on it writing and reading back the same file.
     */
    @ConfigSource(value = "settings.json", autoSave = true)
    interface AutoSaveSettings extends Settings {
    }

    /**
     * Unlike the interfaces, read from the path in value rather than from a File argument; port
     * and ratio have no default.
     */
    @ConfigSource(value = "target/provider-test.json")
    static class ProviderSettings {
        @ConfigParam(name = "port")
        int port;
        @ConfigParam(name = "ratio")
        double ratio;
        @ConfigParam(name = "name", defaultValue = "app")
        String name;
        @ConfigParam(name = "enabled", defaultValue = "true")
        boolean enabled;
    }

    /** Each format's interface, and a file of that format holding host = example.org. */
    private static final Map<Class<? extends Settings>, String> FORMATS = Map.of(
            JsonSettings.class, "{\"host\": \"example.org\"}",
            YamlSettings.class, "host: example.org\n",
            TomlSettings.class, "host = 'example.org'\n");

    /**
     * A new directory is injected for each test method.
     */
    @TempDir
    Path dir;

    @Test
    void missingFileIsCreatedWithDefaultsAndExistingValuesAreRead() throws Exception {
        // Map.of gives no fixed iteration order, so each pass uses only its own entry's files.
        for (Map.Entry<Class<? extends Settings>, String> format : FORMATS.entrySet()) {
            File missing = dir.resolve("missing-" + format.getKey().getSimpleName()).toFile();
            Settings config = ConfigurationFactory.createConfig(missing, format.getKey());
            // Opening a missing file is expected to create it, and every getter then falls back to
            // its defaultValue.
            assertTrue(missing.exists(), format.getKey().getSimpleName());
            assertEquals("localhost", config.getHost());
            assertEquals("8080", config.getPort());
            assertEquals(30, config.getTimeout());

            File existing = dir.resolve("existing-" + format.getKey().getSimpleName()).toFile();
            Files.writeString(existing.toPath(), format.getValue());
            assertEquals("example.org", ConfigurationFactory.createConfig(existing, format.getKey()).getHost());
        }
    }

    @Test
    void autoSaveWritesTheFileOnSet() throws Exception {
        File autoFile = dir.resolve("auto.json").toFile();
        // No save call follows, so the second instance sees the new host only if the setter itself
        // wrote the file.
        ConfigurationFactory.createConfig(autoFile, AutoSaveSettings.class).setHost("auto.example.org");
        assertEquals("auto.example.org", ConfigurationFactory.createConfig(autoFile, AutoSaveSettings.class).getHost());
    }

    @Test
    void reloadPicksUpAnEditOfTheFile() throws Exception {
        File file = dir.resolve("reload.yml").toFile();
        YamlSettings config = ConfigurationFactory.createConfig(file, YamlSettings.class);
        Files.writeString(file.toPath(), "host: edited.example.org\n");
        // Without reload the proxy keeps the values read at creation; loadConfig is expected to
        // return the file's keys as a map.
        config.reload();
        assertEquals("edited.example.org", config.getHost());
        assertEquals("edited.example.org", config.loadConfig().get("host"));
    }

    @Test
    void providerBindsFieldsConvertedToTheirTypesWithDefaultsForMissingKeys() throws Exception {
        // The path is the one @ConfigSource names, relative to the working directory; the file
        // carries a comment line as saveConfig writes them.
        Path file = Path.of("target/provider-test.json");
        Files.createDirectories(file.getParent());
        // The reader must skip the leading comment line and convert the string "9090" to the int
        // field, while the absent name and enabled take their defaults, "true" parsed as a
        // boolean.
        Files.writeString(file, "// Provider settings\n{\"port\": \"9090\", \"ratio\": 0.5}\n");
        ProviderSettings settings = (ProviderSettings) ConfigurationProvider.getInstance()
                .loadConfiguration(ProviderSettings.class);
        assertEquals(9090, settings.port);
        assertEquals(0.5, settings.ratio);
        assertEquals("app", settings.name);
        assertTrue(settings.enabled);
    }

    @Test
    void classWithoutConfigSourceIsRefusedByBothEntryPoints() {
        // Settings has no @ConfigSource, and both entry points are expected to throw.
        assertThrows(IllegalArgumentException.class,
                () -> ConfigurationFactory.createConfig(dir.resolve("none.json").toFile(), Settings.class));
        assertThrows(IllegalArgumentException.class,
                () -> ConfigurationProvider.getInstance().loadConfiguration(Settings.class));
    }

    @Test
    void commentsAreWrittenAboveTheirKeysAndTheFileLoadsBack() throws Exception {
        for (Class<? extends Settings> format : FORMATS.keySet()) {
            File file = dir.resolve("commented-" + format.getSimpleName()).toFile();
            Settings config = ConfigurationFactory.createConfig(file, format);
            config.setHost("commented.example.org");
            ConfigurationFactory.saveConfiguration(config);

            List<String> lines = Files.readAllLines(file.toPath());
            // The classComment must appear on the first line, whatever comment syntax the format
            // uses.
            assertTrue(lines.get(0).contains("Test settings"), format.getSimpleName() + ": " + lines);
            // Finds the first line holding the host comment, failing via orElseThrow if none, and
            // requires the host key right below it.
            int keyComment = lines.indexOf(lines.stream().filter(line -> line.contains("Server host")).findFirst().orElseThrow());
            assertTrue(lines.get(keyComment + 1).contains("host"), format.getSimpleName() + ": " + lines);

            // Reading the commented file back shows the comments do not break parsing and that
            // defaults survive the save.
            Settings reopened = ConfigurationFactory.createConfig(file, format);
            assertEquals("commented.example.org", reopened.getHost());
            assertEquals("8080", reopened.getPort());
            assertEquals(30, reopened.getTimeout());
        }
    }

    @Test
    void copyDefaultIsWrittenForAMissingKeyAndASetValueSurvives() throws Exception {
        File file = dir.resolve("copy.toml").toFile();
        TomlSettings config = ConfigurationFactory.createConfig(file, TomlSettings.class);
        // Only port has copyDefault, so its default is written into the new file, as a
        // single-quoted TOML string.
        assertTrue(Files.readString(file.toPath()).contains("port = '8080'"));

        config.setPort("9090");
        ConfigurationFactory.saveConfiguration(config);
        assertEquals("9090", ConfigurationFactory.createConfig(file, TomlSettings.class).getPort());
        assertTrue(Files.readString(file.toPath()).contains("port = '9090'"));
    }
}
