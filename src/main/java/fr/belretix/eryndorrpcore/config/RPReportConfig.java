/*
 * Defines report delivery settings in one spec section: the two webhook targets, a server-only
 * switch, a per-player cooldown, whether location is attached, and the bot's display name and
 * avatar. The static block declares them in config-file order and then builds SPEC. No getter here
 * supplies fallbacks, so callers read the handles directly.
 */
package fr.belretix.eryndorrpcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration file for bug reports and suggestions Discord Webhook connections.
 */
public class RPReportConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.ConfigValue<String> WEBHOOK_URL;
    public static final ModConfigSpec.ConfigValue<String> SUGGESTION_WEBHOOK_URL;
    public static final ModConfigSpec.ConfigValue<Boolean> ONLY_ON_SERVER;
    public static final ModConfigSpec.ConfigValue<Integer> COOLDOWN_SECONDS;
    public static final ModConfigSpec.ConfigValue<Boolean> INCLUDE_COORDINATES;
    public static final ModConfigSpec.ConfigValue<String> BOT_NAME;
    public static final ModConfigSpec.ConfigValue<String> BOT_AVATAR_URL;

    static {
        BUILDER.push("Discord Webhook Report Settings");

        ONLY_ON_SERVER = BUILDER
                .comment("Whether bug reports and suggestions are strictly restricted to dedicated servers (disabled in singleplayer). Default: true")
                .define("onlyOnServer", true);

        // Both webhook targets are plain strings with no format check, so any text in the file is
        // accepted.
        WEBHOOK_URL = BUILDER
                .comment("Discord Webhook URL for bug reports (and suggestions if suggestionWebhookUrl is empty).")
                .define("webhookUrl", "");

        SUGGESTION_WEBHOOK_URL = BUILDER
                .comment("Optional: Dedicated Discord Webhook URL for suggestions. If left empty, webhookUrl will be used.")
                .define("suggestionWebhookUrl", "");

        // A cooldown of 0 lies inside the range, and the upper bound of 3600 is one hour.
        COOLDOWN_SECONDS = BUILDER
                .comment("Cooldown in seconds between reports per player to prevent spam. Default: 30")
                .defineInRange("cooldownSeconds", 30, 0, 3600);

        INCLUDE_COORDINATES = BUILDER
                .comment("Whether to include the player's coordinates (X, Y, Z) and dimension in the Discord report. Default: true")
                .define("includeCoordinates", true);

        // This is display text only, stored without any length or character check.
        BOT_NAME = BUILDER
                .comment("Name of the Discord bot displayed in webhooks. Default: EryndorRP - Signalements")
                .define("botName", "EryndorRP - Signalements");

        // As with the webhook targets, any text is accepted here.
        BOT_AVATAR_URL = BUILDER
                .comment("Avatar image URL for the Discord bot webhook (optional).")
                .define("botAvatarUrl", "");

        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
