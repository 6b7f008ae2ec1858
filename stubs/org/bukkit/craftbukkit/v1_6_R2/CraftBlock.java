// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package org.bukkit.craftbukkit.v1_6_R2;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;

/** A block's type and data; a chest also has its 27 slots. */
public class CraftBlock implements Block {
	private final Location location;
	private Material type = Material.AIR;
	private byte data;
	private CraftInventory inventory;

	CraftBlock(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public Material getType() {
		return type;
	}

	public byte getData() {
		return data;
	}

	public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics) {
		this.type = Material.getMaterial(type);
		this.data = data;
		this.inventory = (this.type == Material.CHEST) ? new CraftInventory(27) : null;
		return true;
	}

	public BlockState getState() {
		if (type != Material.CHEST)
			return new BlockState() {
			};
		return new Chest() {
			public Inventory getInventory() {
				return inventory;
			}
		};
	}
}
