// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
	Location getLocation();

	Material getType();

	byte getData();

	boolean setTypeIdAndData(int type, byte data, boolean applyPhysics);

	BlockState getState();
}
