// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> map;

	public PluginDescriptionFile(URLClassLoader loader) {
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			map = new Yaml().load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getName() {
		return (String) map.get("name");
	}

	public String getVersion() {
		return (String) map.get("version");
	}

	public String getMain() {
		return (String) map.get("main");
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		// Without a commands key this gives null, where Bukkit gives an empty map.
		return (Map<String, Map<String, Object>>) map.get("commands");
	}
}
