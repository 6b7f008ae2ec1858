// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package net.minecraft.server.v1_6_R2;

import org.bukkit.craftbukkit.v1_6_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_6_R2.entity.CraftEntity;

/** The server's own side of an entity. */
public class Entity {
	private final CraftEntity bukkitEntity;

	public Entity(CraftEntity bukkitEntity) {
		this.bukkitEntity = bukkitEntity;
	}

	public void die() {
		((CraftWorld) bukkitEntity.getWorld()).remove(bukkitEntity);
	}
}
