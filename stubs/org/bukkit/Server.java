// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	BukkitScheduler getScheduler();

	PluginManager getPluginManager();

	World getWorld(String name);

	World createWorld(WorldCreator creator);

	Player[] getOnlinePlayers();

	Player getPlayer(String name);

	int broadcastMessage(String message);
}
