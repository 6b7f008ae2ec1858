/*
 * Tests SGManager's per-round arena state: the log of changed blocks and reset, chest filling from
 * the arena's rewards, and the arena rotation and voting. Each test starts from a freshly enabled
 * server in which arena1 is the current world.
 */
package net.telvoto.survivalgames;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import net.telvoto.survivalgames.data.BlockData;
import net.telvoto.survivalgames.data.RewardData;
import net.telvoto.survivalgames.data.WorldData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class ArenaTest extends ServerTest {

	@Test
	public void resetPutsTheLoggedBlocksBackInOrderAndClearsTheRound() {
		// Two entries are logged for the same block.
		Location at = new Location(arena, 3, 64, 4);
		BlockData first = new BlockData(at, Material.STONE, (byte) 1);
		manager.setBlock(first);
		manager.setBlock(new BlockData(at, Material.CHEST, (byte) 2));
		// The block is turned to air so that the restore shows up.
		at.getBlock().setTypeIdAndData(Material.AIR.getId(), (byte) 0, false);
		// The lookup works on block coordinates, so (3.5, 64.2, 4.9) finds the entry for (3, 64,
		// 4), and it returns the first entry logged.
		assertSame(first, manager.getBlock(new Location(arena, 3.5, 64.2, 4.9)));
		assertNull(manager.getBlock(new Location(arena, 3, 65, 4)));
		// An entity, a spectator and a vote are put in place so that the test can show reset
		// clearing each of them.
		arena.spawn(at);
		manager.setSpectator(server.join("Ann"), true);
		manager.arenaVotes.put("arena1", new ArrayList<String>(Arrays.asList("Ann")));

		manager.reset();
		// The block ends as CHEST with data 2, the second entry, so entries are restored in
		// logging order and the last one wins.
		assertEquals(Material.CHEST, at.getBlock().getType());
		assertEquals(2, at.getBlock().getData());
		assertTrue(manager.getCurrentWorld().blockData.isEmpty());
		assertTrue(arena.getEntities().isEmpty());
		assertTrue(manager.getSpectators().isEmpty());
		assertTrue(manager.arenaVotes.isEmpty());
		// After reset, arenaOrder holds the single enabled arena.
		assertEquals(Arrays.asList("arena1"), manager.arenaOrder);
	}

	@Test
	public void chestsFillWithRewardsOfTheSettingsUntilRefilledAndClear() {
		Block block = new Location(arena, 1, 64, 1).getBlock();
		block.setTypeIdAndData(Material.CHEST.getId(), (byte) 0, false);
		// canFillChest is false before fillChest and true afterwards, until refillChests makes it
		// false again.
		assertFalse(manager.canFillChest(block));
		manager.fillChest(block);
		assertTrue(manager.canFillChest(block));
		int rewards = 0;
		for (ItemStack item : ((Chest) block.getState()).getInventory().getContents()) {
			if (item == null)
				continue;
			rewards++;
			boolean ofTheSettings = false;
			for (RewardData reward : manager.getCurrentWorld().rewards)
				ofTheSettings |= reward.item == item.getType() && item.getAmount() >= reward.min && item.getAmount() <= reward.max;
			assertTrue(ofTheSettings);
		}
		// A filled chest holds at least one stack and at most maxChestRewards stacks, each of a
		// configured item with an amount between that reward's min and max.
		assertTrue(rewards >= 1 && rewards <= manager.getCurrentWorld().maxChestRewards);

		manager.clearChests();
		// 27 empty slots means the chest's whole inventory was cleared.
		assertEquals(Arrays.asList(new ItemStack[27]), Arrays.asList(((Chest) block.getState()).getInventory().getContents()));
		manager.refillChests();
		assertFalse(manager.canFillChest(block));
		manager.fillChest(block);
		manager.clearChest(block);
		assertEquals(Arrays.asList(new ItemStack[27]), Arrays.asList(((Chest) block.getState()).getInventory().getContents()));
	}

	@Test
	public void theOrderHoldsEachEnabledArenaOnceAndVotesDecideTheMostVoted() {
		WorldData other = new WorldData(), disabled = new WorldData();
		other.enabled = true;
		SGWorlds.arenas.put("arena2", other);
		SGWorlds.arenas.put("arena3", disabled);
		manager.randomizeArenaOrder();
		// arena3 keeps enabled at its default of false and is left out, while each enabled arena
		// appears exactly once.
		assertEquals(2, manager.arenaOrder.size());
		assertEquals(new HashSet<String>(Arrays.asList("arena1", "arena2")), new HashSet<String>(manager.arenaOrder));

		// With no votes cast, no arena name is returned.
		assertEquals("", manager.getMostVotedArena());
		manager.arenaVotes.put("arena1", new ArrayList<String>(Arrays.asList("Ann")));
		manager.arenaVotes.put("arena2", new ArrayList<String>(Arrays.asList("Ben", "Cat")));
		assertEquals("arena2", manager.getMostVotedArena());
		// Once Ben and Cat are removed, arena2 has no votes left and loses to arena1, whose list
		// still holds Ann.
		manager.removeVotes("Ben");
		manager.removeVotes("Cat");
		assertEquals(Arrays.asList("Ann"), manager.arenaVotes.get("arena1"));
		assertEquals("arena1", manager.getMostVotedArena());
	}
}
