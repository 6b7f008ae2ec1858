/*
 * Holds the fixed message texts in LangKey and fills their {name} placeholders from one static map
 * that all callers share. Callers set values with setVar, setUser or setTarget, then get, send or
 * broadcast a key. A value stays until it is overwritten, so a message uses whatever was set last.
 * Substitution happens inside getLanguage, so a message keeps the values that held when it was
 * built.
 */
package net.telvoto.survivalgames.core;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The plugin's messages; a {name} in a text is filled with the value last set under that name.
 */
public class Language {
	
	/**
	 * Each constant's name serves only as the key, and its argument is the text that is sent.
	 */
	public enum LangKey {
		pluginPrefix("[SurvivalGames] "),
		welcome("Welcome to the Survival Games!"),
		lobbyCountdown("The game starts in {time} seconds."),
		gameHasBegun("Let the games begin!"),
		graceBegin("The grace period has begun: {time} seconds without fighting."),
		graceEnd("The {time} seconds of grace are over!"),
		chestsRefilled("The chests have been refilled!"),
		timeLimitOver("The time limit is over!"),
		minTributesRemain("Only {amount} tributes remain!"),
		stateMessageBorder("----------------------------------------"),
		nextArena("Next arena: {arena}"),
		arenaVotes("{arenanum}. {arena}: {votes} votes"),
		noLoadedWorlds("No arenas are loaded."),
		tributesWaiting("Tributes waiting: {waiting}/{max}"),
		needMorePlayers("Tributes needed: {amount}"),
		timeLeftLobby("The next game can start in {time} seconds."),
		tributesRemaining("Tributes remaining: {amount}"),
		gameTimeLeft("The deathmatch starts in {time} seconds."),
		specsWatching("Spectators watching: {amount}"),
		dmCountdown("The deathmatch begins in {time} seconds."),
		dmStart("The deathmatch has begun!"),
		tributeWon("{target} has won the Survival Games!"),
		gameOver("The game is over."),
		gameRestarting("The game is restarting."),
		tributeFallen("{target} has fallen."),
		tributeEliminated("{user}, you have been eliminated."),
		nowSpec("{user}, you are now a spectator."),
		specDesc("As a spectator you can watch the tributes that remain."),
		cannon("A cannon sounds in the distance."),
		changeSpectate("{user}, you are now watching {target}.");
		
		private final String text;
		
		LangKey(String text) {
			this.text = text;
		}
	}
	
	/**
	 * This map is never cleared, so a placeholder keeps its last value across messages and rounds.
	 * A {name} that was never set stays in the text literally.
	 */
	private static Map<String, String> vars = new HashMap<String, String>();
	
	public static void setVar(String name, String value) {
		vars.put(name, value);
	}
	
	public static void setUser(Player p) {
		setVar("user", p.getName());
	}
	
	public static void setTarget(Player p) {
		setVar("target", p.getName());
	}
	
	/**
	 * Every occurrence of each set variable's {name} is replaced; for example, with time set to 5,
	 * lobbyCountdown becomes "The game starts in 5 seconds.".
	 */
	public static String getLanguage(LangKey key) {
		String text = key.text;
		for (Map.Entry<String, String> var : vars.entrySet()) {
			text = text.replace("{" + var.getKey() + "}", var.getValue());
		}
		return text;
	}
	
	/**
	 * Goes to every online player and always carries the prefix.
	 */
	public static void broadcastLanguage(LangKey key) {
		Bukkit.broadcastMessage(getLanguage(LangKey.pluginPrefix) + getLanguage(key));
	}
	
	/**
	 * When prefix is false the bare text is sent, which is the third message LanguageTest expects
	 * Ann to receive.
	 */
	public static void sendLanguage(Player p, LangKey key, boolean prefix) {
		p.sendMessage((prefix ? getLanguage(LangKey.pluginPrefix) : "") + getLanguage(key));
	}
	
	public static void sendLanguage(Player p, LangKey key) {
		sendLanguage(p, key, true);
	}
}
