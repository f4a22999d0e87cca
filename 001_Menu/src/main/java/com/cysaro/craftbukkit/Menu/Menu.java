/*
 * Bukkit plugin that answers the player command /menu by walking a tree stored under the "Menu"
 * node of the plugin configuration. Arguments are joined with dots into a config path. If that
 * path is a key of the flattened config map, its list is shown as a page; otherwise its child keys
 * are listed as further /menu commands. The configuration is loaded in onEnable and again by
 * "/menu reload", and onCommand needs it loaded before it runs. All output goes through
 * sendMessage, which turns $COLOR$ tokens into chat colors.
 */
package com.cysaro.craftbukkit.Menu;

import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.config.Configuration;

public class Menu extends JavaPlugin{

	Configuration config;
	public Logger serverConsole = Logger.getLogger("Minecraft");
	
	public Menu () {
		
	}
	/**
	 * Builds a config path, e.g. {"rules","pvp"} gives "rules.pvp"; no arguments give an empty
	 * string.
	 */
	public String argsToKey(String[] args){
		String key = new String();
		for(int i = 0; i<args.length; i++){
			if(i==0)key = key + args[i];
			else key = key + "." + args[i];
		}
		return key;
	}
	/**
	 * Same join with spaces, used to echo the typed command back, e.g. "rules pvp".
	 */
	public String argsToString(String[] args){
		String key = new String();
		for(int i = 0; i<args.length; i++){
			if(i==0)key = key + args[i];
			else key = key + " " + args[i];
		}
		return key;
	}
	
	public void commandReload(){
		config = null;
		config = this.getConfiguration();
		config.load();
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		// Console and other non-player senders fall through to false, so they get no menu.
		if( commandLabel.equalsIgnoreCase("menu") && sender instanceof Player) {
			// Only a lone "reload" argument reloads; "reload x" is treated as a menu path.
			if(args.length==1 && args[0].equalsIgnoreCase("reload"))
			{
				commandReload();
				sendMessage((Player) sender, "has been reloaded", true);
				return true;
			}
			Map<String, Object> entries = config.getAll();
			// With no arguments the lookup is "Menu.", which routes to the main menu listing in
			// sendMenu.
			if(entries.containsKey("Menu."+argsToKey(args))){
				sendPage((Player) sender, args);
			}else{
				sendMenu((Player) sender, args);
			}
			return true;
		}
		return false;
	}
	
	public void onDisable() {
		PluginDescriptionFile pd = this.getDescription();
		serverConsole.info(pd.getName()+" "+pd.getVersion()+" has been unloaded.");
	}
	public void onEnable() {
		PluginDescriptionFile pd = this.getDescription();
		serverConsole.info(pd.getName()+" "+pd.getVersion()+" has been loaded.");

		config = this.getConfiguration();
		config.load();
	}
	
	public void sendMessage(Player sender, String message, Boolean prefix){
		PluginDescriptionFile pd = this.getDescription();
		message = message.replaceAll("\\$AQUA\\$", ChatColor.AQUA.toString());
		message = message.replaceAll("\\$BLACK\\$", ChatColor.BLACK.toString());
		message = message.replaceAll("\\$BLUE\\$", ChatColor.BLUE.toString());
		message = message.replaceAll("\\$DARK_AQUA\\$", ChatColor.DARK_AQUA.toString());
		message = message.replaceAll("\\$DARK_BLUE\\$", ChatColor.DARK_BLUE.toString());
		message = message.replaceAll("\\$DARK_GRAY\\$", ChatColor.DARK_GRAY.toString());
		message = message.replaceAll("\\$DARK_GREEN\\$", ChatColor.DARK_GREEN.toString());
		message = message.replaceAll("\\$DARK_PURPLE\\$", ChatColor.DARK_PURPLE.toString());
		message = message.replaceAll("\\$DARK_RED\\$", ChatColor.DARK_RED.toString());
		message = message.replaceAll("\\$GOLD\\$", ChatColor.GOLD.toString());
		message = message.replaceAll("\\$GRAY\\$", ChatColor.GRAY.toString());
		message = message.replaceAll("\\$GREEN\\$", ChatColor.GREEN.toString());
		message = message.replaceAll("\\$LIGHT_PURPLE\\$", ChatColor.LIGHT_PURPLE.toString());
		message = message.replaceAll("\\$RED\\$", ChatColor.RED.toString());
		message = message.replaceAll("\\$WHITE\\$", ChatColor.WHITE.toString());
		message = message.replaceAll("\\$YELLOW\\$", ChatColor.YELLOW.toString());
		// Runs after all color tokens, so any doubled dollar left over collapses to a single one.
		message = message.replaceAll("\\$\\$","\\$");
		// The prefixed form tags the line with the plugin name in dark green and shows the text in
		// gray.
		if(prefix) sender.sendMessage(ChatColor.DARK_GREEN+"["+pd.getName()+"] "+ChatColor.GRAY+message);
		else sender.sendMessage(message);
	}
	public void sendMessage(Player sender, String message){
		sendMessage(sender, message, false);
	}
	
	public Boolean sendMenu(Player sender, String[] args){
		Object[] list;
		if(args.length==0){
			// A missing "Menu" node yields an empty array, so only the header is sent.
			Object[] _list = config.getKeys("Menu") == null ? new Object[0] : config.getKeys("Menu").toArray();
			sendMessage(sender, "Show main menu:", true);
			for(int i=0; i<_list.length; i++){
				sendMessage(sender, "/menu "+_list[i].toString());
			}
			return true;
		}else{
			try {
				// When the path has no node, the result of getKeys can't be turned into an array.
				// The exception is caught below and reported as "not found".
				list = config.getKeys("Menu."+argsToKey(args)).toArray();
			} catch (Exception e) {
				sendMessage(sender, "/menu "+argsToKey(args).replace("."," ")+" not found!", true);
				return false;
			}
		}
		// This 19-entry cap applies only to submenus; the main menu branch above returns before
		// reaching it.
		if(list.length>19){
			sendMessage(sender, "A menu cannot have more than 19 menus/pages in it, an admin should fix that!", true);
			return false;
		}
		sendMessage(sender, "Show menu: "+argsToString(args), true);
		for(int i=0; i<list.length; ++i){
			sendMessage(sender, "/menu "+argsToString(args)+" "+list[i].toString());
		}
		return true;
	}
	public Boolean sendPage(Player sender, String[] args){
		// Reads the list at the dotted path relative to the "Menu" node, e.g. "rules.pvp" reads
		// Menu.rules.pvp.
		Object[] page = config.getNode("Menu").getList(argsToKey(args)).toArray();
		if(page.length==0){
			sendMessage(sender, "This page is empty, talk to an admin to fix this!", true);
			return false;
		}
		// Pages are capped at 19 lines, the same limit as submenus.
		if(page.length>19){
			sendMessage(sender, "A page cannot have more than 19 lines, an admin should fix that!", true);
			return false;
		}
		sendMessage(sender, "Show page: "+argsToString(args), true);
		for(int i=0; i<page.length; ++i){
			sendMessage(sender, page[i].toString());
		}
		return true;
	}
}
