// Tests of the TimeSync commands: TimeSync, and the Permissions stand-in where a test asks for it, are loaded from
// their classes by the stand-in server, as from their jars, and players type the commands.
package com.cysaro.craftbukkit.TimeSync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.config.Configuration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the server itself through start, so it can pick the plug-ins to load and can
 * restart in the same folder.
 */
class TimeSyncTest {
	/**
	 * §2 and §f are DARK_GREEN and WHITE in ChatColor.
	 */
	static final String PREFIX = "\u00A72[TimeSync]\u00A7f ";

	@TempDir
	File folder;
	Server server;
	/**
	 * The first of the server's worlds, world; world_nether is the one the tests expect to be left
	 * alone.
	 */
	World world;
	// held here: a logger that nothing holds may be collected, and its handler lost with it
	final Logger console = Logger.getLogger("Minecraft");
	final List<String> log = new ArrayList<String>();
	final Handler logHandler = new Handler() {
		public void publish(LogRecord record) {
			log.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};
	final List<String> told = new ArrayList<String>();
	final Player alice = player("alice", false);
	final Player op = player("op", true);

	/**
	 * Players share told, so every message sent to any of them lands in one list.
	 */
	Player player(String name, boolean isOp) {
		return new Player(name, isOp) {
			public void sendMessage(String message) {
				told.add(message);
			}
		};
	}

	@BeforeEach
	void watchLog() {
		console.addHandler(logHandler);
	}

	/**
	 * Every test must have called start, or server is still null here.
	 */
	@AfterEach
	void stop() {
		server.stop();
		console.removeHandler(logHandler);
	}

	/**
	 * Files load in the order given, and plug-ins are enabled only after all are created, so a
	 * plug-in listed first is enabled first.
	 */
	void start(File... plugins) throws Exception {
		server = new Server(folder);
		world = server.getWorlds().get(0);
		server.getPluginManager().loadPlugins(plugins);
	}

	void start() throws Exception {
		start(new File("target/classes"));
	}

	List<String> type(Player player, String line) {
		told.clear();
		server.dispatch(player, line);
		return told;
	}

	// Waits for up to two syncs at updateInterval 1 (30 ticks, 1.5 s) until done
	void await(BooleanSupplier done) throws InterruptedException {
		// Returns without failing when time runs out after 3 s, so callers assert afterwards.
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	void assertSynced(LongSupplier time) throws InterruptedException {
		// The supplier is read on each poll, so a target that moves with the clock still matches.
		await(() -> world.getTime() == time.getAsLong());
		assertEquals(time.getAsLong(), world.getTime());
	}

	@Test
	void enablePassesOwnTestsAndWritesConfig() throws Exception {
		start();
		assertTrue(log.contains("[TimeSync] All tests passed successfully!"));
		assertTrue(log.contains("[TimeSync] ...ignoring it until usage is clarified - using OP!"));
		// Reads the file the plug-in saved on enabling; each default passed differs from the
		// asserted value, so a missing key fails.
		Configuration config = new Configuration(new File(folder, "plugins/TimeSync/config.yml"));
		config.load();
		assertFalse(config.getBoolean("debug", true));
		assertFalse(config.getBoolean("enable", true));
		assertEquals("off", config.getString("freezeTime", null));
		assertEquals(5, config.getInt("updateInterval", 0));
		server.stop();
		assertTrue(log.contains("TimeSync 1.0 has been unloaded."));
	}

	@Test
	void syncFollowsFreezeTimeOrClockUntilDisabled() throws Exception {
		start();
		// Given a time of its own, which is checked after the syncs to be untouched.
		World nether = server.getWorlds().get(1);
		nether.setTime(123);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output, where the DEBUG line is printed; the finally block restores it
		// even when an assertion fails.
		System.setOut(new PrintStream(printed, true));
		try {
			type(op, "/ts interval 1");
			type(op, "/ts freeze 12:30");
			type(op, "/ts debug 1");
			// Enabled last, after the interval, freeze time and debug are set.
			type(op, "/ts enable 1");
			assertSynced(() -> 4300);
			// the sync prints its DEBUG line after setting the time: wait for it, as the next command sets the time to 0
			String debug = "[TimeSync] DEBUG mct=4300,mct2rt=12300,";
			await(() -> printed.toString().contains(debug));
			assertTrue(printed.toString().contains(debug));
			// a time in the hour after midnight has a three-digit raw time
			type(op, "/ts freeze 00:30");
			assertSynced(() -> 16300);
			type(op, "/ts freeze off");
			// A TimeSyncer of the running plug-in instance, whose rawTime the test takes as the
			// time the plug-in syncs to when nothing is frozen.
			TimeSync.TimeSyncer clock = ((TimeSync) server.getPluginManager().getPlugin("TimeSync")).new TimeSyncer(true);
			assertSynced(clock::rawTime);
		} finally {
			System.setOut(out);
		}
		assertEquals(123, nether.getTime());
		type(op, "/ts enable 0");
		world.setTime(1);
		// Longer than the 1.5 s between syncs, so a running sync would have overwritten the time.
		Thread.sleep(2000);
		assertEquals(1, world.getTime());
	}

	@Test
	void helpTimeAndAboutAreOpenToAll() throws Exception {
		start();
		// Copied, as type returns told, which the next call clears.
		List<String> help = new ArrayList<String>(type(alice, "/timesync"));
		assertEquals(18, help.size());
		assertEquals(PREFIX + "Help", help.get(0));
		assertEquals(help, type(alice, "/ts ?"));
		// The clock time and, in brackets, a second clock time, each as two-digit hours and
		// minutes.
		assertTrue(type(alice, "/ts t").get(0).matches("\u00A72\\[TimeSync]\u00A7f Time is now \\d\\d:\\d\\d \\(\\d\\d:\\d\\d\\)"));
		assertTrue(type(alice, "/ts rawtime").get(0).matches("\u00A72\\[TimeSync]\u00A7f Raw time is now \\d+ \\(\\d+\\)"));
		List<String> about = type(alice, "/ts v");
		assertTrue(about.get(0).startsWith(PREFIX + "1.0 by [cysaro]"));
		assertEquals(PREFIX + "Keeps each world's time in step with the server's clock, or frozen at a set time.", about.get(1));
	}

	@Test
	void adminCommandsNeedOpWithoutPermissions() throws Exception {
		start();
		// Without Permissions loaded, admin commands go by whether the player is an op.
		assertEquals(List.of(PREFIX + "You do not have access to this command."), type(alice, "/ts debug"));
		assertEquals(List.of(PREFIX + "Property debug=false"), type(op, "/ts debug"));
	}

	@Test
	void adminCommandsNeedTheNodeWithPermissions() throws Exception {
		File nodes = new File(folder, "plugins/Permissions/config.yml");
		nodes.getParentFile().mkdirs();
		// bob holds the timesync.admin node in the Permissions config.
		Files.writeString(nodes.toPath(), "users:\n  bob:\n  - timesync.admin\n");
		// Permissions is loaded from wherever its class came from, and is listed first so it is
		// enabled before TimeSync.
		start(new File(Permissions.class.getProtectionDomain().getCodeSource().getLocation().toURI()), new File("target/classes"));
		assertTrue(log.contains("[TimeSync] Permissons plugin detected!"));
		// With Permissions present, being an op is no longer enough.
		assertEquals(List.of(PREFIX + "You do not have access to this command."), type(op, "/ts debug"));
		assertEquals(List.of(PREFIX + "Property debug=false"), type(player("bob", false), "/ts debug"));
	}

	@Test
	void propertiesAreShownSetAndKeptAfterRestart() throws Exception {
		start();
		// The short forms i, d, e and rf are checked here, and the long forms after the restart.
		assertEquals(List.of(PREFIX + "Property updateInterval=5"), type(op, "/ts i"));
		assertEquals(List.of(PREFIX + "Property 'updateInterval' has been set to 7"), type(op, "/ts i 7"));
		assertEquals(List.of(PREFIX + "Property 'debug' has been set to true"), type(op, "/ts d true"));
		assertEquals(List.of(PREFIX + "Property 'enable' has been set to true"), type(op, "/ts e 1"));
		// rf takes a raw time and stores it as a clock time: 6000 gives 14:00 and 16300 gives
		// 00:30.
		assertEquals(List.of(PREFIX + "Property 'freezeTime' has been set to 14:00"), type(op, "/ts rf 6000"));
		assertEquals(List.of(PREFIX + "Property 'freezeTime' has been set to 00:30"), type(op, "/ts rf 16300"));
		server.stop();
		// A new server in the same folder reads the config.yml the first one saved.
		start();
		assertEquals(List.of(PREFIX + "Property updateInterval=7"), type(op, "/ts interval"));
		assertEquals(List.of(PREFIX + "Property debug=true"), type(op, "/ts d"));
		assertEquals(List.of(PREFIX + "Property enable=true"), type(op, "/ts enable"));
		assertEquals(List.of(PREFIX + "Property freezeTime=00:30"), type(op, "/ts rawfreeze"));
	}

	@Test
	void valuesThatAreNotTakenChangeNothing() throws Exception {
		start();
		// An unaccepted value makes the command return false, so dispatch sends the command's
		// usage line.
		assertEquals(List.of("/timesync help (or /ts help) lists the commands."), type(op, "/ts freeze 25:99"));
		type(op, "/ts debug maybe");
		type(op, "/ts enable maybe");
		// rf refuses a clock time.
		type(op, "/ts rf 12:00");
		assertEquals(List.of(PREFIX + "Property freezeTime=off"), type(op, "/ts f"));
		assertEquals(List.of(PREFIX + "Property debug=false"), type(op, "/ts d"));
		assertEquals(List.of(PREFIX + "Property enable=false"), type(op, "/ts e"));
	}

	@Test
	void reloadSetsUpWorldsAgainAndPanicUnloads() throws Exception {
		start();
		type(op, "/ts interval 1");
		type(op, "/ts e 1");
		type(op, "/ts f 12:30");
		world.setTime(99);
		// Reload is expected to reset the world's time to 0 rather than to the frozen 12:30 time.
		assertEquals(List.of(PREFIX + "has been reloaded."), type(op, "/ts reload"));
		assertEquals(0, world.getTime());
		assertTrue(log.contains("TimeSync 1.0 has been reloaded."));
		assertEquals(List.of(PREFIX + "has been unloaded."), type(op, "/ts p"));
		assertTrue(log.contains("TimeSync 1.0 has been unloaded."));
		// dispatch skips disabled plug-ins, so once unloaded, /ts is an unknown command.
		assertEquals(List.of("Unknown command: /ts"), type(op, "/ts"));
		// Disabling cancels the plug-in's scheduled tasks, so no sync runs while the test waits
		// and the time stays 0.
		Thread.sleep(2000);
		assertEquals(0, world.getTime());
	}
}
