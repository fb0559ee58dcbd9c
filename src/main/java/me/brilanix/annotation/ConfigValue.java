/*
 * A marker annotation with no members; without @Retention, runtime reflection cannot see it.
 */
package me.brilanix.annotation;

public @interface ConfigValue {
}
