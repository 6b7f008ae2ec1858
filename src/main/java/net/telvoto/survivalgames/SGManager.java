/*
 * Runs one survival-games round through the SGGameState phases, from LOBBY through STARTING, GAME,
 * PRE_DEATHMATCH and DEATHMATCH back to LOBBY. A repeating once-per-second update task compares
 * the nextGame, nextDeathmatch and nextEndGame timestamps and the tribute count against the
 * current arena's WorldData, and queues startGame, startDeathmatch or endGame. A second task
 * broadcasts status every 40 seconds. Tributes and spectators are rebuilt from the online players
 * and the spectators and gameMakers name lists on each call. Blocks logged through setBlock are
 * restored by reset, which also clears votes and reshuffles arenaOrder; each Language.setVar call
 * precedes the broadcast that uses the variable.
 */
package net.telvoto.survivalgames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimerTask;

import net.telvoto.survivalgames.core.Language;
import net.telvoto.survivalgames.core.Tools;
import net.telvoto.survivalgames.data.BlockData;
import net.telvoto.survivalgames.data.RewardData;
import net.telvoto.survivalgames.data.WorldData;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.v1_6_R2.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitScheduler;
import org.kitteh.vanish.VanishPlugin;

public class SGManager implements Listener {
	
	private SurvivalGames plugin;
	/**
	 * Result of the plugin lookup cast to VanishPlugin; when it or its manager is null, isVanished
	 * reports false for every player.
	 */
	private VanishPlugin vanish;
	
    public enum SGGameState {
        LOBBY, // waiting for players
        STARTING, // countdown state
        GAME, // game state (no deathmatch)
        PRE_DEATHMATCH, // deathmatch countdown; tributes teleported to spawns 10 seconds before DM
        DEATHMATCH // deathmatch state
    }
    
    /**
     * Each phase method checks this field first, because update keeps queuing the same call every
     * second while its condition holds; only the first queued call acts.
     */
    public SGGameState STATE = SGGameState.LOBBY;
    
    /**
     * Key into SGWorlds.arenas that getCurrentWorld resolves; nearly every method reads the arena
     * settings through it.
     */
    public String CURRENTWORLD;
    public String LASTWORLD;
    
    /**
     * Epoch-millisecond deadlines; update raises any past value to the current time, so the
     * displayed remaining seconds bottom out near zero.
     */
    public long nextEndGame;
    public long nextDeathmatch;
    public long nextGame;
    
    /**
     * True from endGame's winner announcement until its delayed lobby task runs; it stops update
     * from queuing further endGame calls and playerDied from counting deaths in that window.
     */
    private boolean resetting = false;
    
    /**
     * Player names; isSpectator ignores entries that belong to online game makers.
     */
    private ArrayList<String> spectators = new ArrayList<String>();
    public HashMap<String, String> damagecause = new HashMap<String, String>();
    /**
     * Per spectator name, an index into the current getTributes list; switchSpectate seeds it with
     * -1 so the first switch lands on index 0.
     */
    public HashMap<String, Integer> spectatorWatching = new HashMap<String, Integer>();

    /**
     * Names excluded from tributes and spectators, and skipped when endGame sends players back to
     * the lobby.
     */
    public List<String> gameMakers = new ArrayList<String>();

    /**
     * Filled with the tributes when the game begins and cleared 30 seconds later; update's
     * few-tributes deathmatch trigger waits until it is empty.
     */
    public ArrayList<Player> grace = new ArrayList<Player>();
    
    /**
     * Shared generator used for reward picks and chest slot choice.
     */
    public static Random random = new Random();
    
    /**
     * Arena key to the names of players who voted for it.
     */
    public Map<String, List<String>> arenaVotes;
    /**
     * Enabled arena keys in random order; index 0 serves as the default next arena and numbering
     * in stateMessage is position plus one.
     */
    public List<String> arenaOrder;
    
    /**
     * Chest locations already filled this round; membership relies on Location equality, so the
     * stored location must match the one looked up.
     */
    public List<Location> lootedChests = new ArrayList<Location>();
	private BukkitScheduler scheduler;

    
    public SGManager(SurvivalGames plugin) {
    	this.plugin = plugin;
    	this.scheduler = this.plugin.getServer().getScheduler();
    	
    	// Looked up by plugin name; when that plugin is absent this field is null.
    	this.vanish = (VanishPlugin) Bukkit.getPluginManager().getPlugin("VanishNoPacket");
    	
    	this.arenaVotes = new HashMap<String, List<String>>();
    	this.arenaOrder = new ArrayList<String>();
    	
    	// Must run before arenaOrder.get(0); with no enabled arena the list is empty and get(0)
    	// throws IndexOutOfBoundsException.
    	randomizeArenaOrder();
    	this.CURRENTWORLD = this.arenaOrder.get(0);
    	
    	schedulePeriodMessages();
    }
    
