/*
 * Keeps one server-wide display name in a UTF-8 text file under the world folder, cached by file
 * path. Reads go through the cache and touch the disk only the first time a path is read. Writes
 * normalize the name, write the file, then update the cache. A null server, a missing file or a
 * read error falls back to the default name.
 */
package fr.belretix.eryndorrpcore.idcard;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class BaliseGlobalNameService {
	private static final String DEFAULT_NAME = "VILLE ROLEPLAY";
	private static final int MAX_LENGTH = 48;
	private static final Map<Path, String> CACHE = new ConcurrentHashMap<>();

	private BaliseGlobalNameService() {
	}

	public static String getDisplayName(MinecraftServer server) {
		if (server == null)
			return DEFAULT_NAME;
		Path filePath = getConfigPath(server);
		return CACHE.computeIfAbsent(filePath, BaliseGlobalNameService::readFromFile);
	}

	public static String setDisplayName(MinecraftServer server, String rawName) {
		if (server == null)
			return DEFAULT_NAME;
		String normalized = normalize(rawName);
		Path filePath = getConfigPath(server);
		try {
			Files.createDirectories(filePath.getParent());
			Files.writeString(filePath, normalized, StandardCharsets.UTF_8);
			// The cache is updated only after a successful write. If an IOException occurs,
			// readers keep the old value, yet the caller still gets the normalized name back.
			CACHE.put(filePath, normalized);
		} catch (IOException ignored) {
		}
		return normalized;
	}

	private static String readFromFile(Path filePath) {
		try {
			if (!Files.exists(filePath)) {
				return DEFAULT_NAME;
			}
			return normalize(Files.readString(filePath, StandardCharsets.UTF_8));
		} catch (IOException ignored) {
			return DEFAULT_NAME;
		}
	}

	private static Path getConfigPath(MinecraftServer server) {
		return server.getWorldPath(LevelResource.ROOT).resolve("eryndorrp_core").resolve("balise_display_name.txt");
	}

	private static String normalize(String value) {
		if (value == null)
			return DEFAULT_NAME;
		String cleaned = value.trim();
		if (cleaned.isEmpty())
			return DEFAULT_NAME;
		// Example: a 60-character name, once trimmed, keeps its first 48 characters.
		if (cleaned.length() > MAX_LENGTH) {
			cleaned = cleaned.substring(0, MAX_LENGTH);
		}
		return cleaned;
	}
}
