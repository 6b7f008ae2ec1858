package net.telvoto.survivalgames.data;

import org.bukkit.Material;

/**
 * A chest reward: drawn when a roll from 0 to 100 is at most its rarity, min to max of the item.
 */
public class RewardData {
	public Material item;
	public int rarity;
	public int min;
	public int max;
}
