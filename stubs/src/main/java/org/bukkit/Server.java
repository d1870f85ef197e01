// Stand-in for the Bukkit server: loads plugin jars, then runs actions from stdin.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike Bukkit's Server interface, this class drives play itself: handle turns one console line
 * into a join, command, permission change, or game-mode or teleport event, and it applies the
 * event's change only when no listener cancelled it.
 */
public class Server implements CommandSender {
	private static final String USAGE = "Usage: join <player> <world>, [<player>] /<label> [args], <player> op|perm <permission>|gamemode <mode>|tp <world>, stop";
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();

	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		for (String jar : args) {
			server.load(new File(jar));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// The word stop ends the loop, and onDisable then runs for each loaded plugin.
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				server.handle(line);
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			}
		}
		server.stop();
	}

	public File getFolder() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}

	public boolean hasPermission(String name) {
		return true;
	}

	public World getWorld(String name) {
		return worlds.get(name.toLowerCase());
	}

	private World world(String name) {
		return worlds.computeIfAbsent(name.toLowerCase(), key -> new World(name));
	}

	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		String main = new PluginDescriptionFile(loader).getMain();
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
		plugins.add(plugin);
		plugin.onEnable();
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	public void handle(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split("\\s+");
		String value = words.length == 3 ? words[2] : null;
		if (words[0].equals("join") && value != null) {
			players.put(words[1], new Player(words[1], world(value)));
			return;
		}
		Player player = players.get(words[0]);
		String action = player == null || words.length < 2 ? "" : words[1];
		if (words[0].startsWith("/")) {
			// A line that starts with a slash runs as this server, whose hasPermission always
			// gives true.
			command(this, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
		} else if (action.startsWith("/")) {
			command(player, action.substring(1), Arrays.copyOfRange(words, 2, words.length));
		} else if (action.equals("op") && words.length == 2) {
			player.setOp(true);
		} else if (action.equals("perm") && value != null) {
			player.addPermission(value);
		} else if (action.equals("gamemode") && value != null) {
			PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(player, GameMode.valueOf(value.toUpperCase()));
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				player.setGameMode(event.getNewGameMode());
			}
			System.out.println(words[0] + " is in " + player.getGameMode());
		} else if (action.equals("tp") && value != null) {
			PlayerTeleportEvent event = new PlayerTeleportEvent(player);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				player.teleport(world(value));
			}
			System.out.println(words[0] + " is in " + player.getWorld().getName());
		} else {
			System.out.println(USAGE);
		}
	}

	private void command(CommandSender sender, String label, String[] args) {
		for (JavaPlugin plugin : plugins) {
			for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
				List<?> aliases = (List<?>) entry.getValue().getOrDefault("aliases", List.of());
				if (label.equalsIgnoreCase(entry.getKey()) || aliases.stream().anyMatch(name -> label.equalsIgnoreCase(name.toString()))) {
					// Unlike Bukkit, the return value is ignored, so no usage text is printed when
					// onCommand gives false, and the Command object carries no data.
					plugin.onCommand(sender, new Command(), label, args);
					return;
				}
			}
		}
		System.out.println("Unknown command: " + label);
	}
}
