// Stand-in for the Paper API (org.bukkit): only what MelvaRix calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration() {
        super(new LinkedHashMap<>(), "");
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // No comments are written, unlike Paper, which keeps YAML comments on save.
        String yaml = map.isEmpty() ? "" : new Yaml(options).dump(map);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), yaml);
    }
}
