/*
 * Maps profile UUIDs to local image paths, keeps that map in a properties file under the game
 * directory, and turns the files into registered dynamic textures on demand. The file is read once
 * per session by loadIfNeeded; setIconPath and clearIconPath rewrite it and drop any cached
 * texture so the next getTexture rereads the image. getTexture keeps three caches keyed by profile
 * id: the texture object, its registered location and the path it came from, which unloadTexture
 * clears together.
 */
package fr.belretix.eryndorrpcore.client.profile;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public final class LocalProfileIconStore {
    private static final Path STORE_PATH = FMLPaths.GAMEDIR.get().resolve("eryndorrp_core").resolve("profile_icons.properties");
    /**
     * Set before reading, so a missing or unreadable file is not retried later in the session.
     */
    private static boolean loaded = false;
    private static final Map<UUID, String> iconPaths = new HashMap<>();
    private static final Map<UUID, String> loadedTextureSource = new HashMap<>();
    private static final Map<UUID, ResourceLocation> textureIds = new HashMap<>();
    private static final Map<UUID, DynamicTexture> dynamicTextures = new HashMap<>();

    private LocalProfileIconStore() {}

    /**
     * True only when a non-blank path is stored and a file still exists there; whether it is a
     * readable image is not checked.
     */
    public static boolean hasLocalPhoto(UUID profileId) {
        loadIfNeeded();
        String path = iconPaths.get(profileId);
        return path != null && !path.isBlank() && Files.exists(Path.of(path));
    }

    public static void setIconPath(UUID profileId, String absolutePath) {
        loadIfNeeded();
        iconPaths.put(profileId, absolutePath);
        save();
        unloadTexture(profileId);
    }

    public static void clearIconPath(UUID profileId) {
        loadIfNeeded();
        iconPaths.remove(profileId);
        save();
        unloadTexture(profileId);
    }

    /**
     * Returns null for a null client, no stored path, a vanished file or an unreadable image; in
     * every null case but the first, stale caches for the profile are released.
     */
    public static ResourceLocation getTexture(Minecraft minecraft, UUID profileId) {
        if (minecraft == null) {
            return null;
        }
        loadIfNeeded();
        String pathString = iconPaths.get(profileId);
        if (pathString == null || pathString.isBlank()) {
            unloadTexture(profileId);
            return null;
        }
        Path path = Path.of(pathString);
        if (!Files.exists(path)) {
            unloadTexture(profileId);
            return null;
        }
        String currentSource = loadedTextureSource.get(profileId);
        ResourceLocation cachedTexture = textureIds.get(profileId);
        // Reuse the registered texture while it still comes from the same file
        if (cachedTexture != null && pathString.equals(currentSource)) {
            return cachedTexture;
        }
        unloadTexture(profileId);
        try (InputStream inputStream = Files.newInputStream(path)) {
            NativeImage image = NativeImage.read(inputStream);
            DynamicTexture texture = new DynamicTexture(image);
            // The id is the UUID with dashes removed, e.g. 123e4567-e89b-... gives
            // local_profile_icon/123e4567e89b..., so each profile always maps to the same
            // location.
            ResourceLocation textureId = ResourceLocation.fromNamespaceAndPath(
                    "eryndorrp_core",
                    "local_profile_icon/" + profileId.toString().replace("-", "")
            );
            minecraft.getTextureManager().register(textureId, texture);
            dynamicTextures.put(profileId, texture);
            textureIds.put(profileId, textureId);
            loadedTextureSource.put(profileId, pathString);
            return textureId;
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Closes the cached texture and forgets its location and source path; the location is not
     * unregistered from the texture manager here.
     */
    private static void unloadTexture(UUID profileId) {
        DynamicTexture texture = dynamicTextures.remove(profileId);
        if (texture != null) {
            texture.close();
        }
        textureIds.remove(profileId);
        loadedTextureSource.remove(profileId);
    }

    private static void loadIfNeeded() {
        if (loaded) {
            return;
        }
        loaded = true;
        iconPaths.clear();
        if (!Files.exists(STORE_PATH)) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream inputStream = Files.newInputStream(STORE_PATH)) {
            properties.load(inputStream);
            // Keys that are not UUIDs are skipped by the IllegalArgumentException catch and blank
            // paths are dropped, so a hand-edited file still loads its usable entries.
            for (String key : properties.stringPropertyNames()) {
                try {
                    UUID profileId = UUID.fromString(key);
                    String path = properties.getProperty(key, "");
                    if (!path.isBlank()) {
                        iconPaths.put(profileId, path);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Rewrites the whole file from the map, creating the parent directory first; I/O errors are
     * swallowed, leaving the change in memory only.
     */
    private static void save() {
        Properties properties = new Properties();
        for (Map.Entry<UUID, String> entry : iconPaths.entrySet()) {
            properties.setProperty(entry.getKey().toString(), entry.getValue());
        }
        try {
            Files.createDirectories(STORE_PATH.getParent());
            try (OutputStream outputStream = Files.newOutputStream(STORE_PATH)) {
                properties.store(outputStream, "Local profile icon paths");
            }
        } catch (IOException ignored) {
        }
    }
}
