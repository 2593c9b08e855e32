/*
 * Handles the /melvarix command and its tab completion for a Bukkit plugin. onCommand lowercases
 * the first argument and dispatches to one handler method per subcommand, gating admin actions on
 * melvarix.admin and GUI access on melvarix.menu. Each handler checks its own arguments and sender
 * type, then calls managers reached through the plugin. Every reply is built from an inline
 * template whose {name} tokens are filled and then colorized; sendMessage also adds a {prefix}
 * read from the plugin config. onTabComplete follows the same permission split, suggesting
 * subcommands, type ids, item ids, hologram names and online player names that match the typed
 * prefix.
 */
package com.melvarix.commands;

import com.melvarix.MelvaRixPlugin;
import com.melvarix.dungeon.DungeonChest;
import com.melvarix.dungeon.DungeonData;
import com.melvarix.dungeon.DungeonManager;
import com.melvarix.holograms.HologramManager;
import com.melvarix.holograms.NexusHologram;
import com.melvarix.leaderboard.PlayerStats;
import com.melvarix.loot.CustomItem;
import com.melvarix.models.NexusMob;
import com.melvarix.models.NexusMobType;
import com.melvarix.resourcepack.MobModel;
import com.melvarix.util.TextStyleUtil;
import com.melvarix.worldedit.WorldEditService;
import com.sk89q.worldedit.math.BlockVector3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Registered as both executor and tab completer, so the argument layouts parsed in onCommand and
 * offered in onTabComplete must be kept in step when a subcommand changes.
 */
public class MelvaRixCommand implements CommandExecutor, TabCompleter {

    /**
     * Used on every call to reach the managers that are not cached below (config, GUI, spawner,
     * leaderboard, items, models), so those are looked up fresh each time.
     */
    private final MelvaRixPlugin plugin;
    /**
     * Hologram, dungeon and WorldEdit services are read from the plugin once in the constructor;
     * later calls use these same references rather than asking the plugin again.
     */
    private final HologramManager hologramManager;
    private final DungeonManager dungeonManager;
    /**
     * May be null, which handleSaveDungeon treats as WorldEdit not being installed; no other
     * handler touches it.
     */
    private final WorldEditService worldEditService;

    // Permissions
    private static final String PERM_ADMIN = "melvarix.admin";
    /**
     * Needed to open any GUI, whether through the bare command or through menu/gui; PERM_ADMIN
     * covers every other state-changing subcommand.
     */
    private static final String PERM_MENU = "melvarix.menu";

    /**
     * The plugin's managers must already exist when this runs, because three of them are copied
     * into final fields here.
     */
    public MelvaRixCommand(MelvaRixPlugin plugin) {
        this.plugin = plugin;
        this.hologramManager = plugin.getHologramManager();
        this.dungeonManager = plugin.getDungeonManager();
        this.worldEditService = plugin.getWorldEditService();
    }

    /**
     * Always returns true, so Bukkit never prints the plugin.yml usage text; every error path
     * sends its own message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments a player with the menu permission gets a GUI, which is the admin main
        // menu if they also hold the admin permission and their own stats otherwise. A console
        // sender falls through to the text help.
        if (args.length == 0) {
            // Open a GUI for players (main menu for admins, stats otherwise), show help for console
            if (sender instanceof Player player) {
                if (!checkPermission(sender, PERM_MENU))
                    return true;

                if (sender.hasPermission(PERM_ADMIN)) {
                    plugin.getGuiManager().openMainMenu(player);
                } else {
                    plugin.getGuiManager().openPlayerStats(player);
                }
            } else {
                sendHelp(sender);
            }
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "/melvarix RELOAD" reaches the reload
        // case.
        String subcommand = args[0].toLowerCase();

        // Cases that call checkPermission return true straight after a refusal, because
        // checkPermission has already told the sender why.
        switch (subcommand) {
            case "help":
                sendHelp(sender);
                return true;

            case "reload":
                if (!checkPermission(sender, PERM_ADMIN))
                    return true;
                return handleReload(sender);

            case "spawn":
                if (!checkPermission(sender, PERM_ADMIN))
                    return true;
                return handleSpawn(sender, args);

            case "weeklyspawn":
                if (!checkPermission(sender, PERM_ADMIN))
                    return true;
                return handleWeeklySpawn(sender);

            case "list":
                if (!checkPermission(sender, PERM_ADMIN))
                    return true;
                return handleList(sender, args);

            // info, stats and leaderboard/top make no permission check here, so any sender that
            // can run the base command reaches them.
            case "info":
                return handleInfo(sender);

            case "stats":
                return handleStats(sender, args);

            // "leaderboard" and "top" share one handler; only "top" is offered by tab completion.
            case "leaderboard":
            case "top":
                return handleLeaderboard(sender, args);

            case "give":
                if (!checkPermission(sender, PERM_ADMIN))
                    return true;
                return handleGive(sender, args);

            // Unlike the no-argument path, this always opens the main menu, even for senders
            // without the admin permission.
            case "menu":
            case "gui":
                if (!(sender instanceof Player)) {
                    sendMessage(sender, "messages.player-only", "{prefix} &c\u2716 &fThis command can only be used by players!", null);
                    return true;
                }
                if (!checkPermission(sender, PERM_MENU))
                    return true;
                plugin.getGuiManager().openMainMenu((Player) sender);
                return true;

            case "hologram":
                if (!checkPermission(sender, PERM_ADMIN))
                    return true;
                return handleHologram(sender, args);

            case "savedungeon":
                if (!checkPermission(sender, PERM_ADMIN))
                    return true;
                return handleSaveDungeon(sender, args);

            case "testspawn":
                if (!checkPermission(sender, PERM_ADMIN))
                    return true;
                return handleTestSpawn(sender, args);

            // Unknown subcommands show help rather than an error, and still return true.
            default:
                sendHelp(sender);
                return true;
        }
    }

    /**
     * Returns false after sending the no-permission message, so callers only have to return; it
     * sends nothing when the sender has the permission.
     */
    private boolean checkPermission(CommandSender sender, String permission) {
        if (!sender.hasPermission(permission)) {
            sendMessage(sender, "messages.no-permission", "{prefix} &c\u2716 &fYou don't have permission to use this command.", null);
            return false;
        }
        return true;
    }

