package fr.belretix.eryndorrpcore.compat.emotecraft;

import fr.belretix.eryndorrpcore.EryndorrpCoreMod;
import fr.belretix.eryndorrpcore.config.RPCarryConfig;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

public class EmotecraftCompat {
    public static final String EMOTECRAFT_MODID = "emotecraft";

    private static Boolean emotecraftLoaded = null;

    // Client-side Emotecraft hook (IPlayerEntity), probed by reflection. Detection catches
    // Throwable so that both ClassNotFoundException and NoClassDefFoundError are handled.
    private static Class<?> iPlayerEntityClass = null;
    private static Method isPlayingEmoteMethod = null;

    // Server-side Emotecraft API (ServerEmoteAPI), probed by reflection.
    // Every call is wrapped in a try-catch(Throwable) and falls back to command-based
    // emote triggering.
    private static Class<?> serverEmoteApiClass = null;
    private static Method serverPlayEmoteMethod = null;
    private static Method serverGetEmoteMethod = null;

    public static boolean isEmotecraftLoaded() {
        // Detection and reflection lookup run once; the result and the resolved methods are cached
        // in static fields for all later calls.
        if (emotecraftLoaded == null) {
            emotecraftLoaded = ModList.get().isLoaded(EMOTECRAFT_MODID);
            if (emotecraftLoaded) {
                // Client-side: IPlayerEntity
                try {
                    iPlayerEntityClass = Class.forName("io.github.kosmx.emotes.main.mixinFunctions.IPlayerEntity");
                    isPlayingEmoteMethod = iPlayerEntityClass.getMethod("isPlayingEmote");
                    EryndorrpCoreMod.LOGGER.info("[EmotecraftCompat] Emotecraft client hook detected (IPlayerEntity).");
                } catch (Throwable t) {
                    EryndorrpCoreMod.LOGGER.debug("[EmotecraftCompat] IPlayerEntity reflection: {}", t.getMessage());
                }
                // Server-side: ServerEmoteAPI
                try {
                    serverEmoteApiClass = Class.forName("io.github.kosmx.emotes.api.events.server.ServerEmoteAPI");
                    // playEmote takes a keyframe animation type from the player animation library,
                    // so that class must resolve too. If it is absent, serverPlayEmoteMethod stays
                    // null and only commands are used.
                    Class<?> keyframeAnimClass = Class.forName("dev.kosmx.playerAnim.core.data.KeyframeAnimation");
                    serverPlayEmoteMethod = serverEmoteApiClass.getMethod("playEmote",
                            java.util.UUID.class, keyframeAnimClass, boolean.class);
                    serverGetEmoteMethod = serverEmoteApiClass.getMethod("getEmote", java.util.UUID.class);
                    EryndorrpCoreMod.LOGGER.info("[EmotecraftCompat] Emotecraft server hook detected (ServerEmoteAPI).");
                } catch (Throwable t) {
                    EryndorrpCoreMod.LOGGER.debug("[EmotecraftCompat] ServerEmoteAPI reflection: {}", t.getMessage());
                }
            }
        }
        return emotecraftLoaded;
    }

    /**
     * Checks whether the Emotecraft/Emotes compatibility is enabled in the config.
     */
    public static boolean isEmotecraftCompatEnabled() {
        // Before the config spec is loaded, each getter returns a hard-coded default. Here the
        // compat counts as enabled.
        if (RPCarryConfig.SPEC != null && RPCarryConfig.SPEC.isLoaded()) {
            return RPCarryConfig.EMOTECRAFT_COMPAT_ENABLED.get();
        }
        return true;
    }

    /**
     * Returns the configured carry emote name.
     */
    public static String getCarryEmoteName() {
        if (RPCarryConfig.SPEC != null && RPCarryConfig.SPEC.isLoaded()) {
            return RPCarryConfig.CARRY_EMOTE_NAME.get();
        }
        return "Sac \u00e0 patates";
    }

    /**
     * Returns the configured carry emote UUID (will be the primary lookup key).
     */
    public static String getCarryEmoteUuid() {
        if (RPCarryConfig.SPEC != null && RPCarryConfig.SPEC.isLoaded()) {
            return RPCarryConfig.CARRY_EMOTE_UUID.get();
        }
        return "7cfc15b9-a1d3-4f12-890d-b5ffdf54dc89";
    }

    /**
     * Returns whether we should force the carry emote to play.
     */
    public static boolean isCarryEmoteForced() {
        if (RPCarryConfig.SPEC != null && RPCarryConfig.SPEC.isLoaded()) {
            return RPCarryConfig.CARRY_EMOTE_FORCED.get();
        }
        return true;
    }

    /**
     * Returns whether auto-deploy of bundled emotes is enabled.
     */
    public static boolean shouldAutoDeploy() {
        if (RPCarryConfig.SPEC != null && RPCarryConfig.SPEC.isLoaded()) {
            return RPCarryConfig.AUTO_DEPLOY_BUNDLED_EMOTES.get();
        }
        return true;
    }

