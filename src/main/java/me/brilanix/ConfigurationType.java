/*
 * The three file formats loadConfiguration can choose a manager for.
 */
package me.brilanix;

public enum ConfigurationType {
    YAML,
    TOML,
    JSON
}
