// Stand-in of the CraftBukkit API's PluginDescriptionFile: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.util.config.ConfigurationNode;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final ConfigurationNode yml;
	private final List<Command> commands = new ArrayList<Command>();

	/**
	 * A plugin.yml without name or main gives null here, whereas Bukkit's class rejects it with an
	 * InvalidDescriptionException.
	 */
	public PluginDescriptionFile(InputStream stream) {
		yml = new ConfigurationNode(new Yaml().<Map<String, Object>>load(stream));
		List<String> names = yml.getKeys("commands");
		for (String name : names == null ? new ArrayList<String>() : names) {
			String path = "commands." + name;
			commands.add(new Command(name, yml.getList(path + ".aliases"), yml.getString(path + ".usage", "/" + name)));
		}
	}

	public String getName() {
		return yml.getString("name", null);
	}

	public String getVersion() {
		return yml.getString("version", null);
	}

	public String getMain() {
		return yml.getString("main", null);
	}

	public String getDescription() {
		return yml.getString("description", null);
	}

	public String getWebsite() {
		return yml.getString("website", null);
	}

	public List<Object> getAuthors() {
		return yml.getList("authors");
	}

	public List<Command> getCommands() {
		return commands;
	}
}
