/*
 * Reads worlds.yml in the plugin's data folder into the shared arenas map and creates each arena's
 * world as it goes. Each top-level key becomes one WorldData, holding its settings and a
 * RewardData list. Reading replaces the previous contents instead of merging with them. load must
 * run before anything reads arenas, which is why SurvivalGames.onEnable calls it before building
 * SGManager.
 */
package net.telvoto.survivalgames;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.telvoto.survivalgames.data.RewardData;
import net.telvoto.survivalgames.data.WorldData;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.WorldCreator;
import org.yaml.snakeyaml.Yaml;

/**
 * The arenas of worlds.yml in the plugin's data folder, by arena key.
 */
public class SGWorlds {
	
	/**
	 * Static map from each arena's top-level YAML key (arena1 in the tests) to its settings,
	 * shared by every caller. It is a HashMap, so iteration does not follow the file's order. The
	 * tests add entries to it directly.
	 */
	public static Map<String, WorldData> arenas = new HashMap<String, WorldData>();
	
	/**
	 * Copies the default worlds.yml on first start, reads every arena from it and loads its world.
	 */
	@SuppressWarnings("unchecked")
	static void load(SurvivalGames plugin) {
		// With replace set to false, the bundled default is copied only when no worlds.yml exists,
		// so an edited copy survives and is read again on the next enable.
		plugin.saveResource("worlds.yml", false);
		Map<String, Map<String, Object>> settings;
		try (InputStream in = new FileInputStream(new File(plugin.getDataFolder(), "worlds.yml"))) {
			// SnakeYAML yields nested maps and lists, and the generic type here is unchecked, so a
			// file of the wrong shape fails at the casts below instead of at this line.
			settings = new Yaml().load(in);
		} catch (IOException e) {
			// A read failure stops enabling instead of leaving arenas empty.
			throw new IllegalStateException("Cannot read worlds.yml", e);
		}
		// Clearing first means a second load drops any arena that is no longer in the file.
		arenas.clear();
		for (Map.Entry<String, Map<String, Object>> arena : settings.entrySet()) {
			Map<String, Object> s = arena.getValue();
			WorldData wdata = new WorldData();
			wdata.name = (String) s.get("name");
			wdata.worldFolder = (String) s.get("worldFolder");
			// Each value is cast to the boxed type SnakeYAML gives that scalar and then unboxed,
			// so every arena must set each of these keys with a matching YAML type.
			wdata.enabled = (Boolean) s.get("enabled");
			wdata.minStartTributes = (Integer) s.get("minStartTributes");
			wdata.minTributes = (Integer) s.get("minTributes");
			wdata.refillWorldTime = (Integer) s.get("refillWorldTime");
			wdata.gameTime = (Integer) s.get("gameTime");
			wdata.deathMatchTime = (Integer) s.get("deathMatchTime");
			wdata.deathMatchCountdown = (Integer) s.get("deathMatchCountdown");
			wdata.maxChestRewards = (Integer) s.get("maxChestRewards");
			// The spawns are kept as raw "x,y,z" strings, and Tools.getLocation parses one when it
			// is needed.
			wdata.spawns = (List<String>) s.get("spawns");
			wdata.rewards = new ArrayList<RewardData>();
			for (Map<String, Object> r : (List<Map<String, Object>>) s.get("rewards")) {
				RewardData reward = new RewardData();
				// Material.valueOf needs the exact enum constant name, such as STONE; any other
				// spelling throws IllegalArgumentException.
				reward.item = Material.valueOf((String) r.get("item"));
				reward.rarity = (Integer) r.get("rarity");
				reward.min = (Integer) r.get("min");
				reward.max = (Integer) r.get("max");
				wdata.rewards.add(reward);
			}
			arenas.put(arena.getKey(), wdata);
			// Creating or loading the world named by worldFolder is what lets
			// Bukkit.getWorld(worldFolder) find it later, as ServerTest does.
			Bukkit.createWorld(new WorldCreator(wdata.worldFolder));
		}
	}
}
