// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final Set<String> permissions = new HashSet<>();
	private boolean op;
	private GameMode gameMode = GameMode.SURVIVAL;
	private World world;

	public Player(String name, World world) {
		this.name = name;
		this.world = world;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public boolean hasPermission(String name) {
		// Being op grants nothing here, unlike Bukkit, where ops hold permissions whose default is
		// op.
		return permissions.contains(name);
	}

	public void addPermission(String name) {
		permissions.add(name);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean value) {
		op = value;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public World getWorld() {
		return world;
	}

	public void teleport(World world) {
		this.world = world;
	}
}