    /**
     * Initializes the compatibility layer.
     * If auto-deploy is enabled, deploys the bundled .emotecraft file to the emotes/ folder.
     */
    public static void init() {
        // Auto-deploy is read from config when init runs. If the spec is not yet loaded, the
        // default of true applies.
        if (!shouldAutoDeploy()) {
            return;
        }

        try {
            deployBundledEmote();
        } catch (Exception e) {
            EryndorrpCoreMod.LOGGER.warn("[EmotecraftCompat] Failed to auto-deploy bundled carry emote: {}", e.getMessage());
        }
    }

    /**
     * Deploys the bundled "Sac \u00e0 patates.emotecraft" to the emotes/ folder
     * in the game directory (client + server).
     * Supports both development (source files) and production (JAR resources) environments.
     */
    public static void deployBundledEmote() {
        // Both the emotes folder and its server subfolder receive copies, so one file serves
        // client and dedicated-server lookups.
        Path gameDir = FMLPaths.GAMEDIR.get();
        Path emotesDir = gameDir.resolve("emotes");
        Path serverEmotesDir = emotesDir.resolve("server");

        try {
            // Create directories immediately for visibility
            Files.createDirectories(emotesDir);
            Files.createDirectories(serverEmotesDir);

            // Try to load from resources first (works in JAR/IDE)
            byte[] bytes = null;
            String[] resourceNames = {
                "/assets/eryndorrp_core/emotes/Sac \u00e0 patates.emotecraft",
                "/assets/eryndorrp_core/emotes/sac_a_patates.emotecraft",
                "/assets/eryndorrpcore/emotes/Sac \u00e0 patates.emotecraft",
                "/assets/eryndorrpcore/emotes/sac_a_patates.emotecraft"
            };

            for (String resourcePath : resourceNames) {
                try (InputStream is = EmotecraftCompat.class.getResourceAsStream(resourcePath)) {
                    if (is == null) {
                        continue;
                    }
                    bytes = is.readAllBytes();
                }
                // Reached only when a stream was opened, so the first existing resource wins even
                // if it is empty. Later names are not tried, and an empty read leaves bytes at
                // length 0, which skips deployment below.
                break;
            }

            // Fallback: try filesystem (dev mode)
            if (bytes == null) {
                // This relative path is resolved against the process working directory, not the
                // game directory.
                Path devEmote = Paths.get("Assets", "Emotes", "Sac \u00e0 patates.emotecraft");
                if (Files.exists(devEmote)) {
                    bytes = Files.readAllBytes(devEmote);
                }
            }

            // Each file is written under two names, the accented display name and an ASCII
            // variant, to each of the two folders.
            if (bytes != null && bytes.length > 0) {
                // Copy to client emotes folder
                Path target1 = emotesDir.resolve("Sac \u00e0 patates.emotecraft");
                // A file is rewritten only when it is missing or its byte length differs from the
                // bundled copy. A same-length file with different content is left untouched, so an
                // edited copy of equal size survives redeploys.
                if (!Files.exists(target1) || Files.size(target1) != bytes.length) {
                    Files.write(target1, bytes);
                    EryndorrpCoreMod.LOGGER.info("[EmotecraftCompat] Deployed emote to: {}", target1);
                }

                // Copy to server emotes folder
                Path targetServer1 = serverEmotesDir.resolve("Sac \u00e0 patates.emotecraft");
                if (!Files.exists(targetServer1) || Files.size(targetServer1) != bytes.length) {
                    Files.write(targetServer1, bytes);
                    EryndorrpCoreMod.LOGGER.info("[EmotecraftCompat] Deployed server emote to: {}", targetServer1);
                }

                // Copy with alternative name as well
                Path target2 = emotesDir.resolve("sac_a_patates.emotecraft");
                if (!Files.exists(target2) || Files.size(target2) != bytes.length) {
                    Files.write(target2, bytes);
                }

                Path targetServer2 = serverEmotesDir.resolve("sac_a_patates.emotecraft");
                if (!Files.exists(targetServer2) || Files.size(targetServer2) != bytes.length) {
                    Files.write(targetServer2, bytes);
                }
            }
        } catch (Exception e) {
            EryndorrpCoreMod.LOGGER.warn("[EmotecraftCompat] Error deploying bundled emote: {}", e.getMessage());
        }
    }

