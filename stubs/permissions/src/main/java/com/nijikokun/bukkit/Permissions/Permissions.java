// Stand-in of the Permissions plug-in: a player holds the nodes listed under users: and the player's name in
// plugins/Permissions/config.yml.
package com.nijikokun.bukkit.Permissions;

import com.nijiko.permissions.PermissionHandler;

import org.bukkit.plugin.java.JavaPlugin;

public class Permissions extends JavaPlugin {
	public PermissionHandler getHandler() {
		return (player, node) -> getConfiguration().getList("users." + player.getName()).contains(node);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
