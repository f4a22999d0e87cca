// Stand-in of the CraftBukkit API's scheduler: runs the plug-ins' tasks again and again on a background thread,
// a tick being 50 ms.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "Scheduler");
		thread.setDaemon(true);
		return thread;
	});
	private final Map<Plugin, List<Future<?>>> tasks = new HashMap<Plugin, List<Future<?>>>();
	private int lastId;

	public synchronized int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		// Delay and period count fixed 50 ms steps of clock time here, whereas Bukkit counts
		// server ticks, which can run slower.
		tasks.computeIfAbsent(plugin, key -> new ArrayList<Future<?>>()).add(executor.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS));
		return ++lastId;
	}

	public synchronized void cancelTasks(Plugin plugin) {
		for (Future<?> task : tasks.getOrDefault(plugin, List.of())) {
			task.cancel(false);
		}
		tasks.remove(plugin);
	}
}
