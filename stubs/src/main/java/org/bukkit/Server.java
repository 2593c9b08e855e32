// Stand-in server: one world, plug-ins, events, scheduler ticks and the console lines of HOST.md.
package org.bukkit;

import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import java.io.*;
import java.net.*;
import java.util.*;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.block.Block;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    public final File workDir;
    private final PrintStream out;
    /**
     * This is the only world: getWorld by name or id and getWorlds find just this one, where a
     * Paper server usually also loads a nether and an end.
     */
    private final World world = new World("world");
    private final PluginManager pluginManager;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    public final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    public final Map<String, String> permissions = new HashMap<>();
    public PluginDescriptionFile loading;
    public boolean stopped;
    private long next = System.nanoTime();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print(message); }
        public boolean hasPermission(String name) { return true; }
        public String getName() { return "CONSOLE"; }
        public boolean isOp() { return true; }
    };

    public Server(File workDir, PrintStream out, Set<String> without) {
        this.workDir = workDir;
        this.out = out;
        Set<String> host = new HashSet<>(List.of("WorldEdit", "PlaceholderAPI"));
        host.removeAll(without);
        pluginManager = new PluginManager(this, host);
        Bukkit.setServer(this);
        PlaceholderAPI.reset();
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Collection<? extends Player> getOnlinePlayers() { return world.getPlayers(); }
    /**
     * Needs the exact name, in any case; Bukkit's getPlayer also accepts a name prefix when no
     * exact match is online.
     */
    public Player getPlayer(String name) { return world.getPlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public World getWorld(UUID id) { return world.getUID().equals(id) ? world : null; }
    public List<World> getWorlds() { return List.of(world); }
    public Entity getEntity(UUID id) { return world.entities.get(id); }

    public JavaPlugin loadPlugin(File jarOrDir) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrDir.toURI().toURL()}, getClass().getClassLoader());
        loading = new PluginDescriptionFile(loader);
        JavaPlugin p = (JavaPlugin) loader.loadClass(loading.getMain()).getConstructor().newInstance();
        // A second plugin with the same name replaces the first here; Bukkit skips ambiguous
        // names.
        pluginManager.plugins.put(p.getName(), p);
        ((Map<?, ?>) loading.map.getOrDefault("commands", Map.of())).keySet().forEach(c -> commands.put(c.toString().toLowerCase(), new PluginCommand(c.toString())));
        ((Map<?, ?>) loading.map.getOrDefault("permissions", Map.of())).forEach((k, v) ->
            permissions.put(k.toString().toLowerCase(), String.valueOf(v instanceof Map<?, ?> m ? m.get("default") : null).toLowerCase()));
        return p;
    }

    public void loadPlugins() {
        File[] jars = new File(workDir, "plugins").listFiles((d, n) -> n.endsWith(".jar"));
        for (File f : jars == null ? new File[0] : jars) {
            try { loadPlugin(f); } catch (Exception e) { report(e); }
        }
    }

    public void enablePlugins() { pluginManager.plugins.values().forEach(p -> enable(p, true)); }

    private void enable(JavaPlugin p, boolean on) {
        print("[Server] " + (on ? "Enabling " : "Disabling ") + p.getName() + " v" + p.getDescription().getVersion());
        try { p.setEnabled(on); } catch (Throwable t) { report(t); if (on) enable(p, false); }
        if (!on) scheduler.cancelTasks(p);
    }

    public void stop() {
        if (!stopped) pluginManager.plugins.values().stream().filter(JavaPlugin::isEnabled).forEach(p -> enable(p, false));
        stopped = true;
    }

    public void tick() {
        scheduler.tick();
        world.getEntities().forEach(e -> ((LivingEntity) e).tickEffects());
    }

    /**
     * Waits until 50 ms after the last tick; when late, the baseline jumps to now, so missed ticks
     * are never made up, whereas a real server runs them back to back.
     */
    public void pace() throws InterruptedException {
        long d = (next += 50_000_000) - System.nanoTime();
        if (d > 0) Thread.sleep(d / 1_000_000);
        else next -= d;
    }

    public void console(String line) {
        String[] w = line.trim().split("\\s+"), rest = line.stripLeading().split(" ", 3);
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> { print(w[1] + " joined the game"); pluginManager.callEvent(new PlayerJoinEvent(new Player(world, w[1]))); }
                case "op" -> { player(w[1]).setOp(true); print("Made " + w[1] + " a server operator"); }
                case "as" -> player(w[1]).performCommand(rest[2].replaceFirst("^/", ""));
                case "tab" -> print("completions: " + String.join(", ", complete(w[1].equals("console") ? console : player(w[1]), rest[2].replaceFirst("^/", ""))));
                case "tp" -> player(w[1]).teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
                case "attack" -> {
                    LivingEntity e = (LivingEntity) world.getEntities().stream().filter(x -> w[2].replace("#", "").equals("" + x.getEntityId()) || w[2].equalsIgnoreCase(ChatColor.stripColor(x.getName())))
                        .findFirst().orElseThrow(() -> new IllegalArgumentException("No entity " + w[2]));
                    e.damage(Double.parseDouble(w[3]), player(w[1]));
                    if (e.isValid()) print(describe(e));
                }
                case "entities" -> world.getEntities().forEach(e -> print(describe((LivingEntity) e)));
                case "setblock", "block" -> {
                    Block b = world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                    if (w[0].equals("setblock")) b.setType(Optional.ofNullable(Material.matchMaterial(w[4])).orElseThrow(() -> new IllegalArgumentException("Unknown material " + w[4])));
                    print("Block at " + w[1] + " " + w[2] + " " + w[3] + ": " + b.getType());
                }
                case "select" -> {
                    if (!pluginManager.isPluginEnabled("WorldEdit")) throw new IllegalStateException("WorldEdit is not installed");
                    int[] c = Arrays.stream(w, 2, 8).mapToInt(Integer::parseInt).toArray();
                    WorldEdit.getInstance().getSessionManager().get(BukkitAdapter.adapt(player(w[1])))
                        .setSelection(new CuboidRegion(BlockVector3.at(c[0], c[1], c[2]), BlockVector3.at(c[3], c[4], c[5])));
                    print("[" + w[1] + "] selection: " + String.join(" ", Arrays.copyOfRange(w, 2, 8)));
                }
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
                case "drag" -> drag(player(w[1]), Integer.parseInt(w[2]), Arrays.stream(w, 3, w.length).mapToInt(Integer::parseInt).toArray());
                case "inv" -> printInventory("[" + player(w[1]).getName() + "] inventory:", player(w[1]).getInventory());
                case "papi" -> print(pluginManager.isPluginEnabled("PlaceholderAPI") ? PlaceholderAPI.setPlaceholders(w[1].equals("-") ? null : player(w[1]), rest[2]) : rest[2]);
                case "wait" -> {
                    next = System.nanoTime();
                    for (long i = Math.round(Double.parseDouble(w[1]) * 20); i > 0; i--) { pace(); tick(); }
                }
                case "stop" -> stop();
                default -> dispatchCommand(console, line.trim().replaceFirst("^/", ""));
            }
        } catch (RuntimeException | InterruptedException e) {
            print("Error: " + e.getMessage());
        }
    }

    private Player player(String name) { return Optional.ofNullable(getPlayer(name)).orElseThrow(() -> new IllegalArgumentException("No player " + name + " online")); }

    private String describe(LivingEntity e) {
        String n = e instanceof Player ? e.getName() : e.getCustomName();
        Location l = e.getLocation();
        return "#" + e.getEntityId() + " " + e.getType() + (n == null ? "" : " \"" + n + "\"") + " " + f(e.getHealth()) + "/"
            + f(e.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).getValue()) + " at " + f(l.getX()) + " " + f(l.getY()) + " " + f(l.getZ());
    }

    private static String f(double d) { return String.valueOf(Math.round(d * 100) / 100.0); }

    /**
     * Any click moves the whole stack into the player's inventory, as a shift-click would, and
     * puts back what does not fit; Bukkit clicks vary with their ClickType.
     */
    private void click(Player p, int slot) {
        Inventory top = p.open;
        if (top == null) throw new IllegalArgumentException(p.getName() + " has no inventory open");
        InventoryClickEvent e = new InventoryClickEvent(p, top, slot);
        pluginManager.callEvent(e);
        ItemStack it = top.getItem(slot);
        if (e.isCancelled() || it == null) return;
        top.setItem(slot, null);
        p.getInventory().addItem(it).values().forEach(left -> top.setItem(slot, left));
    }

    // The stack in the player's own slot is spread evenly over the slots of the open inventory; the rest stays.
    private void drag(Player p, int from, int[] slots) {
        Inventory top = p.open;
        ItemStack it = p.getInventory().getItem(from);
        if (top == null || it == null || slots.length == 0 || it.getAmount() < slots.length) throw new IllegalArgumentException("Nothing to drag over " + slots.length + " slots");
        InventoryDragEvent e = new InventoryDragEvent(top);
        pluginManager.callEvent(e);
        if (e.isCancelled()) return;
        // Drags from a slot of the player's inventory, not from the cursor as in Minecraft; for
        // example, 10 items over 3 slots give 3 each and leave 1.
        int share = it.getAmount() / slots.length;
        for (int slot : slots) { ItemStack part = it.clone(); part.setAmount(share); top.setItem(slot, part); }
        it.setAmount(it.getAmount() - share * slots.length);
        if (it.getAmount() == 0) p.getInventory().setItem(from, null);
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] a = line.split(" ");
        PluginCommand c = commands.get(a[0].toLowerCase());
        if (c == null) sender.sendMessage("Unknown command. Type \"" + (sender instanceof Player ? "/" : "") + "help\" for help.");
        else try { c.executor.onCommand(sender, c, a[0], Arrays.copyOfRange(a, 1, a.length)); } catch (Throwable t) { report(t); }
        return c != null;
    }

    private List<String> complete(CommandSender sender, String line) {
        String[] a = line.split(" ", -1);
        PluginCommand c = commands.get(a[0].toLowerCase());
        // Lists each registered command that has the typed prefix, without the permission check
        // Bukkit applies to command names.
        if (a.length == 1) return commands.keySet().stream().filter(s -> s.startsWith(a[0].toLowerCase())).toList();
        try {
            if (c != null && c.completer != null) return Objects.requireNonNullElse(c.completer.onTabComplete(sender, c, a[0], Arrays.copyOfRange(a, 1, a.length)), List.of());
        } catch (Throwable t) {
            report(t);
        }
        return List.of();
    }

    public void print(String s) { out.println(ChatColor.stripColor(s)); }
    public void report(Throwable t) { t.printStackTrace(out); }

    public void printInventory(String header, Inventory inv) {
        print(header);
        for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) != null) print("  slot " + i + ": " + item(inv.getItem(i)));
    }

    public static String item(ItemStack i) { return i.getType() + " x" + i.getAmount() + (i.getItemMeta().hasDisplayName() ? " \"" + i.getItemMeta().getDisplayName() + "\"" : ""); }
}