    /**
     * Plays the configured carry emote on the carried player, via ServerEmoteAPI when
     * available, otherwise through server-side command execution.
     */
    public static void playCarryEmote(ServerPlayer carrier, ServerPlayer carried) {
        if (!isEmotecraftCompatEnabled()) return;
        if (!isEmotecraftLoaded()) return;

        // A player not attached to a server cannot run commands, so both the API and command
        // routes are skipped.
        MinecraftServer server = carried.server;
        if (server == null) return;

        // Try ServerEmoteAPI first; any failure falls back to commands.
        if (serverPlayEmoteMethod != null) {
            try {
                // UUID.fromString throws on a malformed configured value. The catch below turns
                // that into the command fallback rather than an aborted call.
                java.util.UUID emoteUuid = java.util.UUID.fromString(getCarryEmoteUuid());
                Object emote = null;
                if (serverGetEmoteMethod != null) {
                    emote = serverGetEmoteMethod.invoke(null, emoteUuid);
                }
                // getEmote may return null for an unknown UUID. In that case nothing is played and
                // control drops through to the command fallback instead of returning.
                if (emote != null) {
                    // Only play if we got a keyframe animation.
                    serverPlayEmoteMethod.invoke(null, carried.getUUID(), emote, true);
                    EryndorrpCoreMod.LOGGER.info("[EmotecraftCompat] Successfully triggered carry emote via ServerEmoteAPI for {}", carried.getScoreboardName());
                    return;
                }
            } catch (Throwable t) {
                EryndorrpCoreMod.LOGGER.debug("[EmotecraftCompat] ServerEmoteAPI invocation: {}", t.getMessage());
            }
        }

        // Command fallback: all of the following command formats are issued in turn:
        //   1. quoted name
        //   2. unquoted name (spaces replaced by underscores)
        //   3. bare UUID string
        try {
            // Permission level 4 lets the server source run the emotes command against any player.
            // Suppressed output keeps failed attempts of the fallback forms out of chat and logs.
            CommandSourceStack source = server.createCommandSourceStack()
                    .withSuppressedOutput()
                    .withPermission(4);

            String emoteName = getCarryEmoteName();
            String emoteUuid = getCarryEmoteUuid();
            boolean forced = isCarryEmoteForced();
            String targetName = carried.getScoreboardName();

            // 1. Try by quoted name
            String cmdByName = String.format("emotes play \"%s\" %s %b", emoteName, targetName, forced);
            // All three commands run unconditionally, one after another. A later form is still
            // issued when an earlier one succeeded, so the emote may be requested up to three
            // times.
            server.getCommands().performPrefixedCommand(source, cmdByName);

            // 2. Try by unquoted name as fallback
            String cmdByUnquoted = String.format("emotes play %s %s %b", emoteName.replace(" ", "_"), targetName, forced);
            server.getCommands().performPrefixedCommand(source, cmdByUnquoted);

            // 3. Try by UUID if present
            if (emoteUuid != null && !emoteUuid.isEmpty()) {
                String cmdByUuid = String.format("emotes play %s %s %b", emoteUuid, targetName, forced);
                server.getCommands().performPrefixedCommand(source, cmdByUuid);
            }

            EryndorrpCoreMod.LOGGER.debug("[EmotecraftCompat] Triggered carry emote command for {}", targetName);
        } catch (Exception e) {
            EryndorrpCoreMod.LOGGER.warn("[EmotecraftCompat] Failed to play carry emote command: {}", e.getMessage());
        }
    }

    /**
     * Stops any Emotecraft emote for a player via ServerEmoteAPI (if possible) and the stop command.
     */
    public static void stopCarryEmote(ServerPlayer carried) {
        // Unlike playCarryEmote, stopping does not check the compat config flag, so an emote is
        // still cleared after the compat is disabled.
        if (!isEmotecraftLoaded()) return;

        // Try ServerEmoteAPI first (playEmote with a null emote)
        if (serverPlayEmoteMethod != null) {
            try {
                // Passing a null animation asks the API to clear the player's emote. Any failure
                // is ignored because the stop command below runs regardless.
                serverPlayEmoteMethod.invoke(null, carried.getUUID(), null, false);
            } catch (Throwable t) {
                // fall through
            }
        }

        // Command
        MinecraftServer server = carried.server;
        if (server == null) return;

        try {
            CommandSourceStack source = server.createCommandSourceStack()
                    .withSuppressedOutput()
                    .withPermission(4);

            String targetName = carried.getScoreboardName();
            String cmd = String.format("emotes stop %s", targetName);
            server.getCommands().performPrefixedCommand(source, cmd);
            EryndorrpCoreMod.LOGGER.debug("[EmotecraftCompat] Stopped carry emote for {}", targetName);
        } catch (Exception e) {
            EryndorrpCoreMod.LOGGER.warn("[EmotecraftCompat] Failed to stop carry emote: {}", e.getMessage());
        }
    }

    /**
     * Checks if a player is playing an emote via IPlayerEntity.
     * When the player does not implement IPlayerEntity, or anything fails, returns false.
     */
    public static boolean isPlayerPlayingEmote(Player player) {
        // A false result means either "not playing" or "cannot tell"; callers cannot distinguish
        // the two.
        if (!isEmotecraftLoaded() || iPlayerEntityClass == null || isPlayingEmoteMethod == null) {
            return false;
        }
        try {
            // Check if the player implements IPlayerEntity
            if (!iPlayerEntityClass.isInstance(player)) {
                return false;
            }
            return (boolean) isPlayingEmoteMethod.invoke(player);
        } catch (Throwable e) {
            return false;
        }
    }
}
