// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.*;
import net.kyori.adventure.text.*;
import net.kyori.adventure.title.Title;
import org.bukkit.*;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private boolean op;
    public final List<String> messages = new ArrayList<>(), titles = new ArrayList<>(), sounds = new ArrayList<>(), stoppedSounds = new ArrayList<>();

    public Player(World world, String name) {
        super(EntityType.PLAYER, new Location(world, 0, 64, 0), UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isOnline() { return !removed; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    public boolean hasPermission(String perm) {
        String d = Bukkit.getServer().permissions.get(perm.toLowerCase());
        // Operators pass every check here, even for a permission whose default is false, which
        // Paper would deny them.
        return op || d != null && d.matches("true|not ?op|!op");
    }

    public void sendMessage(String message) { messages.add(message); say(message); }
    private void say(String s) { Bukkit.getServer().print("[" + name + "] " + s); }
    public void showTitle(Title t) { String s = plain(t.title()) + " | " + plain(t.subtitle()); titles.add(s); say("title: " + s); }

    private static String plain(Component c) {
        StringBuilder b = new StringBuilder(c instanceof TextComponent t ? t.content() : "");
        for (Component k : c.children()) b.append(plain(k));
        return b.toString();
    }

    public void playSound(Location l, String key, SoundCategory category, float volume, float pitch) { hear(key); }
    public void hear(String key) { sounds.add(key); say("sound: " + key); }
    public void stopSound(String key, SoundCategory category) { stoppedSounds.add(key); say("sound stopped: " + key); }
    /**
     * No pack is sent in this stub; the offer is only printed.
     */
    public void setResourcePack(String url) { say("resource pack offered: " + url); }
    public void setResourcePack(String url, byte[] hash, String prompt) { say("resource pack offered: " + url + " (" + prompt + ")"); }
    public boolean performCommand(String command) { return Bukkit.getServer().dispatchCommand(this, command); }
}