    /**
     * Any exception from plugin.reload is caught and reported to the sender with its message, and
     * the stack trace is printed. The command itself never fails.
     */
    private boolean handleReload(CommandSender sender) {
        try {
            plugin.reload();
            sendMessage(sender, "messages.reload-success", "{prefix} &a\u2714 &fConfiguration reloaded.", null);
        } catch (Exception e) {
            sendMessage(sender, "messages.reload-error", "{prefix} &c\u2716 &fError reloading config: &e{error}", mapOf("error", e.getMessage()));
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The mob spawns at the player, so console senders are refused before any type is resolved.
     */
    private boolean handleSpawn(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sendMessage(sender, "messages.player-only", "{prefix} &c\u2716 &fThis command can only be used by players!", null);
            return true;
        }

        // Stays null when no type argument is given, which selects a random configured type below;
        // an argument that resolveTypeId cannot match stops here and lists the valid ids.
        String typeId = null;
        if (args.length > 1) {
            typeId = resolveTypeId(args[1]);
            if (typeId == null) {
                sendMessage(sender, "messages.invalid-type", "{prefix} &c\u2716 &fInvalid nexus mob type: &e{type}", mapOf("type", args[1]));
                sendMessage(sender, "messages.available-types", "{prefix} &b\u2726 &fAvailable types: &e{types}", mapOf("types", String.join(", ", plugin.getConfigManager().getNexusMobTypes().keySet())));
                return true;
            }
        }

        // Example: "/melvarix spawn boss" resolves "boss" to the configured key
        // (case-insensitively) and looks up that type; "/melvarix spawn" alone asks the config
        // manager for a random type.
        NexusMobType type = (typeId != null) ? plugin.getConfigManager().getNexusMobType(typeId) : plugin.getConfigManager().getRandomNexusMobType();
        // A null type, for instance a random pick with no types configured, short-circuits to
        // failure without calling the spawner.
        boolean success = type != null && plugin.getNexusMobspawner().manualSpawn(player, type.getId());
        if (success) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("name", plugin.getConfigManager().getMobDisplayName(player, type.getId()));
            // The reported coordinates are the player's block position at reply time, taken from
            // the player and not from the spawned mob.
            placeholders.put("x", String.valueOf(player.getLocation().getBlockX()));
            placeholders.put("y", String.valueOf(player.getLocation().getBlockY()));
            placeholders.put("z", String.valueOf(player.getLocation().getBlockZ()));
            sendMessage(sender, "messages.spawn-manual", "{prefix} &b\u2726 &fSpawned {name} &fat &e{x}&8,&e{y}&8,&e{z}", placeholders);
        } else {
            sendMessage(sender, "messages.spawn-failed", "{prefix} &c\u2716 &fFailed to spawn Nexus mob!", null);
        }

        return true;
    }

    /**
     * Only the second argument is read; any further arguments are ignored, and an unknown list
     * kind prints usage.
     */
    private boolean handleList(CommandSender sender, String[] args) {
        if (args.length > 1) {
            String listType = args[1].toLowerCase();
            switch (listType) {
                case "mobs":
                    return listMobs(sender);
                case "items":
                    return listItems(sender);
                case "models":
                    return listModels(sender);
                default:
                    sendLang(sender, "commands.list-usage", "&eUsage: /melvarix list <mobs|items|models>", null);
                    return true;
            }
        }
        // "/melvarix list" with no kind behaves exactly like "/melvarix list mobs".
        return listMobs(sender); // Default to mobs
    }

    /**
     * Prints a header with the type count, then one line per configured type with its id, display
     * name and base entity type.
     */
    private boolean listMobs(CommandSender sender) {
        Map<String, NexusMobType> types = plugin.getConfigManager().getNexusMobTypes();
        if (types.isEmpty()) {
            sendLang(sender, "list.no-mobs", "&eNo nexus mob types configured!", null);
            return true;
        }

        sendLang(sender, "list.mobs-header", "&6=== Nexus Mob Types ({count}) ===", mapOf("count", String.valueOf(types.size())));
        for (Map.Entry<String, NexusMobType> entry : types.entrySet()) {
            NexusMobType type = entry.getValue();
            // Players get the name for their own locale through the player overload; the console
            // uses the overload with no player.
            String localizedName = sender instanceof Player
                    ? plugin.getConfigManager().getMobDisplayName((Player) sender, entry.getKey())
                    : plugin.getConfigManager().getMobDisplayName(entry.getKey());
            sendLang(sender, "list.mob-entry", "&e{id} &7- {name} &7({entity})",
                    mapOf("id", entry.getKey(),
                            "name", localizedName,
                            "entity", type.getBaseEntity().name()));
        }

        return true;
    }

