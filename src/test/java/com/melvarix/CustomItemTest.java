/*
 * Checks the give and list commands for custom items and models, and the Iron Bruiser's knuckle
 * drop. Items take their name and custom model data from config.yml, as with the Frost Shard's
 * 10002. An unknown material written in through Host.edit drops that item with a warning.
 */
package com.melvarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomItemTest {

    @TempDir
    File dir;

    @Test
    void givesToSelfAndFromTheConsoleToAnother() throws Exception {
        Host h = new Host(dir);
        h.run("join Steve", "op Steve", "join Alex");
        assertEquals("[Steve] Gave Frost Shard to Steve\n[Steve] inventory:\n  slot 0: PRISMARINE_SHARD x1 \"Frost Shard\"\n",
                h.run("as Steve melvarix give frost_shard", "inv Steve"));
        assertEquals(10002, Bukkit.getPlayer("Steve").getInventory().getItem(0).getItemMeta().getCustomModelData());
        // From the console a target player is needed, and the recipient also gets a message.
        assertEquals("Gave Void Core to Alex\n[Alex] You received Void Core\n", h.run("melvarix give void_core Alex"));
    }

    @Test
    void giveErrors() throws Exception {
        Host h = new Host(dir);
        h.run("join Steve", "op Steve");
        String list = "Available items: bruiser_knuckle, frost_shard, soul_lantern, void_core\n";
        assertEquals("[Steve] Invalid item ID: nosuch\n[Steve] " + list, h.run("as Steve melvarix give nosuch"));
        assertEquals("Usage: /melvarix give <item_id> [player]\n" + list, h.run("melvarix give"));
        // With an id but no player, the console gets the stricter usage line and no item list.
        assertEquals("Usage: /melvarix give <item_id> <player>\n", h.run("melvarix give frost_shard"));
    }

    @Test
    void listsItemsAndModelsSkippingUnknownMaterials() throws Exception {
        Host h = new Host(dir);
        h.run();
        String items = h.run("melvarix list items");
        assertTrue(items.startsWith("=== Custom Items (4) ===\nbruiser_knuckle - Bruiser's Knuckle (CMD: 10001)\n"), items);
        assertEquals("=== Custom Models (2) ===\niron_bruiser - Material: IRON_NUGGET, CMD: 20001\n"
                + "void_magister - Material: NETHER_STAR, CMD: 20002\n", h.run("melvarix list models"));
        assertEquals("Usage: /melvarix list <mobs|items|models>\n", h.run("melvarix list nosuch"));
        // Renaming PRISMARINE_SHARD makes frost_shard's material unknown, so the reload skips it
        // and the count falls from 4 to 3.
        String r = h.edit("config.yml", "PRISMARINE_SHARD", "NOSUCH");
        assertTrue(r.contains("[MelvaRix] WARNING: Custom item frost_shard skipped: unknown material 'NOSUCH'."), r);
        assertTrue(h.run("melvarix list items").startsWith("=== Custom Items (3) ==="));
    }

    @Test
    void bruiserPreviewsAndDropsItsKnuckle() throws Exception {
        Host h = new Host(dir);
        // Raising the knuckle's chance from 0.5 to 1.0 makes its drop certain.
        h.edit("config.yml", "knuckle\n        chance: 0.5", "knuckle\n        chance: 1.0");
        h.run("join Steve", "op Steve", "as Steve melvarix spawn iron_bruiser");
        h.ticks(1);
        // Without a #, the number is an entity id, here the bruiser's 2, and 1000 damage kills it.
        String out = h.run("attack Steve 2 1000");
        assertTrue(out.contains("[Steve] ✦ Possible loot: IRON_INGOT • Bruiser's Knuckle\n"), out);
        assertTrue(out.contains("#2 ZOMBIE dropped: IRON_INGOT x3, IRON_NUGGET x1 \"Bruiser's Knuckle\"\n"), out);
    }
}
