// Stand-in of the Permissions plug-in's PermissionHandler: tells whether a player holds a permission node.
package com.nijiko.permissions;

import org.bukkit.entity.Player;

public interface PermissionHandler {
	boolean has(Player player, String node);
}
