/*
 * Runtime-visible text that ConfigurationProxy attaches to a ConfigParam getter's key.
 */
package me.brilanix.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Comment {
    String value();
}
