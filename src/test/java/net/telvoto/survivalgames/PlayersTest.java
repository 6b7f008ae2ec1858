/*
 * Tests how SGManager sorts online players into spectators, tributes and game makers, how a
 * spectator steps through the tributes, and how vanishing goes through the VanishNoPacket plugin
 * when that plugin is present.
 */
package net.telvoto.survivalgames;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_6_R2.CraftServer;
import org.bukkit.craftbukkit.v1_6_R2.entity.CraftPlayer;
import org.junit.Test;
import org.kitteh.vanish.VanishPlugin;

public class PlayersTest extends ServerTest {

	@Test
	public void spectatorsTributesAndGameMakersAreToldApartAndSpectatorsCycleTheTributes() {
		List<CraftPlayer> players = join("Ann", "Ben", "Cat");
		CraftPlayer ann = players.get(0), ben = players.get(1), cat = players.get(2);
		// A name in gameMakers wins over setSpectator, so Cat stays a game maker. Gone is not
		// online and does not appear in getGameMakers.
		manager.gameMakers.addAll(Arrays.asList("Cat", "Gone"));
		manager.setSpectator(ann, true);
		manager.setSpectator(cat, true);
		assertTrue(manager.isSpectator(ann));
		assertFalse(manager.isSpectator(cat));
		assertEquals(Arrays.asList(ann), manager.getSpectators());
		assertEquals(Arrays.asList(ben), manager.getTributes());
		assertEquals(Arrays.asList(cat), manager.getGameMakers());

		// Dan joins and moves to the arena, which makes him a second tribute.
		CraftPlayer dan = server.join("Dan");
		dan.teleport(arena.getSpawnLocation());
		// Each call moves Ann to the next tribute and names that tribute to her. The cycle runs
		// Ben, Dan and then Ben again, wrapping around at the end.
		manager.switchSpectate(ann);
		assertEquals(ben.getLocation(), ann.getLocation());
		assertTrue(ann.messages.contains(said("Ann, you are now watching Ben.")));
		manager.switchSpectate(ann);
		assertEquals(dan.getLocation(), ann.getLocation());
		manager.switchSpectate(ann);
		assertEquals(ben.getLocation(), ann.getLocation());

		// Setting spectator twice and then false leaves Ann not a spectator, so the flag is not a
		// count.
		manager.setSpectator(ann, true);
		manager.setSpectator(ann, false);
		assertFalse(manager.isSpectator(ann));
	}

	@Test
	public void vanishGoesThroughVanishNoPacketAndWithoutItNoOneIsVanished() throws Exception {
		CraftPlayer ann = server.join("Ann");
		// Vanishing twice is accepted, and the state is read back from VanishNoPacket's own
		// manager.
		manager.setVanished(ann, true);
		manager.setVanished(ann, true);
		assertTrue(((VanishPlugin) Bukkit.getPluginManager().getPlugin("VanishNoPacket")).getManager().isVanished(ann));
		assertTrue(manager.isVanished(ann));
		manager.setVanished(ann, false);
		assertFalse(manager.isVanished(ann));

		// A second server without VanishNoPacket: there setVanished has no effect and isVanished
		// reports false.
		CraftServer bare = new CraftServer("lobby");
		Bukkit.setServer(bare);
		bare.getPluginManager().enablePlugin(bare.getPluginManager().loadPlugin(folder.getRoot()));
		SGManager without = ((SurvivalGames) bare.getPluginManager().getPlugin("SurvivalGames")).getManager();
		without.setVanished(ann, false);
		assertFalse(without.isVanished(ann));
	}
}
