// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package org.bukkit.craftbukkit.v1_6_R2.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_6_R2.CraftInventory;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

/** An online player; it keeps the messages sent to it, and the server logs where it is teleported. */
public class CraftPlayer extends CraftEntity implements Player {
	private final String name;
	public final List<String> messages = new ArrayList<String>();
	private final CraftInventory inventory = new CraftInventory(36);
	private GameMode gameMode = GameMode.SURVIVAL;
	private int foodLevel = 20;
	private double health = 20;
	private float saturation = 5;

	public CraftPlayer(String name, Location location) {
		super(location);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		messages.add(message);
	}

	@Override
	public boolean teleport(Location location) {
		System.out.println(name + " teleported to " + location);
		return super.teleport(location);
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int value) {
		foodLevel = value;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		this.health = health;
	}

	public void setSaturation(float value) {
		saturation = value;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}
}
