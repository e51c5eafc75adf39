/*
 * Collects a few setting handles from the specialised config classes into one class, so callers
 * can reach chat, carry, medical and stamina values from one place. Each field holds the same
 * handle object as its source field, so reading it gives whatever the source spec has loaded.
 */
package fr.belretix.eryndorrpcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Aggregates selected configuration values defined in the specialized config classes.
 */
public class EryndorRPCoreConfig {

    // Medical
    public static final ModConfigSpec.ConfigValue<Integer> NATURAL_REGEN_INTERVAL = RPMedicalConfig.NATURAL_REGEN_INTERVAL;

    // Chat
    public static final ModConfigSpec.ConfigValue<Double> RP_COMMAND_RANGE = RPChatConfig.RP_COMMAND_RANGE;
    public static final ModConfigSpec.ConfigValue<Integer> ROLL_DEFAULT_MAX = RPChatConfig.ROLL_DEFAULT_MAX;

    // Carry
    public static final ModConfigSpec.ConfigValue<String> CARRY_EMOTE_NAME = RPCarryConfig.CARRY_EMOTE_NAME;
    public static final ModConfigSpec.BooleanValue EMOTECRAFT_COMPAT_ENABLED = RPCarryConfig.EMOTECRAFT_COMPAT_ENABLED;
    public static final ModConfigSpec.DoubleValue CARRY_SLOWNESS = RPCarryConfig.CARRY_SLOWNESS;

    // ParCool
    public static final ModConfigSpec.BooleanValue PARCOOL_COMPAT_ENABLED = RPParCoolConfig.PARCOOL_COMPAT_ENABLED;
    /**
     * The field name differs from the source field BASE_STAMINA. Reading any field here first
     * forces static initialisation of its source class, and that initialisation builds the source
     * class's spec.
     */
    public static final ModConfigSpec.IntValue PARCOOL_BASE_STAMINA = RPParCoolConfig.BASE_STAMINA;
}
