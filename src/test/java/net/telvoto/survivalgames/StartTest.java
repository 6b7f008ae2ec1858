/*
 * Tests enabling and the lobby's start conditions. The current world is arena1 from worlds.yml,
 * its world exists, and the manager is a registered listener. The lobby starts only with enough
 * tributes after nextGame has passed, and cancelTasks stops the countdown without stopping the
 * state machine.
 */
package net.telvoto.survivalgames;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telvoto.survivalgames.SGManager.SGGameState;

import org.bukkit.Bukkit;
import org.junit.Test;

public class StartTest extends ServerTest {

	@Test
	public void enablingLoadsTheArenaAndRegistersAManagerThatStartsARound() {
		assertSame(SGWorlds.arenas.get("arena1"), manager.getCurrentWorld());
		assertNotNull(Bukkit.getWorld("sg_greenfield"));
		assertTrue(server.getPluginManager().listeners.contains(manager));
		join("Ann", "Ben", "Cat");
		tick(21);
		assertEquals(SGGameState.STARTING, manager.STATE);
	}

	@Test
	public void theNextEnableReadsTheEditedSettings() throws Exception {
		// Editing the copied worlds.yml and calling enable() again builds a new server that reads
		// the edit, because saveResource does not overwrite an existing file.
		File settings = new File(folder.getRoot(), "worlds.yml");
		String text = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
		Files.write(settings.toPath(), text.replace("Greenfield", "Redfield").replace("sg_greenfield", "sg_redfield").getBytes(StandardCharsets.UTF_8));
		enable();
		assertEquals("Redfield", manager.getCurrentWorld().name);
		assertNotNull(Bukkit.getWorld("sg_redfield"));
	}

	@Test
	public void theLobbyStartsOnlyWithEnoughTributesOnceNextGameHasPassed() {
		// One player never starts a game. Two players wait while nextGame is 60 seconds ahead and
		// start once it has passed.
		join("Ann");
		tick(21);
		assertEquals(SGGameState.LOBBY, manager.STATE);
		join("Ben");
		manager.nextGame = System.currentTimeMillis() + 60000;
		tick(20);
		assertEquals(SGGameState.LOBBY, manager.STATE);
		manager.nextGame = 0;
		tick(21);
		assertEquals(SGGameState.STARTING, manager.STATE);
	}

	@Test
	public void cancelTasksDropsTheCountdownAndKeepsTheStateMachineTicking() {
		// After cancelTasks, 1300 ticks (65 seconds) stay in STARTING. Forcing LOBBY shows the
		// state machine still runs, since the two players start again.
		join("Ann", "Ben");
		manager.startGame(60);
		manager.cancelTasks();
		tick(1300);
		assertEquals(SGGameState.STARTING, manager.STATE);
		manager.STATE = SGGameState.LOBBY;
		tick(21);
		assertEquals(SGGameState.STARTING, manager.STATE);
	}
}
