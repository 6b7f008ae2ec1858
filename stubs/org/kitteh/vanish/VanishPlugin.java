// Stand-in for the VanishNoPacket plugin, not the real one: only what this plugin, its example and its tests call.
package org.kitteh.vanish;

import org.bukkit.plugin.java.JavaPlugin;

public class VanishPlugin extends JavaPlugin {
	private final VanishManager manager = new VanishManager();

	public VanishManager getManager() {
		return manager;
	}
}
