// Stand-in for the Paper API.
package org.bukkit.scheduler;

import java.util.*;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;
    private int ids;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, Math.max(1, period)); }

    private BukkitTask add(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(++ids, plugin, task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public void cancelTasks(Plugin plugin) { tasks.stream().filter(t -> t.owner == plugin).forEach(BukkitTask::cancel); }

    public void tick() {
        tick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.isCancelled() || t.next > tick) continue;
            try { t.task.run(); } catch (Throwable e) { Bukkit.getServer().report(e); }
            if (t.period > 0) t.next += t.period;
            else tasks.remove(t);
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
