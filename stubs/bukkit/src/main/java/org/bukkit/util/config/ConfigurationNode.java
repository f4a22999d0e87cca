// Stand-in of the CraftBukkit API's ConfigurationNode: the maps of a YAML file, read and written by dotted paths.
package org.bukkit.util.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationNode {
	protected Map<String, Object> root;

	public ConfigurationNode(Map<String, Object> root) {
		this.root = root;
	}

	// The value at a path such as "Menu.help.commands", or null
	public Object getProperty(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	// Sets the value at a path, making the maps on the way
	@SuppressWarnings("unchecked")
	public void setProperty(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> map = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(map.get(keys[i]) instanceof Map)) {
				map.put(keys[i], new LinkedHashMap<String, Object>());
			}
			map = (Map<String, Object>) map.get(keys[i]);
		}
		map.put(keys[keys.length - 1], value);
	}

	@SuppressWarnings("unchecked")
	public ConfigurationNode getNode(String path) {
		Object value = getProperty(path);
		return value instanceof Map ? new ConfigurationNode((Map<String, Object>) value) : null;
	}

	// Every leaf under this node, by its dotted path below the node
	public Map<String, Object> getAll() {
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : root.entrySet()) {
			ConfigurationNode node = getNode(entry.getKey());
			if (node == null) {
				all.put(entry.getKey(), entry.getValue());
			} else {
				node.getAll().forEach((path, value) -> all.put(entry.getKey() + "." + path, value));
			}
		}
		return all;
	}

	// The keys of the map at a path, in file order, or null where there is no map
	public List<String> getKeys(String path) {
		ConfigurationNode node = getNode(path);
		return node == null ? null : new ArrayList<String>(node.root.keySet());
	}

	@SuppressWarnings("unchecked")
	public List<Object> getList(String path) {
		Object value = getProperty(path);
		return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
	}

	public String getString(String path, String def) {
		Object value = getProperty(path);
		return value == null ? def : value.toString();
	}

	public int getInt(String path, int def) {
		Object value = getProperty(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = getProperty(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}
}