    /**
     * Lists each custom item with its id, display name and CustomModelData, or a single notice
     * when none are configured.
     */
    private boolean listItems(CommandSender sender) {
        Map<String, CustomItem> items = plugin.getCustomItemManager().getCustomItems();
        if (items.isEmpty()) {
            sendLang(sender, "list.no-items", "&eNo custom items configured!", null);
            return true;
        }

        sendLang(sender, "list.items-header", "&6=== Custom Items ({count}) ===", mapOf("count", String.valueOf(items.size())));
        for (Map.Entry<String, CustomItem> entry : items.entrySet()) {
            CustomItem item = entry.getValue();
            // For the console the raw configured name is shown, with '&' colour codes turned into
            // section-sign codes directly instead of going through the colorizer.
            String localizedName = sender instanceof Player
                    ? plugin.getCustomItemManager().getLocalizedDisplayName((Player) sender, entry.getKey())
                    : item.getDisplayName().replace("&", "§");
            // Falls back to the configured name when the localized lookup yields null or only
            // whitespace, so every entry shows some name.
            if (localizedName == null || localizedName.isBlank()) {
                localizedName = item.getDisplayName().replace("&", "§");
            }
            sendLang(sender, "list.item-entry", "&e{id} &7- {name} &7(CMD: {cmd})",
                    mapOf("id", entry.getKey(),
                            "name", localizedName,
                            "cmd", String.valueOf(item.getCustomModelData())));
        }

        return true;
    }

    /**
     * Each model line shows the material enum name and its CustomModelData number.
     */
    private boolean listModels(CommandSender sender) {
        Map<String, MobModel> models = plugin.getModelManager().getMobModels();
        if (models.isEmpty()) {
            sendLang(sender, "list.no-models", "&eNo custom models configured!", null);
            return true;
        }

        sendLang(sender, "list.models-header", "&6=== Custom Models ({count}) ===", mapOf("count", String.valueOf(models.size())));
        for (Map.Entry<String, MobModel> entry : models.entrySet()) {
            MobModel model = entry.getValue();
            sendLang(sender, "list.model-entry", "&e{id} &7- Material: {material}, CMD: {cmd}",
                    mapOf("id", entry.getKey(),
                            "material", model.getMaterial().name(),
                            "cmd", String.valueOf(model.getCustomModelData())));
        }

        return true;
    }

    /**
     * Read-only summary; the active count is shown against the configured concurrent limit, e.g.
     * "3 / 5".
     */
    private boolean handleInfo(CommandSender sender) {
        int activeCount = plugin.getNexusMobManager().getActiveNexusMobCount();
        int maxConcurrent = plugin.getConfigManager().getMaxConcurrentElites();

        sendLang(sender, "info.header", "&6=== MelvaRix Info ===", null);
        sendLang(sender, "info.version", "&eVersion: &f{version}", mapOf("version", plugin.getDescription().getVersion()));
        sendLang(sender, "info.active-mobs", "&eActive Nexus Mobs: &f{active} / {max}", mapOf("active", String.valueOf(activeCount), "max", String.valueOf(maxConcurrent)));
        sendLang(sender, "info.configured-types", "&eConfigured Types: &f{count}", mapOf("count", String.valueOf(plugin.getConfigManager().getNexusMobTypes().size())));
        sendLang(sender, "info.custom-items", "&eCustom Items: &f{count}", mapOf("count", String.valueOf(plugin.getCustomItemManager().getCustomItems().size())));
        sendLang(sender, "info.custom-models", "&eCustom Models: &f{count}", mapOf("count", String.valueOf(plugin.getModelManager().getMobModels().size())));
        sendLang(sender, "info.total-kills", "&eTotal Server Kills: &f{kills}", mapOf("kills", String.valueOf(plugin.getLeaderboardManager().getTotalServerKills())));
        sendLang(sender, "info.spawn-interval", "&eSpawn Interval: &f{min}-{max} hours",
                mapOf("min", String.valueOf(plugin.getConfigManager().getMinSpawnIntervalHours()),
                        "max", String.valueOf(plugin.getConfigManager().getMaxSpawnIntervalHours())));

        return true;
    }

    /**
     * The target is either the named online player or, with no name, the sender, which therefore
     * has to be a player.
     */
    private boolean handleStats(CommandSender sender, String[] args) {
        Player target;

        // Bukkit.getPlayer only finds players who are online, so stats for offline players cannot
        // be requested by name here.
        if (args.length > 1) {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sendMessage(sender, "messages.player-not-found", "{prefix} &c\u2716 &fPlayer not found: &e{player}", mapOf("player", args[1]));
                return true;
            }
        } else {
            if (!(sender instanceof Player)) {
                sendLang(sender, "commands.stats-usage", "&eUsage: /melvarix stats <player>", null);
                return true;
            }
            target = (Player) sender;
        }

        // Stats and rank are fetched separately from the leaderboard manager; rank is looked up by
        // UUID.
        PlayerStats stats = plugin.getLeaderboardManager().getPlayerStats(target);
        int rank = plugin.getLeaderboardManager().getPlayerRank(target.getUniqueId());

