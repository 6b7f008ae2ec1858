// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package org.bukkit.craftbukkit.v1_6_R2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_6_R2.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LightningStrike;

/** A world keeps its blocks, its entities (players aside), its time and where lightning struck. */
public class CraftWorld implements World {
	private final String name;
	private final Map<Location, CraftBlock> blocks = new HashMap<Location, CraftBlock>();
	private final List<Entity> entities = new ArrayList<Entity>();
	public final List<Location> lightning = new ArrayList<Location>();
	private long time;

	public CraftWorld(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}

	public CraftEntity spawn(Location location) {
		CraftEntity entity = new CraftEntity(location);
		entities.add(entity);
		return entity;
	}

	public void remove(Entity entity) {
		entities.remove(entity);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Location getSpawnLocation() {
		return new Location(this, 0, 64, 0);
	}

	public Block getBlockAt(Location location) {
		Location at = new Location(this, location.getBlockX(), location.getBlockY(), location.getBlockZ());
		if (!blocks.containsKey(at))
			blocks.put(at, new CraftBlock(at));
		return blocks.get(at);
	}

	/** An effect only: no entity is spawned for it. */
	public LightningStrike strikeLightningEffect(Location location) {
		lightning.add(location);
		return null;
	}
}
