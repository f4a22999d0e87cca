// Stand-in of the CraftBukkit server: run in a server folder, it loads the plug-ins in plugins/, then runs the commands
// that players type on standard input ("NAME /command args"), until "stop" or the end of the input.
// Its worlds are world and world_nether, as a new server makes them.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final PluginManager pluginManager;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<World> worlds = List.of(new World("world"), new World("world_nether"));

	public Server(File folder) {
		pluginManager = new PluginManager(this, new File(folder, "plugins"));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	// Runs a line such as "/menu rules" as the player, handing it to the enabled plug-in that declares the command
	public void dispatch(Player player, String line) {
		String[] words = line.trim().substring(1).split(" +");
		String label = words[0];
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			for (Command command : plugin.getDescription().getCommands()) {
				if (!plugin.isEnabled() || !command.isCalled(label)) {
					continue;
				}
				try {
					if (!plugin.onCommand(player, command, label, args)) {
						player.sendMessage(command.getUsage());
					}
				} catch (RuntimeException e) {
					Logger.getLogger("Minecraft").log(Level.SEVERE, "/" + label + " failed in " + plugin.getDescription().getName(), e);
					player.sendMessage("An internal error occurred while performing this command.");
				}
				return;
			}
		}
		player.sendMessage("Unknown command: /" + label);
	}

	// Disables every plug-in
	public void stop() {
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			plugin.setEnabled(false);
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
		Server server = new Server(new File("."));
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		jars = jars == null ? new File[0] : jars;
		Arrays.sort(jars);
		server.getPluginManager().loadPlugins(jars);

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		Path ops = Path.of("ops.txt");
		for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
			String[] words = line.trim().split(" +", 2);
			if (words.length < 2 || !words[1].startsWith("/")) {
				System.out.println("Type NAME /command args..., or stop.");
				continue;
			}
			boolean op = Files.exists(ops) && Files.readAllLines(ops).contains(words[0]);
			server.dispatch(new Player(words[0], op), words[1]);
		}
		server.stop();
	}
}
