package net.telvoto.survivalgames.core;

import org.bukkit.Location;
import org.bukkit.World;

public class Tools {
	
	public static boolean isNullEmpty(String s) {
		return s == null || s.isEmpty();
	}
	
	/**
	 * A spawn pad's "x,y,z" as a location in that world.
	 */
	public static Location getLocation(World world, String xyz) {
		String[] parts = xyz.split(",");
		return new Location(world, Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()));
	}
}
