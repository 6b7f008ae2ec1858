// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package org.bukkit.craftbukkit.v1_6_R2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.craftbukkit.v1_6_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

/** The server: its worlds, its online players, its scheduler and its plugins; tick() runs one server tick. */
public class CraftServer implements Server {
	private final CraftScheduler scheduler = new CraftScheduler();
	private final CraftPluginManager pluginManager = new CraftPluginManager(this);
	private final Map<String, CraftWorld> worlds = new HashMap<String, CraftWorld>();
	private final List<Player> players = new ArrayList<Player>();
	private final World mainWorld;

	public CraftServer(String mainWorld) {
		this.mainWorld = createWorld(new WorldCreator(mainWorld));
	}

	public CraftScheduler getScheduler() {
		return scheduler;
	}

	public CraftPluginManager getPluginManager() {
		return pluginManager;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public World createWorld(WorldCreator creator) {
		if (!worlds.containsKey(creator.name()))
			worlds.put(creator.name(), new CraftWorld(creator.name()));
		return worlds.get(creator.name());
	}

	public Player[] getOnlinePlayers() {
		return players.toArray(new Player[players.size()]);
	}

	public Player getPlayer(String name) {
		for (Player p : players) {
			if (p.getName().equalsIgnoreCase(name))
				return p;
		}
		return null;
	}

	public int broadcastMessage(String message) {
		System.out.println(message);
		for (Player p : players)
			p.sendMessage(message);
		return players.size();
	}

	/** A player logs in at the main world's spawn. */
	public CraftPlayer join(String name) {
		CraftPlayer player = new CraftPlayer(name, mainWorld.getSpawnLocation());
		players.add(player);
		return player;
	}

	public void tick() {
		for (CraftWorld world : worlds.values())
			world.setTime((world.getTime() + 1) % 24000);
		scheduler.tick();
	}
}
