package net.telvoto.survivalgames.data;

import org.bukkit.Location;
import org.bukkit.Material;

/**
 * A block as it was before a round changed it; reset() puts it back.
 */
public class BlockData {
	public Location location;
	public Material type;
	public byte data;
	
	public BlockData(Location location, Material type, byte data) {
		this.location = location;
		this.type = type;
		this.data = data;
	}
}
