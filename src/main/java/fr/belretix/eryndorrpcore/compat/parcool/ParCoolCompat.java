/*
 * Aligns each player's ParCool max stamina with a configured value, using the attribute registry
 * and reflection instead of a compile-time link to ParCool. isParCoolLoaded caches whether the mod
 * is present and, if it is, makes a one-time lookup of ParCool's Stamina get and recover methods.
 * The max-stamina attribute is found by id in the registry on each call. The default player value
 * is set during attribute modification, applyParCoolStamina updates a single player and can refill
 * their stamina, and updateAllOnlinePlayers repeats that for everyone online. Each path returns
 * quietly when the mod is absent, the compat is disabled, or the attribute is not registered.
 */
package fr.belretix.eryndorrpcore.compat.parcool;

import fr.belretix.eryndorrpcore.EryndorrpCoreMod;
import fr.belretix.eryndorrpcore.config.RPParCoolConfig;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;

public class ParCoolCompat {
    public static final String PARCOOL_MODID = "parcool";

    /**
     * If no attribute is registered under this id, the methods that depend on it do nothing.
     */
    public static final ResourceLocation PARCOOL_MAX_STAMINA_ID = ResourceLocation.fromNamespaceAndPath(PARCOOL_MODID, "max_stamina");

    private static Boolean parcoolLoaded = null;

    // Stamina API reflection caches
    private static boolean staminaApiInitialized = false;
    /**
     * get is invoked with a null receiver, so it is used as a static method; recover is then
     * called on the instance it returns.
     */
    private static Method staminaGetMethod = null;
    private static Method staminaRecoverMethod = null;

    public static boolean isParCoolLoaded() {
        if (parcoolLoaded == null) {
            parcoolLoaded = ModList.get().isLoaded(PARCOOL_MODID);
            if (parcoolLoaded) {
                EryndorrpCoreMod.LOGGER.info("[ParCoolCompat] ParCool mod detected, initializing compatibility hooks.");
                initStaminaApi();
            }
        }
        return parcoolLoaded;
    }

    private static synchronized void initStaminaApi() {
        if (staminaApiInitialized) return;
        // Set before the lookup, so a failure is not retried; the handles stay null and
        // recoverStamina becomes a no-op.
        staminaApiInitialized = true;

        try {
            Class<?> staminaClass = Class.forName("com.alrex.parcool.api.Stamina");
            staminaGetMethod = staminaClass.getMethod("get", Player.class);
            staminaRecoverMethod = staminaClass.getMethod("recover", int.class);
            EryndorrpCoreMod.LOGGER.info("[ParCoolCompat] ParCool Stamina API initialized successfully.");
        } catch (Throwable t) {
            EryndorrpCoreMod.LOGGER.debug("[ParCoolCompat] ParCool Stamina API reflection: {}", t.getMessage());
        }
    }

    /**
     * Registers the configured base max stamina as the player default attribute value.
     */
    public static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
        if (!isParCoolLoaded() || !RPParCoolConfig.isParCoolCompatEnabled()) return;

        try {
            Optional<Holder.Reference<Attribute>> holderOpt = BuiltInRegistries.ATTRIBUTE.getHolder(PARCOOL_MAX_STAMINA_ID);
            if (holderOpt.isPresent()) {
                double baseStamina = RPParCoolConfig.getBaseStamina();
                // Makes the configured value the player type's default, so with a config value of
                // 2000 a newly created player's attribute starts at 2000.
                event.add(EntityType.PLAYER, holderOpt.get(), baseStamina);
                EryndorrpCoreMod.LOGGER.info("[ParCoolCompat] Registered ParCool default base max stamina attribute: {}", baseStamina);
            }
        } catch (Throwable t) {
            EryndorrpCoreMod.LOGGER.warn("[ParCoolCompat] Failed to set default attribute in EntityAttributeModificationEvent: {}", t.getMessage());
        }
    }

    /**
     * Sets matching ParCool max stamina.
     */
    public static void applyParCoolStamina(Player player) {
        if (player == null) return;
        if (!isParCoolLoaded() || !RPParCoolConfig.isParCoolCompatEnabled()) return;

        try {
            Optional<Holder.Reference<Attribute>> holderOpt = BuiltInRegistries.ATTRIBUTE.getHolder(PARCOOL_MAX_STAMINA_ID);
            if (holderOpt.isPresent()) {
                AttributeInstance inst = player.getAttribute(holderOpt.get());
                if (inst != null) {
                    double targetStamina = RPParCoolConfig.getBaseStamina();

                    // Exact double comparison: with a base of 1000 and a config of 1500 the base
                    // is set to 1500, and the next call finds them equal and skips the write and
                    // the log line.
                    if (inst.getBaseValue() != targetStamina) {
                        inst.setBaseValue(targetStamina);
                        EryndorrpCoreMod.LOGGER.debug("[ParCoolCompat] Updated ParCool max stamina to {} for player {}", targetStamina, player.getScoreboardName());
                    }

                    // Force recover stamina to max if enabled
                    if (RPParCoolConfig.shouldForceInitialRecovery()) {
                        // The cast truncates, so a configured 1500.7 recovers 1500.
                        recoverStamina(player, (int) targetStamina);
                    }
                }
            }
        } catch (Throwable t) {
            EryndorrpCoreMod.LOGGER.debug("[ParCoolCompat] Error applying ParCool stamina to {}: {}", player.getScoreboardName(), t.getMessage());
        }
    }

    /**
     * Recover custom player stamina via reflection.
     */
    public static void recoverStamina(Player player, int amount) {
        // Does not check the config switch, so it relies on callers such as applyParCoolStamina to
        // have checked it.
        if (!isParCoolLoaded() || staminaGetMethod == null || staminaRecoverMethod == null) return;
        try {
            Object staminaInstance = staminaGetMethod.invoke(null, player);
            if (staminaInstance != null) {
                staminaRecoverMethod.invoke(staminaInstance, amount);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Reapplies the configured max stamina to all online players.
     */
    public static void updateAllOnlinePlayers(MinecraftServer server) {
        if (server == null) return;
        if (!isParCoolLoaded() || !RPParCoolConfig.isParCoolCompatEnabled()) return;

        // Applies to each online player in turn, with the same checks and optional refill as a
        // single join.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            applyParCoolStamina(player);
        }
    }
}
