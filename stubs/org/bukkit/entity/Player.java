// Stand-in for the server API (Bukkit, CraftBukkit 1.6.2), not the real one: only what this plugin, its example and its tests call.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity {
	String getName();

	void sendMessage(String message);

	GameMode getGameMode();

	void setGameMode(GameMode mode);

	int getFoodLevel();

	void setFoodLevel(int value);

	double getHealth();

	void setHealth(double health);

	void setSaturation(float value);

	PlayerInventory getInventory();
}
