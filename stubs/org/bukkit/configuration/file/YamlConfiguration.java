// Stand-in for Bukkit's YamlConfiguration: loads a file with snakeyaml and reads top-level values.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class YamlConfiguration {
    private final Map<?, ?> values;

    private YamlConfiguration(Map<?, ?> values) { this.values = values; }

    /** A missing or unreadable file gives an empty configuration, as on a server. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new FileReader(file)) {
            return new YamlConfiguration(new Yaml().load(reader) instanceof Map<?, ?> map ? map : Map.of());
        } catch (IOException | RuntimeException unreadable) {
            return new YamlConfiguration(Map.of());
        }
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }
}