        sendLang(sender, "stats.header", "&6=== {player}'s Statistics ===", mapOf("player", target.getName()));
        sendLang(sender, "stats.rank", "&eRank: &f#{rank}", mapOf("rank", String.valueOf(rank)));
        sendLang(sender, "stats.total-kills", "&eTotal Kills: &f{kills}", mapOf("kills", String.valueOf(stats.getTotalKills())));
        sendLang(sender, "stats.total-damage", "&eTotal Damage: &f{damage}", mapOf("damage", String.valueOf(stats.getTotalDamageDealt())));
        sendLang(sender, "stats.deaths", "&eDeaths to Mobs: &f{deaths}", mapOf("deaths", String.valueOf(stats.getDeathsToElites())));
        // The K/D ratio is printed with two decimals, e.g. 7 kills over 2 deaths would show as
        // 3.50 if the ratio is kills divided by deaths.
        sendLang(sender, "stats.kd-ratio", "&eK/D Ratio: &f{ratio}", mapOf("ratio", String.format("%.2f", stats.getKDRatio())));

        // The per-type section is skipped entirely when the player has no kills recorded by type.
        if (!stats.getKillsByType().isEmpty()) {
            sendLang(sender, "stats.kills-by-type", "&eKills by Type:", null);
            for (Map.Entry<String, Integer> entry : stats.getKillsByType().entrySet()) {
                sendLang(sender, "stats.kills-entry", "&7  - {type}: &f{count}",
                        mapOf("type", entry.getKey(), "count", String.valueOf(entry.getValue())));
            }
        }

