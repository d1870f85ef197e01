/*
 * Checks each plugin jar named in the ValueSource lists by loading it into a fresh
 * org.bukkit.Server over a temporary folder. Each test first writes or omits config.yml, then
 * loads the jar, whose enable step reads that file. Console lines then go through Server.handle,
 * and the printed output is captured and compared. Some tests also reread the config file to see
 * what the plugin saved.
 */
package me.Lme.Spectator.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

// The jobs of ../shared/JOBS.md, for each part's jar in the stand-in server.
class SpectateDisablerTest {
	static final String NO_COMMAND = "[a] \u00a74You do not have permission to use this command!\n";
	/**
	 * These are checked with endsWith: the tail of the plugin's denial message, then the server's
	 * status line showing that the mode or world did not change.
	 */
	static final String NO_SPECTATOR = "into spectator mode!\na is in SURVIVAL\n";
	static final String NO_TP = "try again!\na is in world\n";

	@TempDir
	Path folder;
	/**
	 * Each start call sets this to the plugin's config path under the temporary folder.
	 */
	Path config;
	Server server;

	void start(String part, String text) throws Exception {
		config = folder.resolve("plugins/SpectateDisabler/config.yml");
		// The file must exist before load, because the plugin reads it on enable. With null, no
		// file is written, so the plugin starts from its defaults alone.
		if (text != null) {
			Files.createDirectories(config.getParent());
			Files.writeString(config, text);
		}
		// A new Server replaces the one in Bukkit and has no players, so a test that calls start
		// again must join its players again.
		server = new Server(folder.toFile());
		server.load(new File("../" + part + "/target/" + part + "-1.0.jar"));
	}

	String send(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Server and Player print straight to System.out, so output is captured by swapping the
		// stream. The finally block restores the console even when handle throws.
		System.setOut(new PrintStream(out, true));
		try {
			for (String line : lines) {
				server.handle(line);
			}
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	@ParameterizedTest
	@ValueSource(strings = {"001_Main", "002_Main"})
	void enableWritesHeaderAndDefaultsAndKeepsValues(String part) throws Exception {
		start(part, "TeleportBlock: true\n");
		String text = Files.readString(config);
		assertTrue(text.startsWith("# If use per world is enabled,"));
		assertTrue(text.matches("(?s).*TeleportBlock: true.*UsePerWorld: false.*world_the_end.*NoPermMsg.*ReloadedMsg.*NoPermReloadMsg.*NoTpPermMsg.*"));
		// Only the 001_Main jar writes a VersionMsg key.
		assertEquals(part.equals("001_Main"), text.contains("VersionMsg"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"001_Main", "002_Main"})
	void reloadNeedsPermissionAndRereadsTheFile(String part) throws Exception {
		start(part, null);
		// The file is overwritten after enable, so the reply can only show Done if the reload
		// rereads the file.
		Files.writeString(config, "ReloadedMsg: '&bDone'\n");
		assertEquals(NO_COMMAND, send("join a world", "a /spectatereload"));
		assertEquals("[a] \u00a7bDone\n", send("a perm spectator.reload", "a /sreload"));
		// The overwritten file held only ReloadedMsg, so NoPermMsg showing up again means the
		// reload saved the defaults back.
		assertTrue(Files.readString(config).contains("NoPermMsg:"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"001_Main", "002_Main"})
	void versionNeedsPermission(String part) throws Exception {
		start(part, null);
		assertEquals(NO_COMMAND, send("join a world", "a /sver"));
		assertTrue(send("a perm spectator.version", "a /spectatever").endsWith(" Version: 1.0\n"));
		// With no player name, the command runs as the server, which holds every permission.
		assertTrue(send("/sver").endsWith(" Version: 1.0\n"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"001_Main", "002_Main"})
	void switchIntoSpectatorIsBlocked(String part) throws Exception {
		start(part, null);
		assertTrue(send("join a world", "a gamemode spectator").endsWith(NO_SPECTATOR));
		assertEquals("a is in CREATIVE\n", send("a gamemode creative"));
		assertEquals("a is in SPECTATOR\n", send("a perm spectator.bypass", "a gamemode spectator"));
		// Case differs between World_Nether and the joined world_nether, and the list names a
		// world that does not exist. The block must still apply.
		start(part, "UsePerWorld: true\nWorlds: [missing, World_Nether]\n");
		assertTrue(send("join a world_nether", "a gamemode spectator").endsWith(NO_SPECTATOR));
		// Player b is in world, which is not listed, so the switch goes through.
		assertEquals("b is in SPECTATOR\n", send("join b world", "b gamemode spectator"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"001_Main", "002_Main"})
	void teleportInSpectatorIsBlocked(String part) throws Exception {
		startSpectator(part, null, "world");
		assertEquals("a is in nether\n", send("a tp nether"));
		startSpectator(part, "TeleportBlock: true\n", "world");
		assertTrue(send("a tp nether").endsWith(NO_TP));
		// Being op lets the player past the teleport block.
		assertEquals("a is in nether\n", send("a op", "a tp nether"));
		startSpectator(part, "TeleportBlock: true\nUsePerWorld: true\nWorlds: [world]\n", "lobby");
		// The move from the unlisted lobby world is allowed, and the move back from the listed
		// world is blocked. So the check follows the world the player leaves, not the one they go
		// to.
		assertEquals("a is in world\n", send("a tp world"));
		assertTrue(send("a tp lobby").endsWith(NO_TP));
	}

	void startSpectator(String part, String text, String world) throws Exception {
		start(part, text);
		// The bypass permission is needed to enter spectator mode at all, and it is given before
		// the switch.
		send("join a " + world, "a perm spectator.bypass", "a gamemode spectator");
	}
}
