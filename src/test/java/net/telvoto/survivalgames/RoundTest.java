/*
 * Drives whole rounds by server ticks, 20 to a second, and checks SGManager's states from LOBBY
 * through STARTING, GAME, PRE_DEATHMATCH and DEATHMATCH back to LOBBY, with the messages sent at
 * each step. Most tests reach GAME through ServerTest.play. They then set nextGame, nextDeathmatch
 * or nextEndGame, which are millisecond timestamps, to skip the waiting. The timings checked are a
 * 60-second start countdown, 30 seconds of grace, 120 seconds until the deathmatch, a 60-second
 * deathmatch countdown, 120 seconds of deathmatch, 7 seconds from game over to the lobby, and 30
 * seconds until the next game.
 */
package net.telvoto.survivalgames;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.telvoto.survivalgames.SGManager.SGGameState;
import net.telvoto.survivalgames.core.Tools;
import net.telvoto.survivalgames.data.BlockData;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_6_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class RoundTest extends ServerTest {

	/**
	 * The current arena's spawn pads as locations in the arena world, parsed with
	 * Tools.getLocation.
	 */
	private Set<Location> pads() {
		Set<Location> pads = new HashSet<Location>();
		for (String spawn : manager.getCurrentWorld().spawns)
			pads.add(Tools.getLocation(arena, spawn));
		return pads;
	}

	@Test
	public void startGameReadiesTheArenaAndTheTributesThenBeginsTheGame() {
		List<CraftPlayer> players = join("Ann", "Ben", "Cat", "Dan", "Eve");
		CraftPlayer ann = players.get(0);
		// Ann is given every kind of leftover, and the arena gets an entity, a set time and a
		// looted chest, so that startGame can be shown to reset each of them.
		ann.setGameMode(GameMode.CREATIVE);
		ann.setHealth(3);
		ann.setFoodLevel(2);
		ann.getInventory().setItem(0, new ItemStack(Material.APPLE, 1));
		ann.getInventory().setArmorContents(new ItemStack[] { new ItemStack(Material.STONE, 1) });
		manager.setVanished(ann, true);
		arena.spawn(arena.getSpawnLocation());
		arena.setTime(5000);
		manager.lootedChests.add(arena.getSpawnLocation());

		// startGame(60) readies the arena and players at once and then counts down 60 seconds.
		manager.startGame(60);
		assertTrue(ann.messages.containsAll(Arrays.asList(said("Welcome to the Survival Games!"), said("The game starts in 60 seconds."))));
		assertTrue(arena.getEntities().isEmpty());
		assertEquals(0, arena.getTime());
		assertTrue(manager.lootedChests.isEmpty());
		Set<Location> taken = new HashSet<Location>();
		for (CraftPlayer p : players) {
			assertTrue(pads().contains(p.getLocation()));
			taken.add(p.getLocation());
			assertEquals(GameMode.SURVIVAL, p.getGameMode());
			assertEquals(20, p.getFoodLevel());
			assertEquals(20, p.getHealth(), 0);
			assertEquals(Arrays.asList(new ItemStack[36]), Arrays.asList(p.getInventory().getContents()));
			assertEquals(Arrays.asList(new ItemStack[4]), Arrays.asList(p.getInventory().getArmorContents()));
			assertFalse(manager.isVanished(p));
		}
		// Five players stand on five different pads, so no pad is shared.
		assertEquals(5, taken.size());

		// One tick short of 60 seconds the state is still STARTING and the "1 seconds" message has
		// already gone out. The next tick starts GAME.
		tick(60 * 20 - 1);
		assertEquals(SGGameState.STARTING, manager.STATE);
		assertTrue(ann.messages.contains(said("The game starts in 1 seconds.")));
		tick(1);
		assertEquals(SGGameState.GAME, manager.STATE);
		assertTrue(ann.messages.contains(said("Let the games begin!")));
		// Every tribute starts the game in grace.
		assertEquals(manager.getTributes(), manager.grace);
		// nextDeathmatch is about now plus 120 seconds, within a tolerance of 1 second.
		assertEquals(System.currentTimeMillis() + 120 * 1000, manager.nextDeathmatch, 1000);
	}

	@Test
	public void theGracePeriodEndsThirtySecondsAfterTheGameBegins() {
		CraftPlayer ann = play("Ann", "Ben", "Cat").get(0);
		// play returns as GAME begins, and the grace message comes on the tick after that.
		tick(1);
		assertTrue(ann.messages.contains(said("The grace period has begun: 30 seconds without fighting.")));
		// 599 ticks after play all three tributes are still in grace. The 600th tick, which is 30
		// seconds, empties it.
		tick(598);
		assertEquals(3, manager.grace.size());
		tick(1);
		assertTrue(manager.grace.isEmpty());
		assertTrue(ann.messages.contains(said("The 30 seconds of grace are over!")));
	}

	@Test
	public void stateMessagesDescribeTheLobbyAndStaySilentWhileStarting() {
		CraftPlayer ann = join("Ann").get(0);
		manager.arenaVotes.put("arena1", new ArrayList<String>(Arrays.asList("Ann")));
		// The extra half second keeps the whole-second count at 60 while the 800 ticks run.
		manager.nextGame = System.currentTimeMillis() + 60500;
		tick(800);
		assertTrue(ann.messages.containsAll(Arrays.asList(said("Next arena: Greenfield"), said("1. Greenfield: 1 votes"),
				said("Tributes waiting: 1/8"), said("Tributes needed: 2"), said("The next game can start in 60 seconds."))));
		// With the same single player, once nextGame has passed the message says 1 tribute is
		// needed instead of 2.
		manager.nextGame = 0;
		tick(800);
		assertTrue(ann.messages.contains(said("Tributes needed: 1")));

		// With three players the lobby moves to STARTING, and its 30-second countdown takes the
		// place of the lobby's state lines.
		join("Ben", "Cat");
		ann.messages.clear();
		tick(800);
		assertEquals(SGGameState.STARTING, manager.STATE);
		assertTrue(ann.messages.contains(said("The game starts in 30 seconds.")));
		assertFalse(ann.messages.contains(said("Tributes waiting: 3/8")));
	}

	@Test
	public void stateMessagesDescribeTheGame() {
		CraftPlayer ann = play("Ann", "Ben", "Cat").get(0);
		manager.setSpectator(ann, true);
		// With Ann as a spectator, two tributes remain and one spectator watches. 90.5 seconds is
		// shown as 90.
		manager.nextDeathmatch = System.currentTimeMillis() + 90500;
		tick(800);
		assertTrue(ann.messages.containsAll(Arrays.asList(said("Tributes remaining: 2"), said("Spectators watching: 1"))));
		assertTrue(ann.messages.contains(said("The deathmatch starts in 90 seconds.")));
	}

	@Test
	public void chestsRefillOnceWhenTheArenaTimeReachesTheRefillTime() {
		CraftPlayer ann = play("Ann", "Ben", "Cat").get(0);
		// Refilling follows the arena's world time, not wall time: nothing happens at 5000.
		manager.lootedChests.add(arena.getSpawnLocation());
		arena.setTime(5000);
		tick(20);
		assertEquals(1, manager.lootedChests.size());
		// From 5990, within 200 ticks, the looted set is emptied and the refill message is sent
		// exactly once.
		arena.setTime(5990);
		tick(200);
		assertTrue(manager.lootedChests.isEmpty());
		assertEquals(1, Collections.frequency(ann.messages, said("The chests have been refilled!")));
	}

	@Test
	public void theTimeLimitStartsOneDeathmatchCountdownThatSendsTheTributesToThePads() {
		List<CraftPlayer> players = play("Ann", "Ben", "Cat", "Dan", "Eve");
		CraftPlayer ann = players.get(0);
		// Setting nextDeathmatch to 0 puts the time limit in the past at the next check.
		manager.nextDeathmatch = 0;
		tick(20);
		assertTrue(ann.messages.containsAll(Arrays.asList(said("The time limit is over!"), said("The deathmatch begins in 60 seconds."))));
		assertEquals(SGGameState.PRE_DEATHMATCH, manager.STATE);
		ann.teleport(arena.getSpawnLocation());
		// Ann is moved off the pads. With 10 seconds of the countdown still left she has not been
		// moved back.
		tick(50 * 20 - 1);
		assertFalse(pads().contains(ann.getLocation()));
		// At that exact tick all five tributes are sent to five different pads.
		tick(1);
		Set<Location> taken = new HashSet<Location>();
		for (CraftPlayer p : players)
			taken.add(p.getLocation());
		assertTrue(pads().containsAll(taken));
		assertEquals(5, taken.size());
		// Ten seconds after that, DEATHMATCH begins and nextEndGame is about now plus 120 seconds.
		tick(10 * 20 - 1);
		assertEquals(SGGameState.PRE_DEATHMATCH, manager.STATE);
		tick(1);
		assertEquals(SGGameState.DEATHMATCH, manager.STATE);
		assertEquals(System.currentTimeMillis() + 120 * 1000, manager.nextEndGame, 1000);
		// retainAll keeps Ann's matching messages in the order she got them, duplicates included.
		// The equality therefore fails on a missing count, an extra count, a repeat or a wrong
		// order.
		List<String> countdown = new ArrayList<String>();
		for (int time : new int[] { 60, 45, 30, 15, 10, 5, 4, 3, 2, 1 })
			countdown.add(said("The deathmatch begins in " + time + " seconds."));
		countdown.add(said("The deathmatch has begun!"));
		List<String> heard = new ArrayList<String>(ann.messages);
		heard.retainAll(countdown);
		assertEquals(countdown, heard);
	}

	@Test
	public void theDeathmatchEndsWhenItsTimeIsUpOrOneTributeIsLeft() {
		List<CraftPlayer> players = play("Ann", "Ben", "Cat");
		CraftPlayer ann = players.get(0);
		manager.nextDeathmatch = 0;
		// 1 second to see the limit, 60 seconds of countdown and 1 second more lands in
		// DEATHMATCH.
		tick(20 + 60 * 20 + 20);
		assertEquals(SGGameState.DEATHMATCH, manager.STATE);
		assertFalse(ann.messages.contains(said("The game is over.")));
		// Moving nextEndGame into the past ends the game within a second.
		manager.nextEndGame = 0;
		tick(20);
		assertTrue(ann.messages.contains(said("The game is over.")));
		// 7 seconds and 1 tick later the state is LOBBY.
		tick(7 * 20 + 1);
		assertEquals(SGGameState.LOBBY, manager.STATE);

		// DEATHMATCH is forced again and two of the three become spectators, which leaves Ann as
		// the last tribute. The count of 2 includes the winner message from the time-up ending
		// earlier in this test.
		manager.STATE = SGGameState.DEATHMATCH;
		manager.nextEndGame = System.currentTimeMillis() + 60000;
		manager.setSpectator(players.get(1), true);
		manager.setSpectator(players.get(2), true);
		tick(20);
		assertEquals(2, Collections.frequency(ann.messages, said("Ann has won the Survival Games!")));
	}

	@Test
	public void fewTributesStartTheDeathmatchOnlyAfterTheGracePeriodAndADeathInItsCountdownEndsTheRound() {
		List<CraftPlayer> players = play("Ann", "Ben");
		CraftPlayer ann = players.get(0), ben = players.get(1);
		// With only two tributes nothing happens during the 30 seconds of grace.
		tick(30 * 20 - 1);
		assertEquals(SGGameState.GAME, manager.STATE);
		// Within the 2 seconds after grace, the "Only 2 tributes remain" notice and the deathmatch
		// countdown both begin.
		tick(40);
		assertTrue(ann.messages.containsAll(Arrays.asList(said("Only 2 tributes remain!"), said("The deathmatch begins in 60 seconds."))));
		// A death during the countdown names Ben the winner at once, and within 60 seconds the
		// round is back in LOBBY with Ben at the lobby spawn.
		manager.playerDied(ann);
		assertTrue(ben.messages.contains(said("Ben has won the Survival Games!")));
		tick(60 * 20);
		assertEquals(SGGameState.LOBBY, manager.STATE);
		assertEquals(Bukkit.getWorld("lobby").getSpawnLocation(), ben.getLocation());
	}

	@Test
	public void aFallenTributeBecomesASpectatorAndTheLastOneWins() {
		List<CraftPlayer> players = play("Ann", "Ben", "Cat");
		CraftPlayer ann = players.get(0), ben = players.get(1);
		// The fallen tribute becomes a spectator and one lightning strike hits her location. Her
		// first two messages carry no prefix and go only to her, while the others hear the
		// prefixed fall, cannon and remaining count.
		manager.playerDied(ann);
		assertTrue(manager.isSpectator(ann));
		assertEquals(Arrays.asList(ann.getLocation()), arena.lightning);
		assertTrue(ann.messages.containsAll(Arrays.asList("Ann, you have been eliminated.", "Ann, you are now a spectator.",
				said("As a spectator you can watch the tributes that remain."))));
		assertTrue(ben.messages.containsAll(Arrays.asList(said("Ann has fallen."), said("A cannon sounds in the distance."), said("Tributes remaining: 2"))));
		assertFalse(ben.messages.contains("Ann, you have been eliminated."));
		// A second death of the same player changes nothing, so there is still one strike.
		manager.playerDied(ann);
		assertEquals(1, arena.lightning.size());

		// Ben's death leaves Cat as the only tribute, and Cat is announced as the winner.
		manager.playerDied(ben);
		assertTrue(ben.messages.contains(said("Cat has won the Survival Games!")));
	}

	@Test
	public void deathsInTheLobbyAreIgnored() {
		// In LOBBY, playerDied makes no spectator and sends no messages.
		CraftPlayer ann = join("Ann").get(0);
		manager.playerDied(ann);
		assertFalse(manager.isSpectator(ann));
		assertTrue(ann.messages.isEmpty());
	}

	@Test
	public void endGameAnnouncesTheWinnerAndReturnsToTheLobbySevenSecondsLater() {
		List<CraftPlayer> players = play("Ann", "Ben", "Cat");
		CraftPlayer ann = players.get(0);
		ann.getInventory().setItem(0, new ItemStack(Material.APPLE, 1));
		// A logged block that is restored to STONE shows that the reset ran.
		manager.setBlock(new BlockData(arena.getSpawnLocation(), Material.STONE, (byte) 0));
		manager.endGame();
		assertTrue(ann.messages.containsAll(Arrays.asList(said("Ann has won the Survival Games!"), said("The game is over."))));
		// One tick short of 7 seconds the state is still GAME. The next tick brings LOBBY, with
		// every player at the lobby spawn with an empty inventory, and nextGame at about now plus
		// 30 seconds.
		tick(7 * 20 - 1);
		assertEquals(SGGameState.GAME, manager.STATE);
		tick(1);
		assertEquals(SGGameState.LOBBY, manager.STATE);
		assertTrue(ann.messages.contains(said("The game is restarting.")));
		assertEquals(System.currentTimeMillis() + 30 * 1000, manager.nextGame, 1000);
		for (Player p : players) {
			assertEquals(Bukkit.getWorld("lobby").getSpawnLocation(), p.getLocation());
			assertEquals(Arrays.asList(new ItemStack[36]), Arrays.asList(p.getInventory().getContents()));
		}
		tick(1);
		assertEquals(Material.STONE, arena.getSpawnLocation().getBlock().getType());
		// The block restore and a CURRENTWORLD that is again a key of arenas both appear one tick
		// after the return to the lobby.
		assertTrue(SGWorlds.arenas.containsKey(manager.CURRENTWORLD));
	}

	@Test
	public void endGameOutsideARoundSendsEveryoneToTheLobbyAtOnce() {
		// Outside a round, endGame sends everyone to the lobby spawn at once and sends no
		// messages.
		CraftPlayer ann = join("Ann").get(0);
		ann.teleport(arena.getSpawnLocation());
		manager.setSpectator(ann, true);
		// On the next tick the spectator flag is cleared and CURRENTWORLD becomes the first entry
		// of arenaOrder.
		manager.endGame();
		assertEquals(Bukkit.getWorld("lobby").getSpawnLocation(), ann.getLocation());
		assertTrue(ann.messages.isEmpty());
		tick(1);
		assertFalse(manager.isSpectator(ann));
		assertEquals(manager.arenaOrder.get(0), manager.CURRENTWORLD);
	}
}
