// Stand-in of the CraftBukkit API's PluginManager: loads the plug-ins, as jars or folders, and finds them by name.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Server server;
	private final File folder;
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();

	public PluginManager(Server server, File folder) {
		this.server = server;
		this.folder = folder;
	}

	// Creates each plug-in's main class, one class loader serving all so that a plug-in sees another's classes,
	// with the data folder plugins/NAME/; then enables them, once all are loaded.
	public void loadPlugins(File... files) throws IOException, ReflectiveOperationException {
		URL[] urls = new URL[files.length];
		for (int i = 0; i < files.length; i++) {
			urls[i] = files[i].toURI().toURL();
		}
		ClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
		for (URL url : urls) {
			PluginDescriptionFile description;
			try (URLClassLoader own = new URLClassLoader(new URL[] { url }, null); InputStream yml = own.getResourceAsStream("plugin.yml")) {
				description = new PluginDescriptionFile(yml);
			}
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.initialize(server, description, new File(folder, description.getName()));
			plugins.put(description.getName(), plugin);
		}
		for (JavaPlugin plugin : plugins.values()) {
			plugin.setEnabled(true);
		}
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Collection<JavaPlugin> getPlugins() {
		return plugins.values();
	}

	// The permissions that the server gives by default: the stand-in registers none.
	public Set<String> getDefaultPermissions(boolean op) {
		return Collections.emptySet();
	}
}
