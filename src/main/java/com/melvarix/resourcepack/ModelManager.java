/*
 * Loads the mob-models section of the plugin config into a map from id to MobModel. The
 * constructor loads it once, and reload clears and refills it; the LinkedHashMap keeps config
 * order.
 */
package com.melvarix.resourcepack;

import com.melvarix.MelvaRixPlugin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

public class ModelManager {

    private final MelvaRixPlugin plugin;
    private final Map<String, MobModel> mobModels = new LinkedHashMap<>();

    public ModelManager(MelvaRixPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        mobModels.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("mob-models");
        if (section == null) return;
        for (String id : section.getKeys(false)) {
            String materialName = section.getString(id + ".material", "");
            Material material = Material.matchMaterial(materialName);
            // An entry whose material name does not resolve is logged and left out of the map.
            if (material == null) {
                plugin.getLogger().warning("Mob model " + id + " skipped: unknown material '" + materialName + "'.");
                continue;
            }
            // custom-model-data defaults to 0 when the key is missing.
            mobModels.put(id, new MobModel(material, section.getInt(id + ".custom-model-data", 0)));
        }
    }

    public Map<String, MobModel> getMobModels() {
        return mobModels;
    }
}
