/*
 * Defines limits for two machines, a water tank capacity and a log length, in one spec section
 * built when the class is initialised.
 */
package fr.belretix.eryndorrpcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for custom blocks and items (Scientist Workbench, Card Reader).
 */
public class RPMachinesConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.ConfigValue<Integer> SCIENTIST_WORKBENCH_CAPACITY_MB;
    public static final ModConfigSpec.ConfigValue<Integer> CARD_READER_MAX_LOG_ENTRIES;

    static {
        BUILDER.push("Machine & Item Settings");

        // Measured in millibuckets at 1000 per bucket, so the range spans 1 to 100 buckets.
        SCIENTIST_WORKBENCH_CAPACITY_MB = BUILDER
                .comment("Water tank capacity in mB for Scientist Workbench. Default: 10000 mB (10 buckets)")
                .defineInRange("scientistWorkbenchCapacityMb", 10000, 1000, 100000);

        // A count of log entries bounded between 5 and 500, so it can never be zero.
        CARD_READER_MAX_LOG_ENTRIES = BUILDER
                .comment("Maximum log entries kept by Card Reader block entity. Default: 50")
                .defineInRange("cardReaderMaxLogEntries", 50, 5, 500);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
