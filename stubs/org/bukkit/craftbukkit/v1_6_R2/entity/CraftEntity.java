// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package org.bukkit.craftbukkit.v1_6_R2.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/** Every entity of a world; its handle removes it from its world when it dies. */
public class CraftEntity implements Entity {
	private final net.minecraft.server.v1_6_R2.Entity handle = new net.minecraft.server.v1_6_R2.Entity(this);
	protected Location location;

	public CraftEntity(Location location) {
		this.location = location;
	}

	public net.minecraft.server.v1_6_R2.Entity getHandle() {
		return handle;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}

	public boolean teleport(Entity destination) {
		return teleport(destination.getLocation());
	}
}