    public void cancelTasks() {
    	// Cancels every task this plugin registered, the two repeating ones included, and any
    	// pending countdown broadcasts; the repeating pair is then registered again so update and
    	// stateMessage keep running.
    	this.scheduler.cancelTasks(plugin);
    	schedulePeriodMessages();
    }
    
    private void schedulePeriodMessages() {
    	// TimerTask is used here only as a Runnable; the delay and period of 20 ticks give one run
    	// per second at the server's 20 ticks per second.
    	this.scheduler.scheduleSyncRepeatingTask(this.plugin, new TimerTask() {
			
			@Override
			public void run() {
				update();
			}
		}, 20, 20);
    	
    	// 20*40 = 800 ticks between status broadcasts.
    	this.scheduler.scheduleSyncRepeatingTask(this.plugin, new TimerTask() {
			
			@Override
			public void run() {
				stateMessage();
			}
		}, 20*40, 20*40); // every 40 seconds
    }
    
    // Announce the start and end of the grace period
    public void GracePeriodMessages() {
    	// Reached from startGame's final task right after STATE becomes GAME, so the check passes
    	// there.
    	if(this.STATE == SGGameState.GAME || this.STATE == SGGameState.STARTING || this.STATE == SGGameState.DEATHMATCH) {
	    	// Grace period - 30 seconds
	    	this.scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				
				@Override
				public void run() {
					Language.setVar("time", "30");
					Language.broadcastLanguage(Language.LangKey.graceBegin);
				}
			});
	    	this.scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				
				@Override
				public void run() {
					Language.setVar("time", "30");
					Language.broadcastLanguage(Language.LangKey.graceEnd);
					// Emptying grace re-enables update's check for too few tributes.
					grace.clear();
				}
			}, 30*20);
    	}
    }
    
    private void update() {
    	// Correct time values
    	if(this.nextDeathmatch < System.currentTimeMillis())
    		this.nextDeathmatch = System.currentTimeMillis();
    	// After these clamps each deadline is at least the instant it was checked, so a passed
    	// deadline makes the "- now <= 0" tests below true.
    	if(this.nextGame < System.currentTimeMillis())
    		this.nextGame = System.currentTimeMillis();
    	if(this.nextEndGame < System.currentTimeMillis())
    		this.nextEndGame = System.currentTimeMillis();
    	
    	if(this.STATE == SGGameState.LOBBY) {
    		// If the time is over and there are enough players
    		if(this.nextGame - System.currentTimeMillis() <= 0 && this.getTributes().size() >= this.getCurrentWorld().minStartTributes) {
    			this.scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
					
					@Override
					public void run() {
						startGame(60); // 60 second countdown
					}
				});
    		}
    	} else if(this.STATE == SGGameState.GAME) {
    		
    		// World time is in ticks; startGame set it to 0, so refillWorldTime counts from the
    		// start of the game.
    		long worldTime = Bukkit.getWorld(getCurrentWorld().worldFolder).getTime();
    		// World time is in ticks and passes 20 between two updates, so exactly one update falls
    		// in this 20-tick window and the chests refill once.
    		if(worldTime >= getCurrentWorld().refillWorldTime && worldTime < getCurrentWorld().refillWorldTime + 20) {
    			refillChests();
    			Language.broadcastLanguage(Language.LangKey.chestsRefilled);
    		}
    		
			// If deathmatch time is up
			if(this.nextDeathmatch - System.currentTimeMillis() <= 0) {
    			this.scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
					
					@Override
					public void run() {
						Language.broadcastLanguage(Language.LangKey.timeLimitOver);
						startDeathmatch();
					}
				});
    		}
			
			// If few tributes remain and the grace period is over
			if(this.getTributes().size() <= this.getCurrentWorld().minTributes && this.grace.isEmpty()) {
				this.scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
					
					@Override
					public void run() {
						Language.setVar("amount", getCurrentWorld().minTributes+"");
						Language.broadcastLanguage(Language.LangKey.minTributesRemain);
		                startDeathmatch();
					}
				});
			}
			
			// If the game is over!
    		if(!this.resetting && this.getTributes().size() <= 1) {
    			this.scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
					
					@Override
					public void run() {
						endGame();
					}
				});
    		}
    	} else if(this.STATE == SGGameState.DEATHMATCH) {
    		// If the deathmatch time is up or the game is over
    		if(!this.resetting && (this.nextEndGame - System.currentTimeMillis() <= 0 || this.getTributes().size() <= 1)) {
    			this.scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
					
					@Override
					public void run() {
						endGame();
					}
				});
    		}
    	}
    }
    
    private void stateMessage() {
    	if(this.STATE == SGGameState.LOBBY) {
    		
            Language.broadcastLanguage(Language.LangKey.stateMessageBorder);

    		
    		if(this.arenaOrder.size() > 0) {
    			// A voted arena is named when one exists; otherwise the arena at CURRENTWORLD is
    			// announced.
    			if(!Tools.isNullEmpty(getMostVotedArena())) {
    				Language.setVar("arena", SGWorlds.arenas.get(getMostVotedArena()).name);
    				Language.broadcastLanguage(Language.LangKey.nextArena);
    			} else {
    				Language.setVar("arena", getCurrentWorld().name);
    				Language.broadcastLanguage(Language.LangKey.nextArena);
    			}

    			for(String key : this.arenaOrder) {
    				// Arenas nobody voted for have no list and show 0 votes.
    				int votes = (arenaVotes.get(key) != null) ? arenaVotes.get(key).size() : 0;
    				// The int addition runs before the string concatenation, so index 0 is shown
    				// as "1".
    				Language.setVar("arenanum", this.arenaOrder.indexOf(key)+1 + "");
    				Language.setVar("arena", SGWorlds.arenas.get(key).name);
    				Language.setVar("votes", votes + "");
    				Language.broadcastLanguage(Language.LangKey.arenaVotes);
    			}
    		} else {
                Language.broadcastLanguage(Language.LangKey.noLoadedWorlds);
    		}
			Language.setVar("waiting", getTributes().size() + "");
			// The player maximum shown is the number of spawn pads in the current arena.
			Language.setVar("max", getCurrentWorld().spawns.size() + "");
			Language.broadcastLanguage(Language.LangKey.tributesWaiting);
    		// After the lobby deadline with too few players, the shortfall is shown, for example
    		// minimum 4 with 1 waiting gives 3; otherwise the minimum and the remaining seconds
    		// are shown.
    		if(this.nextGame-System.currentTimeMillis() <= 0 && this.getTributes().size() < this.getCurrentWorld().minStartTributes) {
				Language.setVar("amount", (this.getCurrentWorld().minStartTributes - this.getTributes().size()) + ""); 
				Language.broadcastLanguage(Language.LangKey.needMorePlayers);
    		} else {
				Language.setVar("amount", this.getCurrentWorld().minStartTributes + ""); 
				Language.broadcastLanguage(Language.LangKey.needMorePlayers);
				// Integer division truncates, so 45,900 ms remaining is shown as 45.
				Language.setVar("time", ((int) (((this.nextGame-System.currentTimeMillis()) / 1000))) + ""); 
				Language.broadcastLanguage(Language.LangKey.timeLeftLobby);
    		}

            Language.broadcastLanguage(Language.LangKey.stateMessageBorder);
    	} else if(this.STATE == SGGameState.GAME) {
			Language.setVar("amount", this.getTributes().size() + ""); 
			Language.broadcastLanguage(Language.LangKey.tributesRemaining);
			// Same truncation; nextDeathmatch is the deadline that update uses to trigger the
			// deathmatch.
			Language.setVar("time", ((int) (((this.nextDeathmatch-System.currentTimeMillis()) / 1000))) + ""); 
			Language.broadcastLanguage(Language.LangKey.gameTimeLeft);
			Language.setVar("amount", this.getSpectators().size() + "");
			Language.broadcastLanguage(Language.LangKey.specsWatching);
    	}
    }
    
    /**
     * Only acts from LOBBY, so duplicate queued calls are ignored once STATE becomes STARTING.
     */
    public void startGame(int seconds) {
    	if(this.STATE != SGGameState.LOBBY)
    		return;
        this.STATE = SGGameState.STARTING;
        // Records the arena of this round before any later change to CURRENTWORLD.
        this.LASTWORLD = this.CURRENTWORLD;
        
        Language.broadcastLanguage(Language.LangKey.welcome);
		Language.setVar("time", seconds + "");
        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
        
        // Scheduled tasks for countdown messages
		if(seconds-15 >= 60) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {	
				@Override
				public void run() {
					Language.setVar("time", "60");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-60)*20);
		}
		if(seconds-15 >= 45) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "45");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-45)*20);
		}
		if(seconds-15 >= 30) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "30");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-30)*20);
		}
		if(seconds-15 >= 15) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "15");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-15)*20);
		}
		// Milestones from 10 down to 1 need seconds-1 >= m, so only values below seconds are
		// scheduled; seconds 5 yields 4, 3, 2, 1.
		if(seconds-1 >= 10) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "10");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-10)*20);
		}
		if(seconds-1 >= 9) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "9");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-9)*20);
		}
		if(seconds-1 >= 8) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "8");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-8)*20);
		}
		if(seconds-1 >= 7) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "7");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-7)*20);
		}
		if(seconds-1 >= 6) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "6");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-6)*20);
		}
		if(seconds-1 >= 5) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "5");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-5)*20);
		}
		if(seconds-1 >= 4) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "4");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-4)*20);
		}
		if(seconds-1 >= 3) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "3");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-3)*20);
		}
		if(seconds-1 >= 2) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "2");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-2)*20);
		}
		if(seconds-1 >= 1) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "1");
			        Language.broadcastLanguage(Language.LangKey.lobbyCountdown);
				}}, (seconds-1)*20);
		}
		// Runs when the countdown reaches zero; the arena cleanup and the teleports below run
		// right away, during the countdown.
		scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
			@Override
			public void run() {
		        Language.broadcastLanguage(Language.LangKey.gameHasBegun);
				// Grace takes the tributes present at this moment, not those present when the
				// countdown began.
				grace.addAll(getTributes());

                STATE = SGGameState.GAME;
				GracePeriodMessages();
				
					
				// Deathmatch timer
				nextDeathmatch = System.currentTimeMillis() + (getCurrentWorld().deathMatchTime * 1000L);
				
			}}, seconds*20);

        // Kill all entities in the arena
        // Removes every entity in the arena world through the server-internal handle from the
        // craftbukkit import.
        for (Entity entity : Bukkit.getWorld(this.getCurrentWorld().worldFolder).getEntities()) {
            ((CraftEntity) entity).getHandle().die();
        }
        
        try {  // Reset the time and reset the chests
        	// Resetting the world time to tick 0 lets the chest refill window in update line up
        	// with refillWorldTime.
        	Bukkit.getWorld(this.getCurrentWorld().worldFolder).setTime(0);

        	this.refillChests();
        } catch(Exception e) {
        	e.printStackTrace();
            System.out.println(Language.getLanguage(Language.LangKey.pluginPrefix) + "ERROR AT: resetting world");	
        }
        try {  // Teleport tributes to spawn pads and reset them
	        int nextPad = 0;
	        WorldData wdata = getCurrentWorld();
	        // Spreads tributes over the pads: 24 spawns and 5 tributes gives spacing 4, pads 0, 4,
	        // 8, 12, 16; with more tributes than pads the step is 1 and pads are reused after
	        // wrapping.
	        int padSpacing = (getTributes().size() > 0) ? (wdata.spawns.size() / getTributes().size()) : 0;
	        for(Player p : getTributes()) {
	        	// Spawn entries are turned into Locations in the arena world through
	        	// Tools.getLocation.
	        	p.teleport(Tools.getLocation(Bukkit.getWorld(getCurrentWorld().worldFolder), wdata.spawns.get(nextPad)));
				p.setGameMode(GameMode.SURVIVAL);
				p.setFoodLevel(20);
				p.setHealth(20);
				p.setSaturation(10f);
				this.setVanished(p, false);
				// Arrays of the same length filled with nulls empty every armor and inventory
				// slot.
				p.getInventory().setArmorContents(new ItemStack[p.getInventory().getArmorContents().length]);
				p.getInventory().setContents(new ItemStack[p.getInventory().getContents().length]);
				nextPad += Math.max(padSpacing, 1);
				nextPad = nextPad % wdata.spawns.size();
	        }
        } catch(Exception e) {
        	e.printStackTrace();
            System.out.println(Language.getLanguage(Language.LangKey.pluginPrefix) + "ERROR AT: resetting players");	
        }
    }
    
    /**
     * Only acts from GAME, so the deathmatch triggers update queues each second collapse to one
     * run.
     */
    public void startDeathmatch() {
    	if(this.STATE != SGGameState.GAME)
    		return;
        this.STATE = SGGameState.PRE_DEATHMATCH;
    	
    	// The countdown length comes from the arena config; it uses the same milestone scheme as
    	// startGame but without the 9 to 6 steps.
    	int seconds = this.getCurrentWorld().deathMatchCountdown;
    	
    	Language.setVar("time", seconds + "");
        Language.broadcastLanguage(Language.LangKey.dmCountdown);
    	
        // Scheduled tasks for countdown messages
		if(seconds-15 >= 60) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {	
				@Override
				public void run() {
					Language.setVar("time", "60");
			        Language.broadcastLanguage(Language.LangKey.dmCountdown);
				}}, (seconds-60)*20);
		}
		if(seconds-15 >= 45) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "45");
			        Language.broadcastLanguage(Language.LangKey.dmCountdown);
				}}, (seconds-45)*20);
		}
		if(seconds-15 >= 30) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "30");
			        Language.broadcastLanguage(Language.LangKey.dmCountdown);
				}}, (seconds-30)*20);
		}
		if(seconds-15 >= 15) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "15");
			        Language.broadcastLanguage(Language.LangKey.dmCountdown);
				}}, (seconds-15)*20);
		}
		if(seconds-1 >= 10) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "10");
			        Language.broadcastLanguage(Language.LangKey.dmCountdown);
			        
                    // The countdown began in PRE_DEATHMATCH; the tributes now go back to the pads.
                    STATE = SGGameState.PRE_DEATHMATCH;
                    
			        // Unlike startGame, this pad assignment only teleports and leaves health and
			        // inventory as they are.
			        int nextPad = 0;
			        WorldData wdata = getCurrentWorld();
			        int padSpacing = (getTributes().size() > 0) ? (wdata.spawns.size() / getTributes().size()) : 0;
			        for(Player p : getTributes()) {
			        	p.teleport(Tools.getLocation(Bukkit.getWorld(getCurrentWorld().worldFolder), wdata.spawns.get(nextPad)));
						nextPad += Math.max(padSpacing, 1);
						nextPad = nextPad % wdata.spawns.size();
			        }
				}}, (seconds-10)*20);
		}
		if(seconds-1 >= 5) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "5");
			        Language.broadcastLanguage(Language.LangKey.dmCountdown);
				}}, (seconds-5)*20);
		}
		if(seconds-1 >= 4) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "4");
			        Language.broadcastLanguage(Language.LangKey.dmCountdown);
				}}, (seconds-4)*20);
		}
		if(seconds-1 >= 3) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "3");
			        Language.broadcastLanguage(Language.LangKey.dmCountdown);
				}}, (seconds-3)*20);
		}
		if(seconds-1 >= 2) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "2");
			        Language.broadcastLanguage(Language.LangKey.dmCountdown);
				}}, (seconds-2)*20);
		}
		if(seconds-1 >= 1) {
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
					Language.setVar("time", "1");
			        Language.broadcastLanguage(Language.LangKey.dmCountdown);
				}}, (seconds-1)*20);
		}
		// Switches to DEATHMATCH when the countdown ends; update then watches nextEndGame and the
		// tribute count.
		scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
			@Override
			public void run() {
		        Language.broadcastLanguage(Language.LangKey.dmStart);
		        STATE = SGGameState.DEATHMATCH;
				// The end deadline reuses deathMatchTime, so 600 ends the round 10 minutes after
				// the deathmatch begins.
				nextEndGame = System.currentTimeMillis() + (getCurrentWorld().deathMatchTime * 1000L);
			}
		}, seconds*20);
    }

    /**
     * Pending countdowns are canceled first. During GAME, PRE_DEATHMATCH or DEATHMATCH the winner
     * is announced and the reset waits 7*20 = 140 ticks; in any other state the players are reset
     * at once.
     */
    public void endGame() {
    	// Dropping all pending tasks first keeps a running deathmatch countdown from changing
    	// STATE after the game has ended.
    	this.cancelTasks();
    	if(this.STATE == SGGameState.GAME || this.STATE == SGGameState.PRE_DEATHMATCH || this.STATE == SGGameState.DEATHMATCH) {
    		resetting = true;
	        if (getTributes().size() > 0) {
	        	// The winner is the first remaining tribute in online-player order; with none left
	        	// only gameOver is broadcast.
	        	Player winner = getTributes().get(0);
	        	Language.setTarget(winner);
		        Language.broadcastLanguage(Language.LangKey.tributeWon);
	        }
	        Language.broadcastLanguage(Language.LangKey.gameOver);
	        
			// 7 seconds later the game restarts
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
    				STATE = SGGameState.LOBBY;
    				resetting = false;
    				try {
						for(Player p : Bukkit.getOnlinePlayers()) {
							if(!gameMakers.contains(p.getName())) {
								p.setGameMode(GameMode.SURVIVAL);
								p.getInventory().setArmorContents(new ItemStack[p.getInventory().getArmorContents().length]);
								p.getInventory().setContents(new ItemStack[p.getInventory().getContents().length]);
								setVanished(p, false);
								// Every player except game makers is sent to the spawn of the
								// world named "lobby".
								p.teleport(Bukkit.getWorld("lobby").getSpawnLocation());
							}
						}
    				} catch (Exception e) {
    					e.printStackTrace();
    		            System.out.println(Language.getLanguage(Language.LangKey.pluginPrefix) + "ERROR AT: ending game");	
    				}
					// Set the time for the next game
					nextGame = System.currentTimeMillis() + (getCurrentWorld().gameTime * 1000L);

					Language.broadcastLanguage(Language.LangKey.gameRestarting);
			    	// Queued to the next tick; the task restores the finished arena first and only
			    	// then picks a new CURRENTWORLD.
			    	scheduler.scheduleSyncDelayedTask(plugin, new ResetWorldTask(SGManager.this));
				}
			}, 7*20);
    	} else {
    		// Outside a running game the players are reset at once with no announcement or delay.
    		this.STATE = SGGameState.LOBBY;
    		for(Player p : Bukkit.getOnlinePlayers()) {
    			if(!gameMakers.contains(p.getName())) {
    				p.setGameMode(GameMode.SURVIVAL);
    				p.getInventory().setArmorContents(new ItemStack[p.getInventory().getArmorContents().length]);
    				p.getInventory().setContents(new ItemStack[p.getInventory().getContents().length]);
					setVanished(p, false);
    				p.teleport(Bukkit.getWorld("lobby").getSpawnLocation());
    			}
    		}
			scheduler.scheduleSyncDelayedTask(plugin, new TimerTask() {
				@Override
				public void run() {
    				reset();
					// reset() has to run while CURRENTWORLD still names the finished arena, because it
					// restores that arena's logged blocks; reset also reshuffles arenaOrder, so
					// index 0 is a random enabled arena.
					CURRENTWORLD = arenaOrder.get(0);
				}
			});
    	}
    }
    
    // Reset Arena to its normal state
    public void reset() {
    	World world = Bukkit.getWorld(this.getCurrentWorld().worldFolder);
        WorldData wdata = getCurrentWorld();
        for (BlockData block : wdata.blockData) {
            // The false argument disables physics, so restoring one block does not trigger updates
            // on neighbouring blocks during the restore.
            block.location.getBlock().setTypeIdAndData(block.type.getId(), block.data, false);
        }
        for (Entity entity : world.getEntities()) {
            ((CraftEntity) entity).getHandle().die();
        }
        this.spectators.clear();
        // Cleared after the restore so the next round logs changes from a clean list.
        wdata.blockData.clear();
        this.spectatorWatching.clear();
        this.arenaVotes.clear();
        randomizeArenaOrder();
    }
    
    // Mark all chests as unlooted so they get filled again when opened
    public void refillChests() {
    	// Chests are filled when opened; emptying the list makes every chest eligible again.
    	this.lootedChests.clear();
    }
    
    // Get a random reward
    private RewardData getRandomReward() {
        RewardData treasure = null;
        WorldData wdata = getCurrentWorld();
        // Rejection sampling: a reward is picked uniformly and kept when nextInt(101), a value
        // from 0 to 100, is at most its rarity; rarity 25 passes 26 of 101 draws. An empty reward
        // list makes get(0) throw.
        while(treasure == null) {
        	RewardData reward = wdata.rewards.get((int) (random.nextFloat()*wdata.rewards.size()));
        	if(random.nextInt(101) <= reward.rarity) {
        		treasure = reward;
        	}
        }
        return treasure;
    }
    
    // Find the saved block data at a location
    public BlockData getBlock(Location l1) {
        WorldData wdata = getCurrentWorld();
    	for (BlockData block : wdata.blockData) {
        	Location l2 = block.location;
        	// Compares world identity and block coordinates only, so locations inside the same
        	// block match; the first match is returned, or null.
        	if(l1.getWorld() == l2.getWorld() && l1.getBlockX() == l2.getBlockX() && l1.getBlockY() == l2.getBlockY() && l1.getBlockZ() == l2.getBlockZ()) {
        		return block;
        	}
        }
    	return null;
    } 
    
    public void setBlock(BlockData block) {
        WorldData wdata = getCurrentWorld();
    	// Appends without a duplicate check; reset restores entries in list order, so for one
    	// location the last entry wins.
    	wdata.blockData.add(block);
    }
    


    public boolean isSpectator(Player p) {
        // Game makers never count as spectators even if their name is on the list.
        return spectators.contains(p.getName()) && !getGameMakers().contains(p);
    }
    public void setSpectator(Player p, boolean add) {
    	if(add) {
    		// Guarded so a name is stored only once.
    		if(!isSpectator(p))
    			spectators.add(p.getName());
    	} else {
    		if(isSpectator(p))
    			spectators.remove(p.getName());
    	}
    }
    public boolean isVanished(Player p) {
    	if(vanish != null && vanish.getManager() != null) {
    		return vanish.getManager().isVanished(p);
    	}
    	return false;
    }
    /**
     * The vanish API only toggles, so the current state is checked before toggling.
     */
    public void setVanished(Player p, boolean hide) {
    	if(hide) {
    		if(!isVanished(p))
    			vanish.getManager().toggleVanish(p);
    	} else {
    		if(isVanished(p))
    			vanish.getManager().toggleVanish(p);
    	}
    }
    public List<Player> getGameMakers() {
    	List<Player> list = new ArrayList<Player>();
    	for(String s : gameMakers) {
    		// Offline game makers resolve to null and are left out.
    		Player p = Bukkit.getPlayer(s);
    		if(p != null) {
    			list.add(p);
    		}
    	}
    	return list;
    }
    public List<Player> getSpectators() {
    	List<Player> list = new ArrayList<Player>();
    	for(Player p2 : Bukkit.getOnlinePlayers()) {
            if(isSpectator(p2) && !gameMakers.contains(p2.getName()))
                list.add(p2);
    	}
    	return list;
    }
    /**
     * Every online player who is neither spectator nor game maker, lobby players included; a fresh
     * list is built per call, so indexes can shift between calls.
     */
    public List<Player> getTributes() {
    	List<Player> list = new ArrayList<Player>();
    	for(Player p2 : Bukkit.getOnlinePlayers()) {
            if(!isSpectator(p2) && !gameMakers.contains(p2.getName()))
                list.add(p2);
    	}
    	return list;
    }


    public void playerDied(Player p) {
        // Deaths are ignored in LOBBY, while resetting, and for spectators.
        if ((this.STATE != SGGameState.LOBBY) && !resetting && !isSpectator(p)) {
            if ( damagecause.containsKey(p.getName() ) ) {
                damagecause.remove(p.getName() );
            }
            Language.setTarget(p);
            Language.broadcastLanguage(Language.LangKey.tributeFallen);
            Language.setUser(p);
            Language.sendLanguage(p, Language.LangKey.tributeEliminated, false);
            Language.sendLanguage(p, Language.LangKey.nowSpec, false);
            Language.sendLanguage(p, Language.LangKey.specDesc);
            setSpectator(p, true);
            p.getWorld().strikeLightningEffect(p.getLocation());
            
            Language.broadcastLanguage(Language.LangKey.cannon);
            Language.setVar("amount", this.getTributes().size() + "");
            Language.broadcastLanguage(Language.LangKey.tributesRemaining);
      
            // The count is taken after the player became a spectator, so the second-last death
            // ends the game directly.
            if (this.getTributes().size() <= 1) {
            	endGame();
            }
        	
        }
    }
    
    // Switch spectate target to next player
    public void switchSpectate(Player p) {
        if(!spectatorWatching.containsKey(p.getName()))
        	spectatorWatching.put(p.getName(), -1);
        int watching = spectatorWatching.get(p.getName()) + 1;
        // Wraps around, for example 3 tributes and index 2 gives 3, which resets to 0.
        if(watching >= getTributes().size()) {
        	watching = 0;
        }
        spectatorWatching.put(p.getName(), watching);
        // With no tributes left get(0) throws and the exception is swallowed, so nothing happens.
        try {
        	Player tribute = getTributes().get(watching);
        	if(tribute != null) {
        		p.teleport(tribute);
        		Language.setUser(p);
        		Language.setTarget(tribute);
        		Language.sendLanguage(p, Language.LangKey.changeSpectate);
        	}
    	} catch(Exception e) {
    	}
    }
    
    // Arena voting methods
    public String getMostVotedArena() {
    	// The first arena with a vote list becomes the leader and only a strictly larger list
    	// replaces it, so ties keep the key met first in keySet order; a list emptied by
    	// removeVotes still counts as a candidate with 0 votes.
    	String mostVotes = "";
    	for(String key : SGWorlds.arenas.keySet()) {
    		List<String> iterArena = this.arenaVotes.get(key);
    		List<String> mostArena = this.arenaVotes.get(mostVotes);
    		if(iterArena != null && (mostArena == null || iterArena.size() > mostArena.size())) {
    			mostVotes = key;
    		}
    	}
		return mostVotes;
    }
    public void removeVotes(String playerName) {
    	for(String key : SGWorlds.arenas.keySet()) {
    		List<String> votes = this.arenaVotes.get(key);
    		if(votes != null) {
    			// Lists stay in the map even when emptied.
    			votes.remove(playerName);
    		}
    	}
    }
    /**
     * final, so the call from the constructor cannot reach a subclass override.
     */
    public final void randomizeArenaOrder() {
    	List<String> worlds = new ArrayList<String>();
    	this.arenaOrder.clear();
    	// Choose only enabled worlds
    	for(String key : SGWorlds.arenas.keySet()) {
    		if(SGWorlds.arenas.get(key).enabled) {
    			worlds.add(key);
    		}
    	}
    	// Draws without replacement, giving a uniform random order of the enabled arenas.
    	while(!worlds.isEmpty()) {
    		Random rand = new Random();
    		int randIndex = rand.nextInt(worlds.size());
    		this.arenaOrder.add(worlds.get(randIndex));
    		worlds.remove(randIndex);
    	}
    }
    
    // True if the chest at this block has already been looted
    public boolean canFillChest(Block chestBlock) {
    	// True for locations already in lootedChests; after refillChests it returns false for
    	// every chest.
    	return this.lootedChests.contains(chestBlock.getLocation());
    }
    
    // Looting a chest will fill it
    public void fillChest(Block chestBlock) {
		if (chestBlock.getState() instanceof Chest) {
			Chest chest = (Chest) chestBlock.getState();
			
			// Mark the chest as looted
    		this.lootedChests.add(chestBlock.getLocation());

			// Refill with random loot
			Random rand = new Random();
			// Between 1 and maxChestRewards rewards; a maximum of 0 or less makes nextInt throw.
			int rewardsLeft = rand.nextInt(getCurrentWorld().maxChestRewards) + 1;
			while(rewardsLeft > 0) {
				RewardData reward = getRandomReward();
				// Occupied slots are drawn again, so the loop ends only once that many empty slots
				// have been found.
				int slot = random.nextInt(chest.getInventory().getSize());
				// Avoid overwriting contents
				if(chest.getInventory().getContents()[slot] == null) {
					// Randomize number if min & max are not the same
					int amount = (reward.min != reward.max) ? (reward.min + rand.nextInt(reward.max - reward.min)) : reward.min;
					chest.getInventory().setItem(slot, new ItemStack(reward.item, amount));
					rewardsLeft--;
				}
			}
		}
    }
    
    // Clear a chest of its contents
    public void clearChest(Block chestBlock) {
		// The type check comes before the cast to Chest.
		if (chestBlock.getType() == Material.CHEST) {
			Chest chest = (Chest) chestBlock.getState();
			chest.getInventory().setContents(new ItemStack[chest.getInventory().getSize()]);
		}
    }
 
    // Clear all chests of their contents
    public void clearChests() {
    	for (Iterator<Location> it = this.lootedChests.iterator(); it.hasNext();) { 
    		// Get the chest block
    		Location chestLoc = it.next();
			// Each looted location is looked up in the current arena's world; non-chest blocks are
			// skipped and the list itself is left unchanged.
			Block chestBlock = plugin.getServer().getWorld(getCurrentWorld().worldFolder).getBlockAt(chestLoc);
			// Clear the chest
			if (chestBlock.getType() == Material.CHEST) {
				Chest chest = (Chest) chestBlock.getState();
				chest.getInventory().setContents(new ItemStack[chest.getInventory().getSize()]);
			}
    	}
    }
    
    /**
     * Null when CURRENTWORLD is not an arena key; callers dereference the result directly.
     */
    public WorldData getCurrentWorld() {
    	return SGWorlds.arenas.get(this.CURRENTWORLD);
    }
}
