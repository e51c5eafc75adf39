/*
 * Declares the carry settings in a single spec section: emote playback options, bundled emote
 * deployment, the carried player's height and shoulder offsets, and the carrier's slowness and
 * sprint rule. The static block defines every value on BUILDER and then builds SPEC, so the
 * handles exist as soon as the class is initialised. The helper getters still return a usable
 * number or flag before the spec is loaded or when a read fails, falling back to the same defaults
 * the definitions declare.
 */
package fr.belretix.eryndorrpcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration file for Player Carry, Emotecraft and Carry movement slowness settings.
 */
public class RPCarryConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue EMOTECRAFT_COMPAT_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> CARRY_EMOTE_NAME;
    public static final ModConfigSpec.ConfigValue<String> CARRY_EMOTE_UUID;
    public static final ModConfigSpec.BooleanValue CARRY_EMOTE_FORCED;
    public static final ModConfigSpec.BooleanValue AUTO_DEPLOY_BUNDLED_EMOTES;

    public static final ModConfigSpec.DoubleValue CARRY_HEIGHT_OFFSET;
    public static final ModConfigSpec.DoubleValue CARRY_SHOULDER_OFFSET;
    public static final ModConfigSpec.DoubleValue CARRY_SLOWNESS;
    public static final ModConfigSpec.BooleanValue PREVENT_SPRINT;

    static {
        BUILDER.push("Carry & Emotecraft Settings");

        EMOTECRAFT_COMPAT_ENABLED = BUILDER
                .comment("Enable Emotecraft compatibility when carrying another player. Default: true")
                .define("emotecraftCompatEnabled", true);

        CARRY_EMOTE_NAME = BUILDER
                .comment("Name of the Emotecraft emote to play when carried. Default: Sac à patates")
                .define("carryEmoteName", "Sac à patates");

        // The value is stored as plain text with no format check, so any string in the file is
        // accepted.
        CARRY_EMOTE_UUID = BUILDER
                .comment("Fallback UUID of the Emotecraft emote. Default: 7cfc15b9-a1d3-4f12-890d-b5ffdf54dc89")
                .define("carryEmoteUuid", "7cfc15b9-a1d3-4f12-890d-b5ffdf54dc89");

        CARRY_EMOTE_FORCED = BUILDER
                .comment("Whether the emote should be played as forced so movement does not cancel it. Default: true")
                .define("carryEmoteForced", true);

        AUTO_DEPLOY_BUNDLED_EMOTES = BUILDER
                .comment("Automatically extract bundled emotes into the game's emotes/ and emotes/server/ directories. Default: true")
                .define("autoDeployBundledEmotes", true);

        CARRY_HEIGHT_OFFSET = BUILDER
                .comment("Vertical height offset for the carried player on shoulder. Default: 1.20")
                .defineInRange("carryHeightOffset", 1.2D, 0.0D, 3.0D);

        CARRY_SHOULDER_OFFSET = BUILDER
                .comment("Lateral offset towards shoulder. Default: 0.13")
                .defineInRange("carryShoulderOffset", 0.13D, -1.0D, 1.0D);

        CARRY_SLOWNESS = BUILDER
                .comment("Movement speed penalty applied to the carrier while carrying a player (e.g. 0.15 or 15 = 15% slowdown, 0.0 = disabled). Default: 0.15")
                .defineInRange("carrySlowness", 0.15D, -100.0D, 100.0D);

        PREVENT_SPRINT = BUILDER
                .comment("Prevent carrier from sprinting while carrying someone. Default: true")
                .define("preventSprint", true);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    // Helpers
    public static double getCarryHeightOffset() {
        // Returns the configured offset only once the spec is loaded; before that, the hard-coded
        // 1.2 matches the declared default.
        if (SPEC != null && SPEC.isLoaded()) {
            return CARRY_HEIGHT_OFFSET.get();
        }
        return 1.2D;
    }

    public static double getCarryShoulderOffset() {
        if (SPEC != null && SPEC.isLoaded()) {
            return CARRY_SHOULDER_OFFSET.get();
        }
        return 0.13D;
    }

    /**
     * Returns the same value as getCarryShoulderOffset under another name.
     */
    public static double getCarryLeftOffset() {
        return getCarryShoulderOffset();
    }

    /**
     * Normalises the slowness: the sign is dropped, values above 1 are read as percentages, and
     * the result is then clamped to 0..1. For example, -15 becomes 15 and then 0.15, 0.3 stays
     * 0.3, and 100 becomes 1.0. A value of exactly 1 is not divided, so it means a full slowdown,
     * not 1%.
     */
    public static double getCarrySlowness() {
        double val = 0.15D;
        // Unlike the offset getters, this one has no isLoaded check; if reading throws any
        // exception, the 0.15 default stays in place.
        try {
            if (CARRY_SLOWNESS != null) {
                Double configured = CARRY_SLOWNESS.get();
                if (configured != null) {
                    val = configured;
                }
            }
        } catch (Exception ignored) {
        }
        val = Math.abs(val);
        if (val > 1.0D) {
            val = val / 100.0D;
        }
        return Math.min(1.0D, Math.max(0.0D, val));
    }

    public static boolean shouldPreventSprint() {
        try {
            // A missing handle or a failed read both mean sprinting is prevented, matching the
            // declared default.
            if (PREVENT_SPRINT == null) return true;
            return PREVENT_SPRINT.get();
        } catch (Exception e) {
            return true;
        }
    }
}
