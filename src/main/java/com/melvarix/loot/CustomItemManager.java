/*
 * Loads custom item definitions from the custom-items config section into a map by id and turns
 * them into colored ItemStacks. reload clears and rebuilds the map; ids with an unknown material
 * are skipped with a warning.
 */
package com.melvarix.loot;

import com.melvarix.MelvaRixPlugin;
import com.melvarix.util.TextStyleUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomItemManager {

    private final MelvaRixPlugin plugin;
    private final Map<String, CustomItem> customItems = new LinkedHashMap<>();

    public CustomItemManager(MelvaRixPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        customItems.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("custom-items");
        if (section == null) return;
        for (String id : section.getKeys(false)) {
            String materialName = section.getString(id + ".material", "");
            // matchMaterial accepts names such as 'diamond_sword'; an empty or unknown name gives
            // null.
            Material material = Material.matchMaterial(materialName);
            if (material == null) {
                plugin.getLogger().warning("Custom item " + id + " skipped: unknown material '" + materialName + "'.");
                continue;
            }
            customItems.put(id, new CustomItem(material, section.getString(id + ".display-name", id),
                    section.getInt(id + ".custom-model-data", 0), section.getStringList(id + ".lore")));
        }
    }

    public Map<String, CustomItem> getCustomItems() {
        return customItems;
    }

    public String getLocalizedDisplayName(Player player, String id) {
        CustomItem item = customItems.get(id);
        // Null for an unknown id.
        return item == null ? null : TextStyleUtil.colorize(item.getDisplayName());
    }

    public ItemStack createItemStack(Player player, String id) {
        CustomItem item = customItems.get(id);
        // Null for an unknown id; NexusMobManager logs a warning and skips such drops.
        if (item == null) return null;
        ItemStack stack = new ItemStack(item.getMaterial());
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(TextStyleUtil.colorize(item.getDisplayName()));
        // Set even when the config gives no value, in which case it is 0.
        meta.setCustomModelData(item.getCustomModelData());
        if (!item.getLore().isEmpty()) {
            // Lore is set only when the definition has lines.
            meta.setLore(item.getLore().stream().map(TextStyleUtil::colorize).toList());
        }
        stack.setItemMeta(meta);
        return stack;
    }
}