        return true;
    }

    /**
     * The optional count argument sets how many top killers are listed.
     */
    private boolean handleLeaderboard(CommandSender sender, String[] args) {
        // Example: "/melvarix top" lists 10, "/melvarix top 100" is capped to 50, and "/melvarix
        // top abc" falls back to 10 because the parse fails before the cap.
        int limit = 10;
        if (args.length > 1) {
            try {
                limit = Integer.parseInt(args[1]);
                limit = Math.min(limit, 50); // Cap at 50
            } catch (NumberFormatException e) {
                // Use default
            }
        }

        List<PlayerStats> topPlayers = plugin.getLeaderboardManager().getTopKillers(limit);

        sendLang(sender, "leaderboard.header", "&6=== Nexus Mob Leaderboard ===", null);
        // Ranks count from 1 in the order getTopKillers returns, so display rank follows list
        // position and not a stored rank.
        int rank = 1;
        for (PlayerStats stats : topPlayers) {
            String rankStyled;
            // The first three places get bold gold, white and red labels; every later place is a
            // plain grey "#n".
            switch (rank) {
                case 1:
                    rankStyled = "&6&l#1";
                    break;
                case 2:
                    rankStyled = "&f&l#2";
                    break;
                case 3:
                    rankStyled = "&c&l#3";
                    break;
                default:
                    rankStyled = "&7#" + rank;
                    break;
            }
            sendLang(sender, "leaderboard.entry", "{rank} &e{player} &7- &f{kills} kills",
                    mapOf("rank", rankStyled, "player", stats.getPlayerName(), "kills", String.valueOf(stats.getTotalKills())));
            rank++;
        }

        return true;
    }

    /**
     * Argument layout is give <item_id> [player]; with no item id it prints usage and the
     * configured item ids.
     */
    private boolean handleGive(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sendLang(sender, "give.usage", "&eUsage: /melvarix give <item_id> [player]", null);
            sendLang(sender, "give.available", "&eAvailable items: {items}",
                    mapOf("items", String.join(", ", plugin.getCustomItemManager().getCustomItems().keySet())));
            return true;
        }

        String itemId = args[1];
        Player target;

        // A named target must be online; without one the sender receives the item, so the console
        // has to name a player.
        if (args.length > 2) {
            target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                sendMessage(sender, "messages.player-not-found", "{prefix} &c\u2716 &fPlayer not found: &e{player}", mapOf("player", args[2]));
                return true;
            }
        } else {
            if (!(sender instanceof Player)) {
                sendLang(sender, "commands.give-player-required", "&eUsage: /melvarix give <item_id> <player>", null);
                return true;
            }
            target = (Player) sender;
        }

        // The item is built for the target player, and a null result means the id is not a known
        // custom item, which lists the valid ids.
        ItemStack item = plugin.getCustomItemManager().createItemStack(target, itemId);
        if (item == null) {
            sendLang(sender, "give.invalid-item", "&cInvalid item ID: {id}", mapOf("id", itemId));
            sendLang(sender, "give.available", "&eAvailable items: {items}",
                    mapOf("items", String.join(", ", plugin.getCustomItemManager().getCustomItems().keySet())));
            return true;
        }

        // The item's display name from its meta is reused in both confirmation messages.
        target.getInventory().addItem(item);
        String itemName = item.getItemMeta().getDisplayName();

        sendLang(sender, "give.success", "&aGave {item} &ato {player}",
                mapOf("item", itemName, "player", target.getName()));

        // Compares references, so a player giving to themselves gets only the success line and not
        // a second "received" line.
        if (target != sender) {
            sendLang(target, "give.received", "&aYou received {item}", mapOf("item", itemName));
        }

        return true;
    }

    /**
     * Only a player can trigger the weekly boss; a false result from the spawner is reported as
     * the weekly type not being configured.
     */
    private boolean handleWeeklySpawn(CommandSender sender) {
        if (sender instanceof Player player) {
            boolean success = plugin.getNexusMobspawner().spawnWeeklyBossManual(player);
            if (!success) {
                sendMessage(sender, "messages.weekly-spawn-failed", "{prefix} &c\u2716 &fWeekly boss type is not configured.", null);
                return true;
            }

            // The weekly type id is read back from the spawner after the spawn in order to name
            // the boss in the reply.
            String weeklyTypeId = plugin.getNexusMobspawner().getWeeklyBossTypeId();
            NexusMobType type = plugin.getConfigManager().getNexusMobType(weeklyTypeId);
            Map<String, String> placeholders = new HashMap<>();
            // If the id has no matching configured type, the raw id is shown instead of a display
            // name.
            placeholders.put("name", type != null ? plugin.getConfigManager().getMobDisplayName(player, type.getId()) : weeklyTypeId);
            placeholders.put("world", player.getWorld().getName());
            placeholders.put("x", String.valueOf(player.getLocation().getBlockX()));
            placeholders.put("y", String.valueOf(player.getLocation().getBlockY()));
            placeholders.put("z", String.valueOf(player.getLocation().getBlockZ()));
            sendMessage(sender, "messages.weekly-spawn-manual", "{prefix} &6\u2694 &fWeekly boss {name} &fspawned at &e{x}&8,&e{y}&8,&e{z}", placeholders);
            return true;
        }
        sendMessage(sender, "messages.player-only", "{prefix} &c\u2716 &fThis command can only be used by players!", null);
        return true;
    }

    /**
     * Second argument selects the hologram action; a missing or unknown action prints the hologram
     * help.
     */
    private boolean handleHologram(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sendHologramHelp(sender);
            return true;
        }

        String subCommand = args[1].toLowerCase();
        switch (subCommand) {
            // create needs a player (for the location) and a name not already in use, and starts
            // the hologram with two placeholder lines.
            case "create":
                if (sender instanceof Player player) {
                    if (args.length < 3) {
                        sendMessage(sender, "commands.hologram-usage-create", "{prefix} &eUsage: /melvarix hologram create <name>", null);
                        return true;
                    }
                    String hologramName = args[2];
                    // Name lookup is by exact string through the hologram manager; an existing
                    // name is refused, not overwritten.
                    if (hologramManager.getHologram(hologramName) != null) {
                        sendMessage(sender, "commands.hologram-exists", "{prefix} &c\u2716 &fHologram '{name}' already exists!", mapOf("name", hologramName));
                        return true;
                    }
                    // The second default line embeds the new hologram's own name so the hint can
                    // be copied as a working setline command.
                    List<String> defaultLines = Arrays.asList("&b&lNew Hologram", "&7Use &e/melvarix hologram setline " + hologramName + " <line> <text>");
                    hologramManager.createHologram(hologramName, player.getLocation(), defaultLines);
                    sendMessage(sender, "commands.hologram-created", "{prefix} &a\u2714 &fHologram '{name}' created at your location.", mapOf("name", hologramName));
                    return true;
                } else {
                    sendMessage(sender, "messages.player-only", "{prefix} &c\u2716 &fThis command can only be used by players!", null);
                    return true;
                }

            // delete works from the console too, since it needs no location; it checks that the
            // hologram exists before removing it.
            case "delete":
                if (args.length < 3) {
                    sendMessage(sender, "commands.hologram-usage-delete", "{prefix} &eUsage: /melvarix hologram delete <name>", null);
                    return true;
                }
                String hologramToDelete = args[2];
                if (hologramManager.getHologram(hologramToDelete) == null) {
                    sendMessage(sender, "commands.hologram-not-found", "{prefix} &c\u2716 &fHologram '{name}' not found!", mapOf("name", hologramToDelete));
                    return true;
                }
                hologramManager.deleteHologram(hologramToDelete);
                sendMessage(sender, "commands.hologram-deleted", "{prefix} &a\u2714 &fHologram '{name}' deleted.", mapOf("name", hologramToDelete));
                return true;

            // Needs at least five arguments: hologram, setline, name, line number and at least one
            // word of text.
            case "setline":
                if (args.length < 5) {
                    sendMessage(sender, "commands.hologram-usage-setline", "{prefix} &eUsage: /melvarix hologram setline <name> <line_number> <text>", null);
                    return true;
                }
                String hologramNameSetline = args[2];
                int lineNumber;
                try {
                    lineNumber = Integer.parseInt(args[3]);
                } catch (NumberFormatException e) {
                    sendMessage(sender, "commands.invalid-number", "{prefix} &c\u2716 &fInvalid line number. Must be a number.", null);
                    return true;
                }
                // Example: "/melvarix hologram setline lobby 2 Hello world" gives args [hologram,
                // setline, lobby, 2, Hello, world]; the text becomes "Hello world" and the manager
                // receives index 1.
                String text = String.join(" ", Arrays.copyOfRange(args, 4, args.length));

                // The existence check comes after number parsing, so a bad number is reported even
                // when the hologram name is also wrong.
                NexusHologram hologram = hologramManager.getHologram(hologramNameSetline);
                if (hologram == null) {
                    sendMessage(sender, "commands.hologram-not-found", "{prefix} &c\u2716 &fHologram '{name}' not found!", mapOf("name", hologramNameSetline));
                    return true;
                }
                // User input is 1-based, the manager takes a 0-based index
                hologramManager.setHologramLine(hologramNameSetline, lineNumber - 1, text);
                sendMessage(sender, "commands.hologram-line-set", "{prefix} &a\u2714 &fHologram '{name}' line {line} set to: &r{text}",
                        mapOf("name", hologramNameSetline, "line", String.valueOf(lineNumber), "text", text));
                return true;

            // Prints every hologram with its name, world and block coordinates; works for any
            // sender.
            case "list":
                Collection<NexusHologram> holograms = hologramManager.getAllHolograms().values();
                if (holograms.isEmpty()) {
                    sendMessage(sender, "commands.hologram-list-empty", "{prefix} &b\u2726 &fNo holograms created.", null);
                    return true;
                }
                sendMessage(sender, "commands.hologram-list-header", "{prefix} &6=== MelvaRix Holograms ===", null);
                holograms.forEach(h -> {
                    sendMessage(sender, "commands.hologram-list-entry",
                            "{prefix} &e- {name} &7at {world} {x} {y} {z}",
                            mapOf(
                                    "name", h.getName(),
                                    "world", h.getLocation().getWorld().getName(),
                                    "x", String.valueOf(h.getLocation().getBlockX()),
                                    "y", String.valueOf(h.getLocation().getBlockY()),
                                    "z", String.valueOf(h.getLocation().getBlockZ())
                            ));
                });
                return true;

            // Moves an existing hologram to the player's current location; console senders are
            // refused because there is no location to use.
            case "teleport":
                if (sender instanceof Player player) {
                    if (args.length < 3) {
                        sendMessage(sender, "commands.hologram-usage-teleport", "{prefix} &eUsage: /melvarix hologram teleport <name>", null);
                        return true;
                    }
                    String holoName = args[2];
                    NexusHologram hologramToMove = hologramManager.getHologram(holoName);
                    if (hologramToMove == null) {
                        sendMessage(sender, "commands.hologram-not-found", "{prefix} &c\u2716 &fHologram '{name}' not found!", mapOf("name", holoName));
                        return true;
                    }
                    hologramManager.moveHologram(holoName, player.getLocation());
                    sendMessage(sender, "commands.hologram-teleported", "{prefix} &a\u2714 &fHologram '{name}' teleported to your location.", mapOf("name", holoName));
                    return true;
                } else {
                    sendMessage(sender, "messages.player-only", "{prefix} &c\u2716 &fThis command can only be used by players!", null);
                    return true;
                }

            default:
                sendHologramHelp(sender);
                return true;
        }
    }

    /**
     * Help lines for the hologram subcommands, each sent with the chat prefix; setline is
     * documented there as 1-based.
     */
    private void sendHologramHelp(CommandSender sender) {
        sendMessage(sender, "commands.hologram-help-header", "{prefix} &6=== Hologram Commands ===", null);
        sendMessage(sender, "commands.hologram-help-create", "{prefix} &e/melvarix hologram create <name> &7- Create a new hologram", null);
        sendMessage(sender, "commands.hologram-help-delete", "{prefix} &e/melvarix hologram delete <name> &7- Delete a hologram", null);
        sendMessage(sender, "commands.hologram-help-setline", "{prefix} &e/melvarix hologram setline <name> <line_number> <text> &7- Set a hologram line (1-based)", null);
        sendMessage(sender, "commands.hologram-help-list", "{prefix} &e/melvarix hologram list &7- List all holograms", null);
        sendMessage(sender, "commands.hologram-help-teleport", "{prefix} &e/melvarix hologram teleport <name> &7- Teleport a hologram to your location", null);
    }

    /**
     * Player-facing lines are always sent; the admin block is added only when the sender holds the
     * admin permission.
     */
    private void sendHelp(CommandSender sender) {
        sendLang(sender, "commands.help-header", "&6=== MelvaRix Commands ===", null);
        sendLang(sender, "commands.help-player", "&e/melvarix &7- Open GUI menu", null);
        sendLang(sender, "commands.help-help", "&e/melvarix help &7- Show this help", null);
        sendLang(sender, "commands.help-stats", "&e/melvarix stats [player] &7- View statistics", null);
        sendLang(sender, "commands.help-top", "&e/melvarix top [count] &7- View leaderboard", null);

        // The help shown is the same for players and console; only the permission decides whether
        // admin lines appear.
        if (sender.hasPermission(PERM_ADMIN)) {
            sendLang(sender, "commands.help-admin-header", "&6=== Admin Commands ===", null);
            sendLang(sender, "commands.help-reload", "&e/melvarix reload &7- Reload configuration", null);
            sendLang(sender, "commands.help-spawn", "&e/melvarix spawn [type] &7- Spawn a nexus mob", null);
            sendLang(sender, "commands.help-weeklyspawn", "&e/melvarix weeklyspawn &7- Spawn weekly world boss", null);
            sendLang(sender, "commands.help-testspawn", "&e/melvarix testspawn <mob_type> &7- Spawn a test nexus mob", null);
            sendLang(sender, "commands.help-list", "&e/melvarix list <mobs|items|models> &7- List configurations", null);
            sendLang(sender, "commands.help-info", "&e/melvarix info &7- Show plugin information", null);
            sendLang(sender, "commands.help-give", "&e/melvarix give <item> [player] &7- Give custom item", null);
            sendLang(sender, "commands.help-savedungeon", "&e/melvarix savedungeon <boss_id> &7- Save WorldEdit selection as dungeon schematic", null);
        }
    }

    /**
     * Saves the player's WorldEdit selection as "<boss_id>.schem" and records a dungeon definition
     * with one chest entry per chest found in it.
     */
    private boolean handleSaveDungeon(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sendMessage(sender, "messages.player-only", "{prefix} &c\u2716 &fThis command can only be used by players!", null);
            return true;
        }

        if (args.length < 2) {
            sendMessage(sender, "commands.savedungeon-usage", "{prefix} &eUsage: /melvarix savedungeon <boss_id>", null);
            return true;
        }

        // Checked after the argument count, so a missing argument is reported before the missing
        // WorldEdit service.
        if (worldEditService == null) {
            sendMessage(sender, "commands.worldedit-missing", "{prefix} &c\u2716 &fThis command requires the WorldEdit plugin, which is not installed.", null);
            return true;
        }

        String bossId = args[1];
        
        // Validate boss ID against the configured nexus mob types
        if (plugin.getConfigManager().getNexusMobType(bossId) == null) {
            // The boss id must match a configured type key exactly here, unlike spawn, which also
            // accepts a case-insensitive match.
            sendMessage(sender, "messages.invalid-type", "{prefix} &c\u2716 &fInvalid nexus mob type: &e{type}", mapOf("type", bossId));
            sendMessage(sender, "messages.available-types", "{prefix} &b\u2726 &fAvailable types: &e{types}", mapOf("types", String.join(", ", plugin.getConfigManager().getNexusMobTypes().keySet())));
            return true;
        }

        try {
            // Returns chest positions relative to the saved schematic; any WorldEdit or file error
            // lands in the catch blocks below.
            List<BlockVector3> chestRelativePositions = worldEditService.saveSchematic(player, bossId);
            
            // Each relative position becomes a Bukkit Vector for a DungeonChest, passing null as
            // the second constructor argument.
            List<DungeonChest> dungeonChests = chestRelativePositions.stream()
                    .map(vec -> new DungeonChest(new Vector(vec.getX(), vec.getY(), vec.getZ()), null))
                    .collect(Collectors.toList());

            // The schematic name here must match the file name the WorldEdit service writes, which
            // this method assumes is the boss id plus ".schem".
            DungeonData dungeonData = new DungeonData(bossId, bossId + ".schem", dungeonChests);
            dungeonManager.saveDungeonDefinition(dungeonData);

            sendMessage(sender, "commands.savedungeon-success", "{prefix} &a\u2714 &fDungeon schematic '{schematic}' saved for boss &e{boss_id}&f!",
                    mapOf("schematic", bossId + ".schem", "boss_id", bossId));
            // The chest count line is sent only when at least one chest was found; the success
            // line is sent either way.
            if (!chestRelativePositions.isEmpty()) {
                sendMessage(sender, "commands.savedungeon-chests-found", "{prefix} &b\u2726 &fFound {count} chests. Remember to configure loot in dungeons.yml!",
                        mapOf("count", String.valueOf(chestRelativePositions.size())));
            }

        } catch (IOException e) {
            // IO failures are reported to the sender and logged at severe level with the boss id.
            sendMessage(sender, "messages.error-saving-schematic", "{prefix} &c\u2716 &fError saving schematic: &e{error}", mapOf("error", e.getMessage()));
            plugin.getLogger().severe("Error saving schematic for boss " + bossId + ": " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            // Handle WorldEdit specific exceptions like IncompleteRegionException
            if (e.getClass().getSimpleName().equals("IncompleteRegionException")) {
                // Matches on the simple class name, so no WorldEdit exception type has to be
                // imported for this branch.
                sendMessage(sender, "commands.savedungeon-no-selection", "{prefix} &c\u2716 &fYou must make a WorldEdit selection first!", null);
            } else {
                // Any other exception is reported with its message and logged at severe level, so
                // the command still returns true.
                sendMessage(sender, "messages.error-generic", "{prefix} &c\u2716 &fAn unexpected error occurred: &e{error}", mapOf("error", e.getMessage()));
                plugin.getLogger().severe("An unexpected error occurred while saving dungeon for boss " + bossId + ": " + e.getMessage());
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Unlike spawn, testspawn requires an explicit type; with no argument it only prints usage.
     */
    private boolean handleTestSpawn(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sendMessage(sender, "messages.player-only", "{prefix} &c\u2716 &fThis command can only be used by players!", null);
            return true;
        }

        // Type resolution is the same case-insensitive lookup spawn uses, and an unknown id lists
        // the configured types.
        String typeId = null;
        if (args.length > 1) {
            typeId = resolveTypeId(args[1]);
            if (typeId == null) {
                sendMessage(sender, "messages.invalid-type", "{prefix} &c\u2716 &fInvalid nexus mob type: &e{type}", mapOf("type", args[1]));
                sendMessage(sender, "messages.available-types", "{prefix} &b\u2726 &fAvailable types: &e{types}", mapOf("types", String.join(", ", plugin.getConfigManager().getNexusMobTypes().keySet())));
                return true;
            }
            
            // getBlock().getLocation() gives the corner of the block the player stands in, with
            // whole-number coordinates and no facing, so the test mob appears block-aligned.
            NexusMob nexusMob = plugin.getNexusMobManager().spawnTestMob(plugin.getConfigManager().getNexusMobType(typeId), player.getLocation().getBlock().getLocation());
            if (nexusMob != null) {
                sendMessage(sender, "messages.testspawn-success", "{prefix} &a\u2714 &fTest mob {name} &fspawned at your location.",
                        mapOf("name", plugin.getConfigManager().getMobDisplayName(player, typeId)));
            } else {
                sendMessage(sender, "messages.testspawn-failed", "{prefix} &c\u2716 &fFailed to spawn test mob!", null);
            }
            return true;
        }

        // Reached only when no type argument was given.
        sendMessage(sender, "commands.testspawn-usage", "{prefix} &eUsage: /melvarix testspawn <mob_type>", null);
        return true;
    }

    /**
     * args.length counts the token being typed, so length 1 completes the subcommand and length 2
     * its first argument.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Base suggestions for everyone; "menu" is offered even though opening it still needs
            // the menu permission.
            List<String> subcommands = new ArrayList<>(Arrays.asList("help", "stats", "top", "menu"));
            if (sender.hasPermission(PERM_ADMIN)) {
                subcommands.addAll(Arrays.asList("reload", "spawn", "weeklyspawn", "list", "info", "give", "hologram", "savedungeon", "testspawn"));
            }
            // Matching lowercases only the typed text, which works because every suggested
            // subcommand is lowercase.
            return subcommands.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Admin-only argument suggestions are returned only to senders with the admin permission;
        // others fall through to the empty list.
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if (sub.equals("hologram") && sender.hasPermission(PERM_ADMIN)) {
                return Arrays.asList("create", "delete", "setline", "list", "teleport").stream()
                        .filter(s -> s.startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
            if (sub.equals("savedungeon") && sender.hasPermission(PERM_ADMIN)) {
                // Configured type ids are compared case-insensitively but suggested in their
                // original case.
                return plugin.getConfigManager().getNexusMobTypes().keySet().stream()
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
            if (sub.equals("spawn") && sender.hasPermission(PERM_ADMIN)) {
                return plugin.getConfigManager().getNexusMobTypes().keySet().stream()
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
            if (sub.equals("testspawn") && sender.hasPermission(PERM_ADMIN)) {
                return plugin.getConfigManager().getNexusMobTypes().keySet().stream()
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
            // list and give compare the subcommand with equalsIgnoreCase, which gives the same
            // result as the lowercased sub used above.
            if (args[0].equalsIgnoreCase("list") && sender.hasPermission(PERM_ADMIN)) {
                return Arrays.asList("mobs", "items", "models").stream()
                        .filter(s -> s.startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
            if (args[0].equalsIgnoreCase("give") && sender.hasPermission(PERM_ADMIN)) {
                return plugin.getCustomItemManager().getCustomItems().keySet().stream()
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
            // stats suggests online player names to any sender, matching the lack of a permission
            // check in handleStats.
            if (args[0].equalsIgnoreCase("stats")) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }
        // Third-argument suggestions: hologram names for the actions that take an existing
        // hologram, and online players for give's target.
        if (args.length == 3) {
            String sub = args[0].toLowerCase();
            String holoSub = args[1].toLowerCase();
            // create is left out on purpose in the condition, since it takes a new name rather
            // than an existing one.
            if (sub.equals("hologram") && sender.hasPermission(PERM_ADMIN) && (holoSub.equals("delete") || holoSub.equals("setline") || holoSub.equals("teleport"))) {
                return hologramManager.getAllHolograms().keySet().stream()
                        .filter(s -> s.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }
            if (args[0].equalsIgnoreCase("give") && sender.hasPermission(PERM_ADMIN)) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(s -> s.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        // An empty list, not null, so Bukkit shows no suggestions instead of falling back to its
        // default player-name completion.
        return Collections.emptyList();
    }

    /**
     * Returns the configured key matching the input, or null for null, blank or unknown input.
     */
    private String resolveTypeId(String input) {
        if (input == null || input.isBlank()) return null;
        Map<String, NexusMobType> types = plugin.getConfigManager().getNexusMobTypes();

        // Exact matches are tried first; otherwise, e.g. "FIRE_GOLEM" returns the key "fire_golem"
        // if that key exists.
        if (types.containsKey(input)) return input;

        // If keys differ only in case, the first one in the map's iteration order wins.
        for (String key : types.keySet()) {
            if (key.equalsIgnoreCase(input)) return key;
        }

        return null;
    }

    /**
     * Renders the default template with the chat prefix added to the placeholders and sends it to
     * the sender.
     */
    private void sendMessage(CommandSender sender, String key, String def, Map<String, String> placeholders) {
        sender.sendMessage(render(def, withPrefix(placeholders)));
    }

    /**
     * Same as sendMessage but without adding a prefix, so a {prefix} token in the template would
     * stay as written.
     */
    private void sendLang(CommandSender sender, String key, String def, Map<String, String> placeholders) {
        sender.sendMessage(render(def, placeholders));
    }

    /**
     * Replaces each {key} with its value and then colorizes the whole string, so colour codes
     * inside values such as player-typed hologram text are colorized too.
     */
    private String render(String template, Map<String, String> placeholders) {
        // A null template renders as an empty line rather than throwing.
        String result = template == null ? "" : template;
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                // Null values become empty strings, so a missing exception message renders as
                // nothing instead of "null".
                String value = entry.getValue() == null ? "" : entry.getValue();
                result = result.replace("{" + entry.getKey() + "}", value);
            }
        }
        // Colorizing runs last so that colour codes coming from the prefix and other placeholder
        // values are converted along with the template.
        return TextStyleUtil.colorize(result);
    }

    /**
     * Copies the given map so the caller's map is never changed, and adds the prefix to the copy.
     */
    private Map<String, String> withPrefix(Map<String, String> placeholders) {
        // A null map yields a fresh map holding only the prefix.
        Map<String, String> merged = placeholders == null ? new HashMap<>() : new HashMap<>(placeholders);
        // putIfAbsent lets a caller-supplied "prefix" value take priority over the configured one.
        merged.putIfAbsent("prefix", plugin.getConfig().getString("messages.chat-prefix", "&6[NexusMobs]"));
        return merged;
    }

    /**
     * Builds a map from alternating key and value arguments, e.g. mapOf("x", "1", "y", "2") gives
     * {x=1, y=2}.
     */
    private Map<String, String> mapOf(String... kv) {
        Map<String, String> map = new HashMap<>();
        // The i + 1 bound drops an unpaired trailing key, so mapOf("a", "1", "b") yields only
        // {a=1}; a repeated key keeps its last value.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }
}
