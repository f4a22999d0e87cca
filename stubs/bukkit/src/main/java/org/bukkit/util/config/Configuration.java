// Stand-in of the CraftBukkit API's Configuration: a YAML file, read and written by dotted paths.
package org.bukkit.util.config;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class Configuration extends ConfigurationNode {
	private final File file;

	public Configuration(File file) {
		super(new LinkedHashMap<String, Object>());
		this.file = file;
	}

	// Reads the file again; a missing or empty file is an empty configuration
	public void load() {
		root = new LinkedHashMap<String, Object>();
		if (!file.exists()) {
			return;
		}
		try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			Map<String, Object> loaded = new Yaml().load(reader);
			if (loaded != null) {
				root = loaded;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Writes the file, making its folder
	public void save() {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(root, writer);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
