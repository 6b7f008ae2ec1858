// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), CHEST(54), APPLE(260), BOW(261), ARROW(262), IRON_SWORD(267), STONE_SWORD(272), BREAD(297);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id)
				return material;
		}
		return null;
	}
}
