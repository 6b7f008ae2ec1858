/*
 * Timer task that restores the current arena through SGManager.reset, then sets CURRENTWORLD to a
 * key drawn uniformly from all keys of SGWorlds.arenas.
 */
package net.telvoto.survivalgames;

import java.util.Random;
import java.util.TimerTask;

class ResetWorldTask	extends TimerTask
{
	final SGManager manager;
	
	ResetWorldTask(SGManager manager)
	{
		this.manager = manager;
	}
	
	public void run()
	{
		this.manager.reset();
        String[] worldKeys = SGWorlds.arenas.keySet().toArray(new String[SGWorlds.arenas.size()]);
        Random rand = new Random();
        this.manager.CURRENTWORLD = worldKeys[(int) (rand.nextFloat()*worldKeys.length)];
	}
}
