/*
 * Defines regeneration and bleeding timing in one spec section; NATURAL_REGEN_INTERVAL is also
 * exposed through EryndorRPCoreConfig.
 */
package fr.belretix.eryndorrpcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for medical and health settings (custom regeneration, bleeding damage and blood loss).
 */
public class RPMedicalConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.ConfigValue<Integer> NATURAL_REGEN_INTERVAL;
    public static final ModConfigSpec.ConfigValue<Integer> BLEEDING_DAMAGE_TICK_RATE;
    public static final ModConfigSpec.ConfigValue<Double> BLEEDING_DAMAGE_AMOUNT;
    public static final ModConfigSpec.ConfigValue<Double> BLOOD_LOSS_PER_SECOND;

    static {
        BUILDER.push("Medical & Health Settings");

        // Measured in ticks at 20 per second: 2400 is 120 seconds, and the bounds run from one
        // second (20) to one hour (72000).
        NATURAL_REGEN_INTERVAL = BUILDER
                .comment("Interval in ticks (1 second = 20 ticks) for custom natural regeneration. Default: 2400 (2 minutes)")
                .defineInRange("naturalRegenInterval", 2400, 20, 72000);

        // Also in ticks: the lowest allowed value, 10, is half a second, and the highest, 1200, is
        // one minute.
        BLEEDING_DAMAGE_TICK_RATE = BUILDER
                .comment("Interval in ticks between bleeding damage ticks. Default: 100 (5 seconds)")
                .defineInRange("bleedingDamageTickRate", 100, 10, 1200);

        // Counted in health points, two per heart; the 0.1 minimum means this setting cannot be
        // set to zero.
        BLEEDING_DAMAGE_AMOUNT = BUILDER
                .comment("Amount of damage dealt to bleeding players each cycle. Default: 1.0 (0.5 heart)")
                .defineInRange("bleedingDamageAmount", 1.0, 0.1, 100.0);

        // Unlike the damage amount, this may be 0.0, and its unit is per second rather than per
        // damage cycle.
        BLOOD_LOSS_PER_SECOND = BUILDER
                .comment("Blood loss rate per second when bleeding. Default: 0.5")
                .defineInRange("bloodLossPerSecond", 0.5, 0.0, 100.0);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
