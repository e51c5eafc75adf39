/*
 * Declares stamina compatibility settings in one spec section and exposes each through a getter
 * that works before the spec is loaded. Every getter returns the stored value once SPEC is loaded.
 * Otherwise, or when reading throws, it falls back to the same default the definition declares,
 * true or 3000.
 */
package fr.belretix.eryndorrpcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for ParCool compatibility and stamina options.
 */
public class RPParCoolConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue PARCOOL_COMPAT_ENABLED;
    public static final ModConfigSpec.IntValue BASE_STAMINA;
    public static final ModConfigSpec.BooleanValue FORCE_INITIAL_RECOVERY;

    static {
        BUILDER.push("ParCool Compatibility Settings");

        PARCOOL_COMPAT_ENABLED = BUILDER
                .comment("Activer la synchronisation et la gestion de la stamina avec le mod ParCool. Défaut: true")
                .define("parcoolCompatEnabled", true);

        // Bounded between 10 and 100000. getBaseStamina is the guarded way to read it, and
        // EryndorRPCoreConfig also exposes this handle as PARCOOL_BASE_STAMINA.
        BASE_STAMINA = BUILDER
                .comment("Endurance (stamina) de base maximale accordée au joueur lorsque le mod ParCool est installé. Défaut: 3000")
                .defineInRange("baseStamina", 3000, 10, 100000);

        FORCE_INITIAL_RECOVERY = BUILDER
                .comment("Recharger l'endurance au maximum lorsque le joueur se connecte ou réapparaît. Défaut: true")
                .define("forceInitialRecovery", true);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    // Getters
    public static boolean isParCoolCompatEnabled() {
        if (SPEC != null && SPEC.isLoaded()) {
            try {
                return PARCOOL_COMPAT_ENABLED.get();
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    /**
     * Both fallback paths return 3000, so a caller cannot tell an unloaded spec from a configured
     * value of 3000.
     */
    public static int getBaseStamina() {
        if (SPEC != null && SPEC.isLoaded()) {
            try {
                return BASE_STAMINA.get();
            } catch (Exception e) {
                return 3000;
            }
        }
        return 3000;
    }

    /**
     * Every fallback path returns true, so initial recovery is treated as on whenever the stored
     * value is unavailable.
     */
    public static boolean shouldForceInitialRecovery() {
        if (SPEC != null && SPEC.isLoaded()) {
            try {
                return FORCE_INITIAL_RECOVERY.get();
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }
}
