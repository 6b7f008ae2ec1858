// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package org.bukkit.craftbukkit.v1_6_R2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

/** Runs sync tasks by server tick, in the order they were scheduled; a delay below 1 runs on the next tick. */
public class CraftScheduler implements BukkitScheduler {
	private static class Task {
		Plugin plugin;
		Runnable task;
		long due;
		long period;
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, 0);
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, 0, 0);
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, Math.max(period, 1));
	}

	private int schedule(Plugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.plugin = plugin;
		task.task = runnable;
		task.due = currentTick + Math.max(delay, 1);
		task.period = period;
		tasks.add(task);
		return tasks.size();
	}

	public void cancelTasks(Plugin plugin) {
		for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
			if (it.next().plugin == plugin)
				it.remove();
		}
	}

	public void tick() {
		currentTick++;
		for (Task task : new ArrayList<Task>(tasks)) {
			// A task canceled by one that ran before it in this tick is skipped.
			if (task.due > currentTick || !tasks.contains(task))
				continue;
			if (task.period > 0)
				task.due += task.period;
			else
				tasks.remove(task);
			task.task.run();
		}
	}
}
