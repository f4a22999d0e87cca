package com.cysaro.craftbukkit.TimeSync;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.config.Configuration;

// This plugin will sync minecraft time to the system time of the server.
public class TimeSync extends JavaPlugin {
	// Internal variables
	Configuration config;
	/**
	 * This stays null when the Permissions plugin is absent, and onCommand then checks op instead.
	 */
	public PermissionHandler permissions;
	private Boolean internalPermissions;
	public final HashMap<Player, Boolean> pluginDebuggers = new HashMap<Player, Boolean>();

	public Logger serverConsole = Logger.getLogger("Minecraft");

	// Configuration-related variables
	public Boolean configDebug, configEnable;
	public String configFreezeTime;
	public Integer configUpdateInterval;

	// Class used to sync a single world from a thread
	class TimeSyncer extends Thread {
		/**
		 * The calendar and date are reused on every time() call made by the scheduled task.
		 */
		Calendar calendar = GregorianCalendar.getInstance();
		Boolean converter = false;
		Date date;
		Boolean debug;
		String freeze;
		/**
		 * This is the gap between raw time and Minecraft time: raw 8000 (08:00) is Minecraft time
		 * 0.
		 */
		Long offset = 8000L;
		World world;

		// Constructor for converter
		public TimeSyncer(Boolean converter) {
			converter = true;
		}

		// Constructor for timesyncing
		public TimeSyncer(World targetWorld, Boolean debugMode, String freezeTime) {
			this.world = targetWorld;
			this.debug = debugMode;
			this.freeze = freezeTime;
		}

		// <rawtime> to <formatted time> function
		public String format(Long time) {
			String rawTime = time.toString();
			String formattedTime;
			// The branch depends on the digit count of the raw time. The last digit is always
			// dropped, because it is the trailing zero of the minutes: 590 gives "00:59", 1370
			// gives "01:37" and 23590 gives "23:59". Length 1 covers 0 to 9, which all show as
			// 00:00. Six digits or more come back wrapped in "???" markers instead of being
			// formatted.
			switch (rawTime.length()) {
			case 1:
				formattedTime = "00:00";
				break;
			case 2:
				formattedTime = "00:0" + rawTime.substring(0, 1);
				break;
			case 3:
				formattedTime = "00:" + rawTime.substring(0, 2);
				break;
			case 4:
				formattedTime = "0" + rawTime.substring(0, 1) + ":" + rawTime.substring(1, 3);
				break;
			case 5:
				formattedTime = rawTime.substring(0, 2) + ":" + rawTime.substring(2, 4);
				break;
			default:
				formattedTime = "???" + rawTime + "???";
				break;
			}
			return formattedTime;
		}

		// <mctime> to <rawtime> function
		public Long mct2rt(Long mct) {
			Long output;
			// Do the hours work. No minutes needed here, read down to find out
			// why :)
			if (mct > offset * 2) {
				// This is the inverse of rt2mct. Minecraft times above 16000 belong to raw 00:00
				// to 07:59, so 18000 gives 2000. All others get 8000 added, so 7000 gives 15000.
				output = mct - offset * 2;
			} else {
				output = mct + offset;
			}

			String test = output.toString();

			// Wrap around at midnight.
			if (output == 24000) {
				output = 0L;
			}

			// From three digit to four digit.
			if (test.length() == 3) {
				String convert = "0" + test;
				output = new Long(convert);
			}

			return output;
		}

		// ======[Normally, you shouldn't have to go below this line]============

		// Get <minecrafttime> value of current system time
		public Long rawTime() {
			// Returns the Minecraft time for the current system clock. For example, 15:00 gives
			// 7000.
			return rt2mct(time());
		}

