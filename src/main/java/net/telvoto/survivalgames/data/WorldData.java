package net.telvoto.survivalgames.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One arena of worlds.yml; blockData holds the blocks changed while a round runs.
 */
public class WorldData {
	public String name;
	public String worldFolder;
	public boolean enabled;
	public int minStartTributes;
	public int minTributes;
	public int refillWorldTime;
	public int gameTime;
	public int deathMatchTime;
	public int deathMatchCountdown;
	public int maxChestRewards;
	/** One "x,y,z" a spawn pad. */
	public List<String> spawns;
	public List<RewardData> rewards;
	public List<BlockData> blockData = new ArrayList<BlockData>();
}
