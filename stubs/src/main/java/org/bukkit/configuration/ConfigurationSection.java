// Stand-in for the Paper API (org.bukkit): only what MelvaRix calls.
package org.bukkit.configuration;

import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ConfigurationSection {
    protected final Map<String, Object> map;
    private final String path;

    protected ConfigurationSection(Map<String, Object> map, String path) { this.map = map; this.path = path; }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String p, boolean create) {
        Map<String, Object> m = map;
        String[] keys = p.split("\\.");
        for (int i = 0; i < keys.length - 1 && m != null; i++) {
            if (create && !(m.get(keys[i]) instanceof Map)) m.put(keys[i], new LinkedHashMap<String, Object>());
            m = m.get(keys[i]) instanceof Map ? (Map<String, Object>) m.get(keys[i]) : null;
        }
        return m;
    }

    private static String last(String p) { return p.substring(p.lastIndexOf('.') + 1); }
    private Number number(String p, Number def) { return get(p) instanceof Number n ? n : def; }
    private Stream<?> stream(String p) { return getList(p) == null ? Stream.empty() : getList(p).stream(); }

    public String getName() { return last(path); }

    /**
     * Lookups read only the loaded map, so a missing path gives null or the caller's default;
     * unlike Bukkit, this stub has no default values behind a section.
     */
    public Object get(String p) {
        Map<String, Object> m = parent(p, false);
        return m == null ? null : m.get(last(p));
    }

    public String getString(String p) { return getString(p, null); }
    public String getString(String p, String def) { return get(p) == null ? def : get(p).toString(); }
    public int getInt(String p) { return getInt(p, 0); }
    public int getInt(String p, int def) { return number(p, def).intValue(); }
    public long getLong(String p) { return getLong(p, 0); }
    public long getLong(String p, long def) { return number(p, def).longValue(); }
    public double getDouble(String p) { return getDouble(p, 0); }
    public double getDouble(String p, double def) { return number(p, def).doubleValue(); }
    public boolean getBoolean(String p) { return getBoolean(p, false); }
    public boolean getBoolean(String p, boolean def) { return get(p) instanceof Boolean b ? b : def; }
    public List<?> getList(String p) { return get(p) instanceof List<?> l ? l : null; }

    /**
     * Any element that is not a map or list is kept here through toString, while Bukkit keeps only
     * strings and primitive wrapper values.
     */
    public List<String> getStringList(String p) {
        return stream(p).filter(o -> o != null && !(o instanceof Map || o instanceof List)).map(Object::toString).collect(Collectors.toList());
    }

    public List<Map<?, ?>> getMapList(String p) {
        return stream(p).filter(o -> o instanceof Map).map(o -> (Map<?, ?>) o).collect(Collectors.toList());
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (String k : map.keySet()) {
            keys.add(k);
            if (deep && isConfigurationSection(k)) getConfigurationSection(k).getKeys(true).forEach(s -> keys.add(k + "." + s));
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String p) {
        return get(p) instanceof Map m ? new ConfigurationSection(m, path.isEmpty() ? p : path + "." + p) : null;
    }

    public boolean isConfigurationSection(String p) { return get(p) instanceof Map; }
    public boolean contains(String p) { return get(p) != null; }

    public void set(String p, Object v) {
        Map<String, Object> m = parent(p, v != null);
        if (v != null) m.put(last(p), v);
        else if (m != null) m.remove(last(p));
    }

    public ConfigurationSection createSection(String p) {
        set(p, new LinkedHashMap<String, Object>());
        return getConfigurationSection(p);
    }
}
