// Tests of the /menu commands: Menu is loaded from target/classes by the stand-in server, as from its jar, and a player
// types the commands.
package com.cysaro.craftbukkit.Menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets a new folder and server, so config.yml is written fresh and the Menu plug-in is
 * loaded and enabled again before every test.
 */
class MenuTest {
	@TempDir
	File folder;
	/**
	 * Set in start to plugins/Menu/config.yml under the folder, the data folder that PluginManager
	 * hands the plug-in named Menu; tests rewrite or delete it and then reload.
	 */
	File config;
	Server server;
	// held here: a logger that nothing holds may be collected, and its handler lost with it
	final Logger console = Logger.getLogger("Minecraft");
	/**
	 * Message text of every record the Minecraft logger publishes while the handler is attached.
	 */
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
	/**
	 * What alice has been sent since the last type call.
	 */
	final List<String> told = new ArrayList<String>();
	final Player alice = new Player("alice", false) {
		public void sendMessage(String message) {
			told.add(message);
		}
	};

	@BeforeEach
	void start() throws Exception {
		config = new File(folder, "plugins/Menu/config.yml");
		config.getParentFile().mkdirs();
		// The menu entries come in this order: rules and help with content, empty with no lines,
		// then big with 20 pages and long, below, with 20 lines, each one over the limit of 19
		// that the tests expect.
		String yml = "Menu:\n  rules:\n  - $RED$No griefing, $$5 fine\n  - $GOLD$Be nice\n  help:\n    commands:\n    - /menu\n  empty: []\n  big:\n";
		for (int i = 0; i < 20; i++) {
			yml += "    page" + i + ": [line]\n";
		}
		Files.writeString(config.toPath(), yml + "  long:\n" + "  - line\n".repeat(20));
		// Attached before the server loads the plug-in, so the message logged on enabling is
		// caught.
		console.addHandler(logHandler);
		server = new Server(folder);
		// The file must exist before this call, as initialize loads config.yml when the plug-in is
		// created, and enabling follows.
		server.getPluginManager().loadPlugins(new File("target/classes"));
	}

	@AfterEach
	void stop() {
		server.stop();
		// The logger is shared by every test, so leaving handlers on it would keep filling earlier
		// tests' lists.
		console.removeHandler(logHandler);
	}

	/**
	 * Returns the live told list, which the next call clears.
	 */
	List<String> type(String line) {
		told.clear();
		server.dispatch(alice, line);
		return told;
	}

	@Test
	void enableReadsConfigAndDisableSaysSo() {
		assertTrue(log.contains("Menu 1.0 has been loaded."));
		// The first entry of the main menu shows that the written config was read.
		assertEquals("/menu rules", type("/menu").get(1));
		// Stopping here disables the plug-in; the second stop after the test does nothing, as
		// setEnabled returns when the state is unchanged.
		server.stop();
		assertTrue(log.contains("Menu 1.0 has been unloaded."));
	}

	@Test
	void mainMenuListsEntriesInFileOrder() {
		assertEquals(List.of("\u00A72[Menu] \u00A77Show main menu:", "/menu rules", "/menu help", "/menu empty", "/menu big", "/menu long"), type("/menu"));
	}

	@Test
	void submenuListsItsEntries() {
		assertEquals(List.of("\u00A72[Menu] \u00A77Show menu: help", "/menu help commands"), type("/menu help"));
	}

	@Test
	void pageShowsItsLinesInColour() {
		// $RED$ and $GOLD$ become §c and §6, as in ChatColor, and $$ becomes a single $.
		assertEquals(List.of("\u00A72[Menu] \u00A77Show page: rules", "\u00A7cNo griefing, $5 fine", "\u00A76Be nice"), type("/menu rules"));
		assertEquals(List.of("\u00A72[Menu] \u00A77Show page: help commands", "/menu"), type("/menu help commands"));
	}

	@Test
	void reloadReadsConfigAgain() throws IOException {
		// Appended at two spaces, this adds news under Menu, after long.
		Files.writeString(config.toPath(), "  news:\n  - Hello\n", StandardOpenOption.APPEND);
		assertEquals(List.of("\u00A72[Menu] \u00A77has been reloaded"), type("/menu reload"));
		assertEquals(List.of("\u00A72[Menu] \u00A77Show page: news", "Hello"), type("/menu news"));
	}

	@Test
	void mistakesGetTheirMessages() {
		assertEquals(List.of("\u00A72[Menu] \u00A77/menu help nothing not found!"), type("/menu help nothing"));
		assertEquals(List.of("\u00A72[Menu] \u00A77A menu cannot have more than 19 menus/pages in it, an admin should fix that!"), type("/menu big"));
		assertEquals(List.of("\u00A72[Menu] \u00A77This page is empty, talk to an admin to fix this!"), type("/menu empty"));
		assertEquals(List.of("\u00A72[Menu] \u00A77A page cannot have more than 19 lines, an admin should fix that!"), type("/menu long"));
		JavaPlugin menu = (JavaPlugin) server.getPluginManager().getPlugin("Menu");
		// A sender that is not a Player gets false, with the same empty arguments that show alice
		// the main menu.
		assertFalse(menu.onCommand(message -> told.add(message), null, "menu", new String[0]));
		// a config.yml without the Menu section, as at a fresh install
		config.delete();
		type("/menu reload");
		assertEquals(List.of("\u00A72[Menu] \u00A77Show main menu:"), type("/menu"));
		assertEquals(List.of("\u00A72[Menu] \u00A77/menu rules not found!"), type("/menu rules"));
	}
}
