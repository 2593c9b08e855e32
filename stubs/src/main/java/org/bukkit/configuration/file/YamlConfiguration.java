// Stand-in for the Paper API (org.bukkit): only what MelvaRix calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists() && new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> m) copy(m, config.map);
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    private static void copy(Map<?, ?> from, Map<String, Object> to) {
        for (Map.Entry<?, ?> e : from.entrySet()) {
            Object value = e.getValue();
            if (value instanceof Map<?, ?> m) {
                Map<String, Object> section = new LinkedHashMap<>();
                copy(m, section);
                value = section;
            }
            if (value != null) to.put(String.valueOf(e.getKey()), value);
        }
    }
}
