package me.brilanix.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import me.brilanix.ConfigurationType;

/**
 * Runtime retention is required so loadConfiguration can read this annotation from the class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigSource {
    String value(); // The path to the configuration file (e.g., "config.toml", "config.json", "config.yaml")

    ConfigurationType type() default ConfigurationType.JSON; // Configuration file type (default is JSON)

    String classComment() default ""; // Written at the top of the file (none when empty)

    boolean autoSave() default false; // Whether every setter saves the file
}
