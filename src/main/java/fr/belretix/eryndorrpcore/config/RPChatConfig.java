/*
 * Defines the roleplay chat distances and the default roll ceiling in a single spec section, and
 * builds SPEC once all four values are declared.
 */
package fr.belretix.eryndorrpcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for roleplay chat settings (whisper, RP and shout ranges, default roll maximum).
 */
public class RPChatConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    /**
     * Each range is bounded on its own. Nothing here requires whisper to be shorter than RP, or RP
     * shorter than shout, so a file with whisperRange 50 and rpCommandRange 15 is accepted.
     */
    public static final ModConfigSpec.ConfigValue<Double> WHISPER_RANGE;
    public static final ModConfigSpec.ConfigValue<Double> RP_COMMAND_RANGE;
    public static final ModConfigSpec.ConfigValue<Double> SHOUT_RANGE;
    public static final ModConfigSpec.ConfigValue<Integer> ROLL_DEFAULT_MAX;

    static {
        BUILDER.push("Roleplay Chat Settings");

        WHISPER_RANGE = BUILDER
                .comment("Distance (in blocks) within which players can hear whisper messages. Default: 4.0")
                .defineInRange("whisperRange", 4.0, 1.0, 100.0);

        RP_COMMAND_RANGE = BUILDER
                .comment("Distance (in blocks) within which players can see /me and normal RP chat. Default: 15.0")
                .defineInRange("rpCommandRange", 15.0, 1.0, 500.0);

        SHOUT_RANGE = BUILDER
                .comment("Distance (in blocks) within which players can hear shout messages. Default: 40.0")
                .defineInRange("shoutRange", 40.0, 1.0, 1000.0);

        // The lower bound of 1 keeps the default roll ceiling positive. EryndorRPCoreConfig also
        // exposes this same handle.
        ROLL_DEFAULT_MAX = BUILDER
                .comment("Default maximum value for /roll when no argument is specified. Default: 100")
                .defineInRange("rollDefaultMax", 100, 1, 1000000);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
