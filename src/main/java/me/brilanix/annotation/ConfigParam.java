package me.brilanix.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets bindConfig find this annotation on fields, and ConfigurationProxy on the
 * getters of a config interface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ConfigParam {
    String name();
    String defaultValue() default ""; // Optional default value
    boolean copyDefault() default false; // Write the default to the file when the key holds no value
}
