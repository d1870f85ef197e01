/*
 * A Bukkit plugin that stops players from switching into spectator mode and can also stop
 * teleports made while in spectator mode, either on every world or only on the worlds in the
 * config list. onEnable writes the default config keys to disk. Both event handlers read the live
 * config on every event, so a reload command changes their behaviour at once. Every player message
 * comes from the config, with '&' colour codes translated.
 */
package me.Lme.Spectator.Main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	List<String> worlds = new ArrayList<String>();

	
	@Override
	public void onEnable() {
		getLogger().info("Enabled " + getDescription().getName() + " v" + getDescription().getVersion());
		Bukkit.getPluginManager().registerEvents(this, this);
		FileConfiguration config = this.getConfig();
		
		// These names only seed the default Worlds list, which is used when the key is missing
		// from the file.
		worlds.add("world");
		worlds.add("world_nether");
		worlds.add("world_the_end");
		
		config.addDefault("UsePerWorld", false);
		config.addDefault("Worlds", worlds);
		config.addDefault("TeleportBlock", false);
		config.addDefault("NoPermMsg", "&4You don't have permission to go into spectator mode!");
		config.addDefault("ReloadedMsg", "&aSpectate Disabler config has been reloaded!");
		config.addDefault("NoPermReloadMsg", "&4You do not have permission to use this command!");
		config.addDefault("NoTpPermMsg", "&4You do not have permission to teleport while on spectator mode! Change gamemodes then try again!");
		
		config.options().header("If use per world is enabled, only worlds in the list will have spectator mode blocked.");
		config.options().copyHeader(true);
		// With copyDefaults on, saveConfig writes any missing default keys into the file and keeps
		// values already there.
		config.options().copyDefaults(true);
		saveConfig();
	}

	@Override
	public void onDisable() {
		getLogger().info("Disabled " + getDescription().getName() + " v" + getDescription().getVersion());
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){ 
		// commandLabel is the alias that was typed, so each command is matched by both names.
		// Returning true means Bukkit never shows a usage message.
		if(commandLabel.equalsIgnoreCase("spectatereload") || commandLabel.equalsIgnoreCase("sreload")) {
			if(!(sender.hasPermission("spectator.reload")) && !(sender.hasPermission("spectator.*"))) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoPermReloadMsg")));
			} else {
				reloadConfig();
				// Saving after the reload writes the reloaded values back, together with any
				// defaults that are still missing.
				saveConfig();
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ReloadedMsg"))); 
			}
		}
		if(commandLabel.equalsIgnoreCase("spectatever") || commandLabel.equalsIgnoreCase("sver")) {
			if(!(sender.hasPermission("spectator.version")) && !(sender.hasPermission("spectator.*"))) {
				// The version command uses the same denial message as reload.
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoPermReloadMsg")));
			} else {
				sender.sendMessage("Spectate Disabler Version: " + getDescription().getVersion());
			}
		}
		return true;
	} 
	
	
	
	@EventHandler
	public void onPlayerTeleportEvent(PlayerTeleportEvent e) { 
		Player p = e.getPlayer(); 
		// A teleport is blocked only if TeleportBlock is on, the player is in spectator mode, and
		// the player is neither op nor holds spectator.tpbypass.
		if(getConfig().getBoolean("TeleportBlock") && p.getGameMode() == GameMode.SPECTATOR && (!p.isOp() && !p.hasPermission("spectator.tpbypass"))) {
			if(getConfig().getBoolean("UsePerWorld")) {
				for(String world : getConfig().getStringList("Worlds")) {
					// This compares World objects by reference. A listed world that is not loaded
					// returns null, so it never matches.
					if(p.getWorld() == getServer().getWorld(world)) {
						e.setCancelled(true);
						p.sendMessage(sendNoTpPermMsg());
						break;
					}
				}
			} else {
				e.setCancelled(true);
				p.sendMessage(sendNoTpPermMsg());
			}
		} else if(getConfig().getBoolean("TeleportBlock") && p.getGameMode() == GameMode.SPECTATOR && (p.hasPermission("spectator.tpbypass") || p.hasPermission("*") || p.hasPermission("spectator.*"))) {
			e.setCancelled(false);
		}
	}
	
	private String sendNoTpPermMsg() {
		return ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoTpPermMsg"));
	}
	
	@EventHandler
	public void gm(PlayerGameModeChangeEvent event) {
		Player p = event.getPlayer();
		if(event.getNewGameMode() == GameMode.SPECTATOR) {
			// Holding spectator.bypass always allows the switch. Unlike the teleport check, op
			// status alone is not checked here.
			if(p.hasPermission("spectator.bypass")) {
				return;
			} else {
				if(!getConfig().getBoolean("UsePerWorld")) {			
					event.setCancelled(true);
					p.sendMessage(sendNoPermMsg());
				} else { 
					String playerWorld = p.getWorld().getName();
					String disabledWorld = null;
					for(String world : getConfig().getStringList("Worlds")) {
						// skip configured worlds that are not loaded
						if(getServer().getWorld(world) == null) {
							continue;
						}
						// The name is taken from the loaded world and then compared without regard
						// to case.
						disabledWorld = getServer().getWorld(world).getName();
						if(playerWorld.equalsIgnoreCase(disabledWorld)) {
							event.setCancelled(true);
							p.sendMessage(sendNoPermMsg());
							break;
						}
					}
				}
			}
		} 
	}
	
	private String sendNoPermMsg() {
		return ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoPermMsg"));
	}
}
