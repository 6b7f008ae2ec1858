// Stand-in for the VanishNoPacket plugin, not the real one: only what this plugin, its example and its tests call.
package org.kitteh.vanish;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

/** Keeps who is vanished, by name. */
public class VanishManager {
	private final Set<String> vanished = new HashSet<String>();

	public boolean isVanished(Player player) {
		return vanished.contains(player.getName());
	}

	public void toggleVanish(Player player) {
		if (!vanished.remove(player.getName()))
			vanished.add(player.getName());
	}
}
