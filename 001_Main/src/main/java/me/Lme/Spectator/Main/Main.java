/*
 * Stops players from switching into spectator mode and, if configured, from teleporting while they
 * are in it. On enable it registers itself as the event listener and writes any missing config
 * keys to disk. Both event handlers read the config each time an event fires, so after the reload
 * command they use the new values without a restart. When UsePerWorld is true, each handler blocks
 * only in worlds named in the Worlds list; otherwise it blocks in every world. Messages are stored
 * with '&' colour codes, which are turned into chat colours when they are sent.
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
	
	/**
	 * Default world names for the Worlds key; the handlers read the list from the config, not from
	 * this field.
	 */
	List<String> worlds = new ArrayList<String>();
	
	public void onEnable(){
		getLogger().info("Enabled " + this.getDescription().getName() + " v"
				+ this.getDescription().getVersion());
		Bukkit.getPluginManager()
		.registerEvents(this, this);

		final FileConfiguration config = getConfig();

		worlds.add("world"); 
		worlds.add("world_nether");
		worlds.add("world_the_end");

		// addDefault with copyDefaults(true) and then saveConfig adds keys the file lacks and
		// keeps values it already has.
		config.addDefault("UsePerWorld", false);
		config.addDefault("Worlds", worlds);
		config.addDefault("TeleportBlock", false);
		config.addDefault("NoPermMsg", "&4You don't have permission to go into spectator mode!");
		config.addDefault("ReloadedMsg", "&aSpectate Disabler config has been reloaded!");
		config.addDefault("VersionMsg", "SpectateDisabler Version: " + this.getDescription().getVersion());
		config.addDefault("NoPermReloadMsg", "&4You do not have permission to use this command!");
		config.addDefault("NoTpPermMsg", "&4You do not have permission to teleport while on spectator mode! Change gamemodes then try again!");
		config.options().header("If use per world is enabled, only worlds in the list will have spectator mode blocked.");
		config.options().copyHeader(true);
		config.options().copyDefaults(true);
		saveConfig();
	}
	public void onDisable(){
		getLogger().info("Disabled " + this.getDescription().getName() + " v" + this.getDescription().getVersion());
	}
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		// Matches the alias the sender typed, so only these four labels act; every other label
		// still returns true, so Bukkit shows no usage text.
		if(commandLabel.equalsIgnoreCase("spectatereload") || commandLabel.equalsIgnoreCase("sreload")){
			if(sender.hasPermission("spectator.reload") || sender.hasPermission("spectator.*")){
				// reloadConfig rereads the file from disk, and saveConfig then writes the loaded
				// values back.
				reloadConfig();
				saveConfig();
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ReloadedMsg")));
			}else{
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoPermReloadMsg")));
			}
		}
		if(commandLabel.equalsIgnoreCase("spectatever") || commandLabel.equalsIgnoreCase("sver")){
			if(sender.hasPermission("spectator.version") || sender.hasPermission("spectator.*")){
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("VersionMsg")));
			}else{
				// The version command reuses the reload denial message.
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoPermReloadMsg")));
			}
		}
		return true;
	}
	@EventHandler
	public void onPlayerTeleportEvent(PlayerTeleportEvent e){
		Player p = e.getPlayer();
   		// Checked first, so teleports are left alone unless TeleportBlock is true.
   		if(!getConfig().getBoolean("TeleportBlock")) {
		    return;
		}
		// Operators and holders of spectator.tpbypass may teleport freely in spectator mode.
		if(p.getGameMode() == GameMode.SPECTATOR && 
				(!p.isOp() && !p.hasPermission("spectator.tpbypass"))) {

			if(!getConfig().getBoolean("UsePerWorld")) {
				e.setCancelled(true); 
			    p.sendMessage(sendNoTpPermMsg());
			}

		    if(getConfig().getBoolean("UsePerWorld")) {
		    	for(String world : getConfig().getStringList("Worlds")) {
				    // Compares World objects by reference; a listed name with no loaded world
				    // gives null, which never equals the player's world.
				    if(p.getWorld() == getServer().getWorld(world)) {
				    	e.setCancelled(true); 
				    	p.sendMessage(sendNoTpPermMsg());
				    	return;
				    }
		    	}
		    }
		}
	}
	private String sendNoTpPermMsg(){
		return (ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoTpPermMsg")));
	}
	@EventHandler
	public void gm(PlayerGameModeChangeEvent event){
		Player p = event.getPlayer();
		// Only a change into spectator is checked; a change out of spectator is never cancelled.
		if(event.getNewGameMode() == GameMode.SPECTATOR){
			if(p.hasPermission("spectator.bypass")){
				return; 
			}
			if(!getConfig().getBoolean("UsePerWorld")){
				
				event.setCancelled(true);
				p.sendMessage(sendNoPermMsg());
				return;
				
			}
			String playerWorld = p.getWorld().getName();
		    String disabledWorld = null;
		    // Example: with Worlds = [world, world_nether] and the player in world_nether, the
		    // first entry differs, the second matches, so the change is cancelled. Names of
		    // unloaded worlds are skipped.
		    for(String world : getConfig().getStringList("Worlds")){
		        if(getServer().getWorld(world) == null){
		        	continue;
		        }
		        disabledWorld = getServer().getWorld(world).getName();
		        if(playerWorld.equalsIgnoreCase(disabledWorld)){
		            event.setCancelled(true);
		            p.sendMessage(sendNoPermMsg());
		            break;
		        }
		    }
		}
		return;
	}
	private String sendNoPermMsg(){
		return (ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoPermMsg")));
	}
		
}
