/*
 * Sends joining players the resource pack from the plugin config, but only when the feature and
 * join-sending are both on and a URL is set.
 */
package com.melvarix.listeners;

import com.melvarix.MelvaRixPlugin;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ServerResourcePackListener implements Listener {

    private final MelvaRixPlugin plugin;

    public ServerResourcePackListener(MelvaRixPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The feature is off unless enabled in config, while join-sending defaults to on.
        if (!plugin.getConfig().getBoolean("resourcepack.server.enabled", false)) return;
        if (!plugin.getConfig().getBoolean("resourcepack.server.send-on-join", true)) return;

        // Trimming makes a whitespace-only URL count as unset, so nothing is sent.
        String url = plugin.getConfig().getString("resourcepack.url", "").trim();
        if (url.isEmpty()) return;

        Player player = event.getPlayer();
        String promptRaw = plugin.getConfig().getString("resourcepack.server.prompt", "");
        // Turns & colour codes in the prompt into chat colours.
        String prompt = ChatColor.translateAlternateColorCodes('&', promptRaw);

        try {
            // Passes no hash, so the pack is sent without a checksum.
            player.setResourcePack(url, null, prompt);
        } catch (Throwable ignored) {
            // Fall back to the single-argument call if the one with the prompt fails
            player.setResourcePack(url);
        }
    }
}
