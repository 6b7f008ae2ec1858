package net.telvoto.survivalgames;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_6_R2.CraftServer;
import org.bukkit.craftbukkit.v1_6_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_6_R2.entity.CraftPlayer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import example.ExampleServer;

/** Enables the plugin in the stand-in server as the README's example does. */
public abstract class ServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected CraftServer server;
	protected SGManager manager;
	protected CraftWorld arena;

	@Before
	public void enable() throws Exception {
		server = ExampleServer.start(folder.getRoot());
		manager = ((SurvivalGames) server.getPluginManager().getPlugin("SurvivalGames")).getManager();
		arena = (CraftWorld) Bukkit.getWorld(manager.getCurrentWorld().worldFolder);
	}

	protected void tick(int ticks) {
		for (int i = 0; i < ticks; i++)
			server.tick();
	}

	protected List<CraftPlayer> join(String... names) {
		List<CraftPlayer> players = new ArrayList<CraftPlayer>();
		for (String name : names)
			players.add(server.join(name));
		return players;
	}

	/** Joins the players and runs the lobby's start and countdown up to GAME. */
	protected List<CraftPlayer> play(String... names) {
		List<CraftPlayer> players = join(names);
		tick(20 + 1 + 60 * 20);
		return players;
	}

	/** A broadcast as a player receives it. */
	protected static String said(String text) {
		return "[SurvivalGames] " + text;
	}
}