		// <rawtime> to <minecrafttime> function
		public Long rt2mct(Long rt) {
			// Here's the guide on how to solve mct2rt -> rt2mct math:
			//
			// - obtain <rawminutes>!
			// From rawtime: (-8000)+1000
			// From minecrafttime: (+8000)-1000
			//
			// - obtain <mins>!
			// From rawtime: <rawminutes>/100
			// From minecrafttime: <rawminutes>%100
			//
			// - convert <rawtime> to <rawhours> and <mct> to <hours>
			// From rawtime: <rawtime>+(<mins>/60);/*float point
			// multiplication, round down after
			// this*/
			// From minecrafttime: <mct>-(<mins>/60);/*float point
			// multiplication, round down after
			// this*/
			//
			// - or do a simple reverse of that!

			String test = rt.toString();

			// From three digit to four digit.
			if (test.length() == 3) {
				String convert = "0" + test;
				rt = new Long(convert);
			}

			Long output;

			// Do the hours work. No minutes needed here, read down to find out
			// why :)
			if (rt < offset) {
				// Raw time runs 8000 ahead of Minecraft time and wraps at 24000. Before 08:00 the
				// day wraps: 02:00 is raw 2000, which gives 2000 + 24000 - 8000 = 18000.
				output = rt + 24000L - offset;
			} else {
				// From 08:00 on the subtraction is direct: 15:00 is raw 15000, which gives 7000.
				output = rt - offset;
			}

			// Any result past the last minute 23:59 (23590) becomes 0. For example, raw 7995 gives
			// 23995 and is set to 0, so the world time stays inside one day.
			if (output > 23590L) {
				output = 0L;
			}

			return output;
		}

		// Synchronize the world on-demand
		@Override
		public void run() {
			if (converter) {
				return;
			}
			// This comparison is case-sensitive. The freeze commands lowercase the value before
			// storing it, so "OFF" typed by a player still matches.
			if (freeze.equals("off")) {
				world.setTime(rt2mct(time()));
			} else {
				// A frozen time is stored as "HH:MM", so every run sets the same Minecraft time:
				// "14:30" gives raw 14300, which gives 6300. Every value except the exact string
				// "off" is parsed here.
				world.setTime(rt2mct(unformat(freeze)));
			}
			// Debug output goes to standard output rather than serverConsole. It prints the
			// world's new time next to the conversions of the current system time.
			if (debug) {
				String sep = ",";
				String mct = "mct=" + world.getTime();
				String mct2rt = "mct2rt=" + mct2rt(world.getTime());
				String rt = "rt=" + time();
				String rt2mct = "rt2mct=" + rt2mct(time());
				System.out.println("[TimeSync] DEBUG " + mct + sep + mct2rt + sep + rt + sep + rt2mct);
			}
		}

		// Get <rawtime> out of system time (hours, minutes and a trailing 0)
		public Long time() {
			date = new Date();
			calendar.setTime(date);
			String minute;
			int intMin = calendar.get(Calendar.MINUTE);

			if (intMin < 10) {
				minute = "0" + intMin;
			} else {
				minute = (intMin) + "";
			}

			// Raw time is the hours, the two-digit minutes and a trailing zero read as one number.
			// For example, 14:37 gives "14"+"37"+"0" = 14370. HOUR_OF_DAY is not padded, so 09:05
			// gives "9"+"05"+"0" = 9050. One minute is therefore a step of 10.
			String conv = calendar.get(Calendar.HOUR_OF_DAY) + minute + "0";
			return new Long(conv);
		}

		// <formatted time> to <rawtime> function
		public Long unformat(String time) {
			// Dropping the colon and appending the trailing zero gives raw time. "01:37" becomes
			// "01370", which parses as 1370. A string that is not all digits after the colon is
			// removed, such as "off", throws NumberFormatException.
			return new Long(time.replace(":", "") + "0");
		}
	}

	// Assert function
	public void assertTrue(Long expect, Long test) {
		// This overload compares by value. With two Long arguments it is chosen over the Object
		// overload because it is the more specific match.
		if (expect.compareTo(test) == 0)
			return;
		// Nothing resets the flag, so a single failure makes testMethods report that some tests
		// failed.
		testFailed = true;
		serverConsole.warning("[TimeSync] An assertion failed: " + expect.toString() + "!=" + test.toString());
	}

	public void assertTrue(Object expect, Object test) {
		// This overload compares references, so two equal but distinct objects count as a failure.
		if (expect == test)
			return;
		testFailed = true;
		serverConsole.warning("[TimeSync] An assertion failed: " + expect.toString() + "!=" + test.toString());
	}

	public void assertTrue(String expect, String test) {
		if (expect.equals(test))
			return;
		testFailed = true;
		serverConsole.warning("[TimeSync] An assertion failed: " + expect.toString() + "!=" + test.toString());
	}

