// Stand-in of the CraftBukkit API's CommandSender: whoever typed a command, and reads the answers.
package org.bukkit.command;

/**
 * Only sendMessage here; Bukkit's CommandSender also has isOp and getServer.
 */
public interface CommandSender {
	void sendMessage(String message);
}
