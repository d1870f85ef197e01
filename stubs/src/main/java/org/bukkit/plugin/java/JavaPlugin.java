// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.URLClassLoader;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	private final Server server = Bukkit.getServer();
	private final PluginDescriptionFile description = new PluginDescriptionFile((URLClassLoader) getClass().getClassLoader());
	private final Logger logger = Logger.getLogger(description.getName());
	private final File configFile = new File(server.getFolder(), "plugins/" + description.getName() + "/config.yml");
	private FileConfiguration config;

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		if (config == null) {
			config = new FileConfiguration();
		}
		// Unlike Bukkit, no config.yml bundled in the jar is applied as defaults.
		config.load(configFile);
	}

	public void saveConfig() {
		getConfig().save(configFile);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	/**
	 * Abstract here, unlike Bukkit, where it returns false by default.
	 */
	public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
