/*
 * Checks that a message carries the placeholder values set when it is sent. Ann's earlier messages
 * keep time at 5 after it becomes 4, the broadcast also reaches Ben, and the prefix is added to
 * broadcasts and to default sends but left off when false is passed.
 */
package net.telvoto.survivalgames;

import static org.junit.Assert.*;

import java.util.Arrays;

import net.telvoto.survivalgames.core.Language;
import net.telvoto.survivalgames.core.Language.LangKey;

import org.bukkit.craftbukkit.v1_6_R2.entity.CraftPlayer;
import org.junit.Test;

public class LanguageTest extends ServerTest {

	@Test
	public void messagesCarryTheValueLastSetWithOrWithoutThePrefix() {
		CraftPlayer ann = server.join("Ann"), ben = server.join("Ben");
		Language.setVar("time", "5");
		Language.broadcastLanguage(LangKey.lobbyCountdown);
		Language.setUser(ann);
		Language.setTarget(ben);
		// user and target are both set before the send, so changeSpectate names Ann and Ben.
		Language.sendLanguage(ann, LangKey.changeSpectate);
		Language.sendLanguage(ann, LangKey.lobbyCountdown, false);
		Language.setVar("time", "4");
		assertEquals(Arrays.asList(said("The game starts in 5 seconds."), said("Ann, you are now watching Ben."), "The game starts in 5 seconds."), ann.messages);
		assertEquals(Arrays.asList(said("The game starts in 5 seconds.")), ben.messages);
		assertEquals("The game starts in 4 seconds.", Language.getLanguage(LangKey.lobbyCountdown));
	}
}
