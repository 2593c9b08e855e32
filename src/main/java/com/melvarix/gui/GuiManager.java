/*
 * Builds chest menus and handles clicks in them: the main menu shows each nexus mob type as a head
 * icon that spawns it through the melvarix spawn command, and the stats menu shows the clicking
 * player's leaderboard numbers. Each menu is its own InventoryHolder mapping slots to actions. The
 * click listener finds the menu through the inventory holder and runs the matching action.
 */
package com.melvarix.gui;

import com.melvarix.MelvaRixPlugin;
import com.melvarix.leaderboard.LeaderboardManager;
import com.melvarix.leaderboard.PlayerStats;
import com.melvarix.models.NexusMobType;
import com.melvarix.util.TextStyleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiManager implements Listener {

    private final MelvaRixPlugin plugin;

    public GuiManager(MelvaRixPlugin plugin) {
        this.plugin = plugin;
    }

    public void openMainMenu(Player player) {
        Map<String, NexusMobType> types = plugin.getConfigManager().getNexusMobTypes();
        // Rounds the type count up to whole rows with at least one spare slot and caps it at six
        // rows. Example: 8 types give 9 slots, 9 types give 18, 45 or more give 54.
        int size = Math.min(54, (types.size() / 9 + 1) * 9);
        Menu menu = new Menu(size, "&5MelvaRix Nexus Mobs");
        int slot = 0;
        for (NexusMobType type : types.values()) {
            // The last slot is kept for the stats book, so types that would reach it are not
            // shown.
            if (slot >= size - 1) break;
            String id = type.getId();
            Material icon = switch (type.getBaseEntity()) {
                case ZOMBIE, HUSK -> Material.ZOMBIE_HEAD;
                case SKELETON, STRAY -> Material.SKELETON_SKULL;
                case WITHER_SKELETON -> Material.WITHER_SKELETON_SKULL;
                default -> Material.PLAYER_HEAD;
            };
            // The click runs the command as the player, so it takes the same path as typing it.
            menu.set(slot++, item(icon, plugin.getConfigManager().getMobDisplayName(player, id), "&7Click to spawn at you"),
                    () -> player.performCommand("melvarix spawn " + id));
        }
        menu.set(size - 1, item(Material.BOOK, "&eYour Statistics"), () -> openPlayerStats(player));
        player.openInventory(menu.inventory);
    }

    public void openPlayerStats(Player player) {
        LeaderboardManager leaderboard = plugin.getLeaderboardManager();
        // Creates a stats entry for a player who has none, so opening this menu adds them to
        // stats.yml on the next save.
        PlayerStats stats = leaderboard.getPlayerStats(player);
        List<String> byType = new ArrayList<>();
        stats.getKillsByType().forEach((id, kills) -> byType.add("&7" + plugin.getConfigManager().getMobDisplayName(player, id) + "&7: &f" + kills));
        Menu menu = new Menu(9, "&6" + player.getName() + "'s Statistics");
        // Rank counts players with strictly more kills, so tied players share a rank.
        menu.set(0, item(Material.NETHER_STAR, "&6Rank: &f#" + leaderboard.getPlayerRank(player.getUniqueId())), null);
        menu.set(2, item(Material.DIAMOND_SWORD, "&eKills: &f" + stats.getTotalKills(), byType.toArray(new String[0])), null);
        // Locale.US keeps a dot as the decimal separator whatever the server locale.
        menu.set(4, item(Material.IRON_SWORD, "&eDamage: &f" + String.format(Locale.US, "%.1f", stats.getTotalDamageDealt())), null);
        menu.set(6, item(Material.SKELETON_SKULL, "&eDeaths: &f" + stats.getDeathsToElites()), null);
        menu.set(8, item(Material.EXPERIENCE_BOTTLE, "&eK/D Ratio: &f" + String.format(Locale.US, "%.2f", stats.getKDRatio())), null);
        player.openInventory(menu.inventory);
    }

    // Items never move in a MelvaRix menu; a slot with an action runs it
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only inventories created by Menu are touched; all others pass through unchanged.
        if (!(event.getInventory().getHolder() instanceof Menu menu)) return;
        event.setCancelled(true);
        // Raw slots below the menu size are menu slots; clicks in the player's own inventory get
        // higher raw slots with no action, so they are only cancelled.
        Runnable action = menu.actions.get(event.getRawSlot());
        if (action != null) action.run();
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags are cancelled too, as a drag arrives as its own event rather than as a click.
        if (event.getInventory().getHolder() instanceof Menu) event.setCancelled(true);
    }

    /**
     * Name and lore lines are colorized; lore is set only when at least one line is given.
     */
    private static ItemStack item(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(TextStyleUtil.colorize(name));
        List<String> lines = new ArrayList<>();
        for (String line : lore) lines.add(TextStyleUtil.colorize(line));
        if (!lines.isEmpty()) meta.setLore(lines);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Passed as the holder to createInventory, so a click can be traced back to this menu and its
     * actions.
     */
    private static class Menu implements InventoryHolder {
        private final Inventory inventory;
        private final Map<Integer, Runnable> actions = new HashMap<>();

        Menu(int size, String title) {
            inventory = Bukkit.createInventory(this, size, TextStyleUtil.colorize(title));
        }

        void set(int slot, ItemStack item, Runnable action) {
            inventory.setItem(slot, item);
            // A null action leaves the slot display-only.
            if (action != null) actions.put(slot, action);
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
