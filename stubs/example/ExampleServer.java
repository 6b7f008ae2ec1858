// The README's example, not part of the plugin: a stand-in server (see stubs/) with its main world
// "lobby" and the VanishNoPacket stand-in, enabling the plugin that plugin.yml names.
// Usage: ExampleServer SECONDS PLAYER... ; it ticks 20 times a second, broadcasts show on standard output.
package example;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_6_R2.CraftServer;
import org.kitteh.vanish.VanishPlugin;

public class ExampleServer {

	/** Starts the server and enables the plugin with its data folder; the tests start it the same way. */
	public static CraftServer start(File dataFolder) throws Exception {
		CraftServer server = new CraftServer("lobby");
		Bukkit.setServer(server);
		server.getPluginManager().addPlugin("VanishNoPacket", new VanishPlugin());
		server.getPluginManager().enablePlugin(server.getPluginManager().loadPlugin(dataFolder));
		return server;
	}

	public static void main(String[] args) throws Exception {
		CraftServer server = start(new File("target/example"));
		for (int i = 1; i < args.length; i++)
			server.join(args[i]);
		for (int tick = 0; tick < Integer.parseInt(args[0]) * 20; tick++) {
			server.tick();
			Thread.sleep(50);
		}
	}
}
