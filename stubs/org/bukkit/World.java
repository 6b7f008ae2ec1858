// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LightningStrike;

public interface World {
	String getName();

	List<Entity> getEntities();

	long getTime();

	void setTime(long time);

	Location getSpawnLocation();

	Block getBlockAt(Location location);

	LightningStrike strikeLightningEffect(Location location);
}
