// Stand-in for the Paper API: only what MelvaRix calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTask(Plugin plugin) { return task = scheduler().runTask(plugin, this); }
    public BukkitTask runTaskLater(Plugin plugin, long delay) { return task = scheduler().runTaskLater(plugin, this, delay); }
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { return task = scheduler().runTaskTimer(plugin, this, delay, period); }

    private BukkitScheduler scheduler() {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        return Bukkit.getScheduler();
    }

    public void cancel() { scheduled().cancel(); }
    public boolean isCancelled() { return scheduled().isCancelled(); }
    private BukkitTask scheduled() { if (task == null) throw new IllegalStateException("Not scheduled yet"); return task; }
}
