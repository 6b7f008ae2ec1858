package net.telvoto.survivalgames;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server starts: reads the arenas, then runs the SGManager as a registered Listener.
 */
public class SurvivalGames extends JavaPlugin {
	
	private SGManager manager;
	
	@Override
	public void onEnable() {
		// The manager needs the arenas loaded before it is made.
		SGWorlds.load(this);
		this.manager = new SGManager(this);
		getServer().getPluginManager().registerEvents(this.manager, this);
	}
	
	public SGManager getManager() {
		return this.manager;
	}
}
