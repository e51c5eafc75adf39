/*
 * Defines limits for two immersive effects, the longest sting hallucination and the strongest
 * trauma overlay, in one spec section built when the class is initialised.
 */
package fr.belretix.eryndorrpcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for visual/immersive roleplay effects, including sting hallucinations
 * effects and trauma overlay.
 */
public class RPEffectsConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.ConfigValue<Integer> STING_HALLUCINATION_MAX_DURATION;
    public static final ModConfigSpec.ConfigValue<Double> TRAUMA_OVERLAY_MAX_OPACITY;

    static {
        BUILDER.push("Effects & Phenomena Settings");

        // Measured in ticks at 20 per second: the default 6000 is 300 seconds, and the allowed
        // range runs from 5 seconds (100) to one hour (72000).
        STING_HALLUCINATION_MAX_DURATION = BUILDER
                .comment("Maximum duration in ticks for sting hallucination effects. Default: 6000 (5 minutes)")
                .defineInRange("stingHallucinationMaxDuration", 6000, 100, 72000);

        // This is an opacity fraction, so 0.0 to 1.0 covers the whole possible span.
        TRAUMA_OVERLAY_MAX_OPACITY = BUILDER
                .comment("Maximum opacity for trauma screen overlay effect. Default: 0.85")
                .defineInRange("traumaOverlayMaxOpacity", 0.85, 0.0, 1.0);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
