// Stand-in for the Paper API: only what MelvaRix calls.
package org.bukkit.plugin;

import java.io.*;
import java.net.*;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    public final URLClassLoader loader;
    public final Map<String, Object> map;

    public PluginDescriptionFile(URLClassLoader loader) throws IOException {
        this.loader = loader;
        URL url = loader.findResource("plugin.yml");
        if (url == null) throw new FileNotFoundException("plugin.yml");
        URLConnection c = url.openConnection();
        c.setUseCaches(false);
        try (InputStream in = c.getInputStream()) { map = new Yaml().load(in); }
    }

    public String getName() { return (String) map.get("name"); }
    public String getVersion() { return String.valueOf(map.get("version")); }
    public String getMain() { return (String) map.get("main"); }
}
