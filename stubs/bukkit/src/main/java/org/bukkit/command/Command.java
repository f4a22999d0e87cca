// Stand-in of the CraftBukkit API's Command: a command that a plugin.yml declares, with its aliases and usage.
package org.bukkit.command;

import java.util.List;

public class Command {
	private final String name;
	private final List<Object> aliases;
	private final String usage;

	public Command(String name, List<Object> aliases, String usage) {
		this.name = name;
		this.aliases = aliases;
		this.usage = usage;
	}

	// Whether a player who typed /label means this command
	public boolean isCalled(String label) {
		return name.equalsIgnoreCase(label) || aliases.stream().anyMatch(alias -> alias.toString().equalsIgnoreCase(label));
	}

	public String getUsage() {
		return usage;
	}
}
