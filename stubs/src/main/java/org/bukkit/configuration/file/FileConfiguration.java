// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Options options = new Options();
	private String header;
	private boolean copyHeader;
	private boolean copyDefaults;

	public class Options {
		public void header(String value) {
			header = value;
		}

		public void copyHeader(boolean value) {
			copyHeader = value;
		}

		public void copyDefaults(boolean value) {
			copyDefaults = value;
		}
	}

	public Options options() {
		return options;
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		return Objects.toString(get(path), null);
	}

	public List<String> getStringList(String path) {
		return get(path) instanceof List<?> items ? items.stream().map(String::valueOf).toList() : List.of();
	}

	public void load(File file) {
		values.clear();
		try {
			// A missing file leaves the values empty here, while Bukkit's load(File) throws
			// FileNotFoundException.
			Map<String, Object> read = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
			if (read != null) {
				values.putAll(read);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void save(File file) {
		Map<String, Object> saved = new LinkedHashMap<>(values);
		if (copyDefaults) {
			defaults.forEach(saved::putIfAbsent);
		}
		String text = new Yaml().dump(saved);
		if (copyHeader && header != null) {
			// Only the first line of a multi-line header gets the comment sign here, while Bukkit
			// prefixes every header line.
			text = "# " + header + "\n" + text;
		}
		try {
			Files.createDirectories(file.toPath().getParent());
			Files.writeString(file.toPath(), text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