	// Hack to get player names
	public String getPlayerName(CommandSender sender) {
		// Strips the "CraftPlayer{name=...}" wrapper from the sender's toString. If the whole
		// string does not match the pattern, it is returned unchanged.
		return sender.toString().replaceAll("^CraftPlayer\\{name\\=([a-zA-Z0-9\\-\\_]+)\\}$", "$1");
	}

	// Command stuff
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		PluginDescriptionFile pd = this.getDescription();

		// Only players with the ts or timesync label get past here. Console senders and other
		// labels reach return false, and this check is what lets the (Player) casts below succeed.
		if ((commandLabel.equalsIgnoreCase("ts") || commandLabel.equalsIgnoreCase("timesync")) && sender instanceof Player) {

			// Help command
			if (args.length == 0 || args[0].toLowerCase().equals("help") || args[0].toLowerCase().equals("h") || args[0].toLowerCase().equals("?")) {
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Help");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " ====");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " - Each " + pd.getName() + " command begins");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "   with a /timesync or /ts");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " - A '|' means one of the commands, for example:");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "   a | b | c means use a or b or c.");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " - A command inside '[' and ']' means optional.");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " + Commands:");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "  - about | a | version | v - shows plugin info");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "  - debug [true | 1 | false | 0] - enable debug");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "  - enable|e [true | 1 | false | 0] - enable time sync");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "  - freeze|f [no|HH:MM] - freeze to the given time");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "  - help | h | ? - shows this help text");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "  - interval | ui [seconds] - sets update interval");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "  - panic | p - unloads the plugin");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "  - rawtime | rt - shows current time in raw format");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "  - reload | r - reload the plugin");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + "  - time | t - shows current time");
				return true;
			}

			// Display-related command
			if (args[0].toLowerCase().equals("time") || args[0].toLowerCase().equals("t")) {
				TimeSyncer calc = new TimeSyncer(true);
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Time is now " + calc.format(calc.time()) + " (" + calc.format(calc.rawTime()) + ")");
				return true;
			}

			// Display-related command
			if (args[0].toLowerCase().equals("rawtime") || args[0].toLowerCase().equals("rt")) {
				TimeSyncer calc = new TimeSyncer(true);
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Raw time is now " + calc.time() + " (" + calc.rawTime() + ")");
				return true;
			}

			// About-related command
			if (args[0].toLowerCase().equals("about") || args[0].toLowerCase().equals("a") || args[0].toLowerCase().equals("version") || args[0].toLowerCase().equals("v")) {
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " " + pd.getVersion() + " by " + pd.getAuthors().toString() + " (" + pd.getWebsite() + ").");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " " + pd.getDescription());
				return true;
			}

			// All the following commands are protected
			// Uses permissions plugin if available, reverts to op otherwise
			if (permissions != null) {
				if (!permissions.has((Player) sender, "timesync.admin")) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " You do not have access to this command.");
					return true;
				}
			} else {
				if (!((Player) sender).isOp()) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " You do not have access to this command.");
					return true;
				}
			}

			// Panic command, if the plugin does anything bad.
			if (args[0].toLowerCase().equals("panic") || args[0].toLowerCase().equals("p")) {
				serverConsole.info("[" + pd.getName() + "] '" + getPlayerName(sender) + "' unloaded the plugin.");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " has been unloaded.");
				setEnabled(false);
				return true;
			}

			// Update interval-related command
			// Allows setting new update interval on the fly, saves it in the
			// config
			if (args[0].toLowerCase().equals("interval") || args[0].toLowerCase().equals("i")) {
				if (args.length == 1) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property updateInterval=" + configUpdateInterval.toString());
					return true;
				}
				// A non-numeric argument throws NumberFormatException out of onCommand. The field
				// is set before setupWorlds, because setupWorlds reads these fields when it
				// reschedules.
				configUpdateInterval = new Integer(args[1]);
				config.setProperty("updateInterval", configUpdateInterval);
				config.save();
				// setProperty and save persist the new value. setupWorlds then cancels the running
				// tasks and schedules them again with that value.
				setupWorlds();

				serverConsole.info("[" + pd.getName() + "] '" + getPlayerName(sender) + "' sets 'updateInterval' to " + configUpdateInterval.toString() + ".");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property 'updateInterval' has been set to " + configUpdateInterval.toString());
				return true;
			}

			// Debug-related command
			// Allows toggling debug mode on the fly, saves it in the
			// config
			if (args[0].toLowerCase().equals("debug") || args[0].toLowerCase().equals("d")) {
				if (args.length == 1) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property debug=" + configDebug.toString());
					return true;
				}
				// An argument other than 1, true, 0 or false matches no branch and ends at return
				// false below.
				if (args[1].toLowerCase().equals("1") || args[1].toLowerCase().equals("true")) {
					configDebug = true;
					config.setProperty("debug", configDebug);
					config.save();
					setupWorlds();

					serverConsole.info("[" + pd.getName() + "] '" + getPlayerName(sender) + "' sets 'debug' to true.");
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property 'debug' has been set to true");
					return true;
				}
				if (args[1].toLowerCase().equals("0") || args[1].toLowerCase().equals("false")) {
					configDebug = false;
					config.setProperty("debug", configDebug);
					config.save();
					setupWorlds();

					serverConsole.info("[" + pd.getName() + "] '" + getPlayerName(sender) + "' sets 'debug' to false.");
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property 'debug' has been set to false");
					return true;
				}
			}

			// Enable|Disable-related command
			// Allows toggling time sync on the fly, saves it in the
			// config
			if (args[0].toLowerCase().equals("enable") || args[0].toLowerCase().equals("e")) {
				if (args.length == 1) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property enable=" + configEnable.toString());
					return true;
				}
				if (args[1].toLowerCase().equals("1") || args[1].toLowerCase().equals("true")) {
					configEnable = true;
					config.setProperty("enable", configEnable);
					config.save();
					setupWorlds();

					serverConsole.info("[" + pd.getName() + "] '" + getPlayerName(sender) + "' sets 'enable' to true.");
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property 'enable' has been set to true");
					return true;
				}
				if (args[1].toLowerCase().equals("0") || args[1].toLowerCase().equals("false")) {
					configEnable = false;
					config.setProperty("enable", configEnable);
					config.save();
					setupWorlds();

					serverConsole.info("[" + pd.getName() + "] '" + getPlayerName(sender) + "' sets 'enable' to false.");
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property 'enable' has been set to false");
					return true;
				}
			}

			// Freeze-related command
			// Allows setting world time on the fly, saves it in the config -
			// user-friendly format
			if (args[0].toLowerCase().equals("freeze") || args[0].toLowerCase().equals("f")) {
				if (args.length == 1) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property freezeTime=" + configFreezeTime);
					return true;
				}
				// Accepts "off", or two digits, a colon and minutes 00 to 59. Anything else falls
				// through to return false.
				if (args[1].toLowerCase().equals("off") || args[1].toLowerCase().matches("^[0-2]{1}[0-9]{1}\\:[0-5]{1}[0-9]{1}$")) {
					// Lowercasing keeps "off" matching the case-sensitive check in TimeSyncer.run.
					configFreezeTime = args[1].toLowerCase();
					config.setProperty("freezeTime", configFreezeTime);
					config.save();
					setupWorlds();

					serverConsole.info("[" + pd.getName() + "] '" + getPlayerName(sender) + "' sets 'freezeTime' to " + configFreezeTime + ".");
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property 'freezeTime' has been set to " + configFreezeTime);
					return true;
				}
			}

			// Freeze-related command
			// Allows setting world time on the fly, saves it in the config -
			// raw format
			if (args[0].toLowerCase().equals("rawfreeze") || args[0].toLowerCase().equals("rf")) {
				if (args.length == 1) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property freezeTime=" + configFreezeTime);
					return true;
				}
				// Takes a Minecraft time and stores it in HH:MM form, so run reads it like a
				// normal freeze: 6000 gives raw 14000, which gives "14:00". format drops the last
				// raw digit, so 6005 also gives "14:00".
				if (args[1].toLowerCase().equals("off") || args[1].toLowerCase().matches("^[0-9]{1,5}$")) {
					TimeSyncer calc = new TimeSyncer(true);
					if (args[1].toLowerCase().equals("off")) {
						configFreezeTime = "off";
					} else {
						configFreezeTime = calc.format(calc.mct2rt(new Long(args[1].toLowerCase())));
					}
					config.setProperty("freezeTime", configFreezeTime);
					config.save();
					setupWorlds();

					serverConsole.info("[" + pd.getName() + "] '" + getPlayerName(sender) + "' sets 'freezeTime' to " + configFreezeTime + ".");
					sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " Property 'freezeTime' has been set to " + configFreezeTime);
					return true;
				}
			}

			// Reload command, reloads the plugin just like on startup
			if (args[0].toLowerCase().equals("reload") || args[0].toLowerCase().equals("r")) {
				// setupPermissions only looks up a handler while permissions is null, so a reload
				// keeps the existing one.
				setupConfig();
				setupPermissions();
				setupWorlds();

				serverConsole.info(pd.getName() + " " + pd.getVersion() + " has been reloaded.");
				serverConsole.info("[" + pd.getName() + "] '" + getPlayerName(sender) + "' reloaded the plugin.");
				sender.sendMessage(ChatColor.DARK_GREEN + "[" + pd.getName() + "]" + ChatColor.WHITE + " has been reloaded.");
				return true;
			}
		}
		return false;
	}

	// On plugin disable
	public void onDisable() {
		PluginDescriptionFile pd = this.getDescription();

		// Print that the plugin has been disabled
		serverConsole.info(pd.getName() + " " + pd.getVersion() + " has been unloaded.");
	}

	// On plugin enable
	public void onEnable() {
		// Plugin descriptor used to load plugin name and version
		PluginDescriptionFile pd = this.getDescription();

		// Print that the plugin has been enabled
		serverConsole.info(pd.getName() + " " + pd.getVersion() + " has been loaded.");

		// Setup everything
		setupPermissions();
		// The config is loaded before setupWorlds. setupWorlds unboxes configEnable and
		// configUpdateInterval, which would throw on null.
		setupConfig();
		testMethods();
		setupWorlds();
	}

	// All the tests will run here
	public void testMethods() {
		serverConsole.info("[TimeSync] Running tests...");

		TimeSyncer calc = new TimeSyncer(true);

		/*
		 * [START] RAW TIME -> FORMATTED TEST [SPECIFIED]
		 */

		// Main test function to see if this all works correctly
		// Short row
		assertTrue("00:00", calc.format(0L));
		assertTrue("00:00", calc.format(1L));
		assertTrue("00:00", calc.format(2L));
		assertTrue("00:00", calc.format(3L));
		assertTrue("00:00", calc.format(4L));
		assertTrue("00:00", calc.format(5L));
		assertTrue("00:00", calc.format(6L));
		assertTrue("00:00", calc.format(7L));
		assertTrue("00:00", calc.format(8L));
		assertTrue("00:00", calc.format(9L));
		assertTrue("00:01", calc.format(10L));

		// Minute rows
		assertTrue("00:10", calc.format(100L));
		assertTrue("00:11", calc.format(110L));
		assertTrue("00:15", calc.format(150L));
		assertTrue("00:17", calc.format(170L));
		assertTrue("00:20", calc.format(200L));
		assertTrue("00:24", calc.format(240L));
		assertTrue("00:33", calc.format(330L));
		assertTrue("00:50", calc.format(500L));
		assertTrue("00:59", calc.format(590L));
		assertTrue("01:00", calc.format(1000L));
		assertTrue("01:01", calc.format(1010L));
		assertTrue("01:05", calc.format(1050L));
		assertTrue("01:09", calc.format(1090L));
		assertTrue("01:11", calc.format(1110L));
		assertTrue("01:37", calc.format(1370L));

		// Hour rows
		assertTrue("10:00", calc.format(10000L));
		assertTrue("10:01", calc.format(10010L));
		assertTrue("10:09", calc.format(10090L));
		assertTrue("10:10", calc.format(10100L));
		assertTrue("10:11", calc.format(10110L));
		assertTrue("10:42", calc.format(10420L));
		assertTrue("11:00", calc.format(11000L));
		assertTrue("11:01", calc.format(11010L));
		assertTrue("11:09", calc.format(11090L));
		assertTrue("11:10", calc.format(11100L));
		assertTrue("11:11", calc.format(11110L));
		assertTrue("23:00", calc.format(23000L));
		assertTrue("23:59", calc.format(23590L));

		/*
		 * [STOP] RAW TIME -> FORMATTED TEST [SPECIFIED]
		 */

		/*
		 * [START] FORMATED -> RAW TIME TEST [SPECIFIED]
		 */

		// Main unformat test, see if this works too
		// Short row
		assertTrue(0L, calc.unformat("00:00"));
		assertTrue(10L, calc.unformat("00:01"));

		// Minute rows
		assertTrue(100L, calc.unformat("00:10"));
		assertTrue(110L, calc.unformat("00:11"));
		assertTrue(150L, calc.unformat("00:15"));
		assertTrue(170L, calc.unformat("00:17"));
		assertTrue(200L, calc.unformat("00:20"));
		assertTrue(240L, calc.unformat("00:24"));
		assertTrue(330L, calc.unformat("00:33"));
		assertTrue(500L, calc.unformat("00:50"));
		assertTrue(590L, calc.unformat("00:59"));
		assertTrue(1000L, calc.unformat("01:00"));
		assertTrue(1010L, calc.unformat("01:01"));
		assertTrue(1050L, calc.unformat("01:05"));
		assertTrue(1090L, calc.unformat("01:09"));
		assertTrue(1110L, calc.unformat("01:11"));
		assertTrue(1370L, calc.unformat("01:37"));

		// Hour rows
		assertTrue(10000L, calc.unformat("10:00"));
		assertTrue(10010L, calc.unformat("10:01"));
		assertTrue(10090L, calc.unformat("10:09"));
		assertTrue(10100L, calc.unformat("10:10"));
		assertTrue(10110L, calc.unformat("10:11"));
		assertTrue(10420L, calc.unformat("10:42"));
		assertTrue(11000L, calc.unformat("11:00"));
		assertTrue(11010L, calc.unformat("11:01"));
		assertTrue(11090L, calc.unformat("11:09"));
		assertTrue(11100L, calc.unformat("11:10"));
		assertTrue(11110L, calc.unformat("11:11"));
		assertTrue(23000L, calc.unformat("23:00"));
		assertTrue(23590L, calc.unformat("23:59"));

		/*
		 * [STOP] FORMATED -> RAW TIME TEST [SPECIFIED]
		 */

		/*
		 * [START] RAW TIME -> MCT TEST [SPECIFIED]
		 */

		// Main test function to see if this all works correctly
		// Short row
		assertTrue(0L, calc.rt2mct(8000L));
		assertTrue(1L, calc.rt2mct(8001L)); // 00:00
		assertTrue(10L, calc.rt2mct(8010L)); // 00:01
		assertTrue(100L, calc.rt2mct(8100L)); // 00:10

		// Minute rows
		assertTrue(7000L, calc.rt2mct(15000L)); // 07:00
		assertTrue(7580L, calc.rt2mct(15580L)); // 07:58
		assertTrue(7590L, calc.rt2mct(15590L)); // 07:59
		assertTrue(8000L, calc.rt2mct(16000L)); // 08:00
		assertTrue(8010L, calc.rt2mct(16010L)); // 08:01
		assertTrue(8100L, calc.rt2mct(16100L)); // 08:10
		assertTrue(8110L, calc.rt2mct(16110L)); // 08:11
		assertTrue(8150L, calc.rt2mct(16150L)); // 08:15
		assertTrue(8170L, calc.rt2mct(16170L)); // 08:17
		assertTrue(8200L, calc.rt2mct(16200L)); // 08:20
		assertTrue(8240L, calc.rt2mct(16240L)); // 08:24
		assertTrue(8330L, calc.rt2mct(16330L)); // 08:33
		assertTrue(8500L, calc.rt2mct(16500L)); // 08:50
		assertTrue(8590L, calc.rt2mct(16590L)); // 08:59
		assertTrue(9000L, calc.rt2mct(17000L)); // 09:00
		assertTrue(9010L, calc.rt2mct(17010L)); // 09:01
		assertTrue(9050L, calc.rt2mct(17050L)); // 09:05
		assertTrue(9090L, calc.rt2mct(17090L)); // 09:09
		assertTrue(9110L, calc.rt2mct(17110L)); // 09:11
		assertTrue(9370L, calc.rt2mct(17370L)); // 09:37

		// Hour rows
		assertTrue(18000L, calc.rt2mct(2000L)); // 18:00
		assertTrue(18010L, calc.rt2mct(2010L)); // 18:01
		assertTrue(18090L, calc.rt2mct(2090L)); // 18:09
		assertTrue(18100L, calc.rt2mct(2100L)); // 18:10
		assertTrue(18110L, calc.rt2mct(2110L)); // 18:11
		assertTrue(18420L, calc.rt2mct(2420L)); // 18:42
		assertTrue(19000L, calc.rt2mct(3000L)); // 19:00
		assertTrue(19010L, calc.rt2mct(3010L)); // 19:01
		assertTrue(19090L, calc.rt2mct(3090L)); // 19:09
		assertTrue(19100L, calc.rt2mct(3100L)); // 19:10
		assertTrue(19110L, calc.rt2mct(3110L)); // 19:11
		assertTrue(23590L, calc.rt2mct(7590L)); // 23:59

		/*
		 * [STOP] RAW TIME -> MCT TEST [SPECIFIED]
		 */

		/*
		 * [START] RAW TIME -> MCT TEST [ALL HOURS TO 23:59]
		 */

		// Main automatic test, check if this works even when the time
		// spans, eg. from 23:59 to 01:00

		// First test
		assertTrue(0L, calc.rt2mct(8000L)); // 00:00
		assertTrue(1L, calc.rt2mct(8001L)); // 00:00
		assertTrue(2L, calc.rt2mct(8002L)); // 00:00
		assertTrue(3L, calc.rt2mct(8003L)); // 00:00
		assertTrue(4L, calc.rt2mct(8004L)); // 00:00
		assertTrue(5L, calc.rt2mct(8005L)); // 00:00
		assertTrue(6L, calc.rt2mct(8006L)); // 00:00
		assertTrue(7L, calc.rt2mct(8007L)); // 00:00
		assertTrue(8L, calc.rt2mct(8008L)); // 00:00
		assertTrue(9L, calc.rt2mct(8009L)); // 00:00
		assertTrue(10L, calc.rt2mct(8010L)); // 00:01

		// Sporadic second test
		assertTrue(100L, calc.rt2mct(8100L)); // 00:10
		assertTrue(110L, calc.rt2mct(8110L)); // 00:11
		assertTrue(150L, calc.rt2mct(8150L)); // 00:15
		assertTrue(170L, calc.rt2mct(8170L)); // 00:17
		assertTrue(200L, calc.rt2mct(8200L)); // 00:20
		assertTrue(240L, calc.rt2mct(8240L)); // 00:24
		assertTrue(330L, calc.rt2mct(8330L)); // 00:33
		assertTrue(500L, calc.rt2mct(8500L)); // 00:50
		assertTrue(590L, calc.rt2mct(8590L)); // 00:59
		assertTrue(1000L, calc.rt2mct(9000L)); // 01:00
		assertTrue(1010L, calc.rt2mct(9010L)); // 01:01
		assertTrue(1050L, calc.rt2mct(9050L)); // 01:05
		assertTrue(1090L, calc.rt2mct(9090L)); // 01:09
		assertTrue(1110L, calc.rt2mct(9110L)); // 01:11
		assertTrue(1370L, calc.rt2mct(9370L)); // 01:37

		// Fourth hours test
		assertTrue(10000L, calc.rt2mct(18000L)); // 10:00
		assertTrue(10010L, calc.rt2mct(18010L)); // 10:01
		assertTrue(10090L, calc.rt2mct(18090L)); // 10:09
		assertTrue(10100L, calc.rt2mct(18100L)); // 10:10
		assertTrue(10110L, calc.rt2mct(18110L)); // 10:11
		assertTrue(10420L, calc.rt2mct(18420L)); // 10:42
		assertTrue(11000L, calc.rt2mct(19000L)); // 11:00
		assertTrue(11010L, calc.rt2mct(19010L)); // 11:01
		assertTrue(11090L, calc.rt2mct(19090L)); // 11:09
		assertTrue(11100L, calc.rt2mct(19100L)); // 11:10
		assertTrue(11110L, calc.rt2mct(19110L)); // 11:11

		// Rollover test
		assertTrue(15590L, calc.rt2mct(23590L)); // 23:59
		// Midnight, raw 0, lands at Minecraft time 16000 because of the wrap.
		assertTrue(16000L, calc.rt2mct(0L)); // 00:00
		assertTrue(16001L, calc.rt2mct(1L)); // 00:00
		assertTrue(16010L, calc.rt2mct(10L)); // 00:01
		assertTrue(23000L, calc.rt2mct(7000L)); // 23:00
		assertTrue(23580L, calc.rt2mct(7580L)); // 23:58
		assertTrue(23590L, calc.rt2mct(7590L)); // 23:59

		/*
		 * [STOP] RAW TIME -> MCT TEST [ALL HOURS TO 23:59]
		 */

		// Output status
		if (testFailed) {
			serverConsole.warning("[TimeSync] Some tests failed!");
		} else {
			serverConsole.info("[TimeSync] All tests passed successfully!");
		}
	}

	// Protected hack so I can acknowledge failed tests
	protected Boolean testFailed = false;

	// Configuration-related function
	private void setupConfig() {
		// Load the config
		config = this.getConfiguration();

		// Load debugging mode
		configDebug = config.getBoolean("debug", false);
		// Every value is written back, whether it is a default or not, so the saved config always
		// lists all four keys.
		config.setProperty("debug", configDebug);

		// If time is enabled or not
		configEnable = config.getBoolean("enable", false);
		config.setProperty("enable", configEnable);

		// If time needs freezing to a certain value
		configFreezeTime = config.getString("freezeTime", "off");
		config.setProperty("freezeTime", configFreezeTime);

		// Load interval
		configUpdateInterval = config.getInt("updateInterval", 5);
		config.setProperty("updateInterval", configUpdateInterval);

		// Save the config
		config.save();
	}

	// Permissions-related function
	private void setupPermissions() {
		// Setup variables
		try {
			// This call probes whether the server API has the method, and a server without it
			// throws NoSuchMethodError. internalPermissions only decides which log message is
			// printed below.
			this.getServer().getPluginManager().getDefaultPermissions(true);
			internalPermissions = true;
		} catch (NoSuchMethodError e) {
			internalPermissions = false;
		}
		PluginDescriptionFile pd = this.getDescription();
		Plugin test = this.getServer().getPluginManager().getPlugin("Permissions");

		// If permissions aren't loaded yet
		if (this.permissions == null) {
			// If the Permissions plugin is loaded
			if (test != null) {
				// The handler is only set while it is null. When no Permissions plugin is found it
				// stays null, and the command checks fall back to op.
				this.permissions = ((Permissions) test).getHandler();
				serverConsole.info("[" + pd.getName() + "] Permissons plugin detected!");
			} else {
				// Otherwise fall back to OP
				if (internalPermissions) {
					serverConsole.info("[" + pd.getName() + "] Internal permissons system detected, but...");
					serverConsole.info("[" + pd.getName() + "] ...ignoring it until usage is clarified - using OP!");
				} else {
					serverConsole.info("[" + pd.getName() + "] No permissons plugin or system detected - using OP!");
				}
			}
		}
	}

	// World-related function
	// Also restarts all timesync instances, if used on-the-fly
	private void setupWorlds() {
		// Cancel all time sync tasks that were running before
		getServer().getScheduler().cancelTasks(this);

		// If time sync was disabled, skip to other functions.
		if (!configEnable) {
			// The tasks were already cancelled above, so disabling stops all syncing.
			return;
		}

		// Loop through all worlds
		for (World world : getServer().getWorlds()) {
			// Skip nether
			if (world.toString().equals("CraftWorld{name=world_nether}")) {
				// Worlds are matched by their toString, so only a world named exactly world_nether
				// is skipped.
				continue;
			}

			// Load a timesync instance into the variable
			world.setTime(0);
			// Each world starts at time 0 and gets its own syncer with the current debug and
			// freeze settings. The syncer is then scheduled with configUpdateInterval * 30 ticks
			// as both delay and period. The default 5 gives 150 ticks, which is 7.5 seconds at 20
			// ticks per second.
			TimeSyncer syncer = new TimeSyncer(world, configDebug, configFreezeTime);

			// Start the timesync instance in a new thread
			getServer().getScheduler().scheduleAsyncRepeatingTask(this, syncer, configUpdateInterval * 30, configUpdateInterval * 30);
		}
	}
}
