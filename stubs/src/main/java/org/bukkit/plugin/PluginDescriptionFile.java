// Stand-in for the Paper API.
package org.bukkit.plugin;

import java.io.*;
import java.net.URLClassLoader;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    public final URLClassLoader loader;
    public final Map<String, Object> map;

    public PluginDescriptionFile(URLClassLoader loader) throws IOException {
        this.loader = loader;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) { map = new Yaml().load(in); }
    }

    public String getName() { return (String) map.get("name"); }
    public String getVersion() { return String.valueOf(map.get("version")); }
    public String getMain() { return (String) map.get("main"); }
}
