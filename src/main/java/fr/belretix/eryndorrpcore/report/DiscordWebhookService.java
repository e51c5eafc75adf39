/*
 * Sends a player's report to a webhook through four gated steps: a singleplayer check, a
 * per-player cooldown, a choice between the suggestion and general URL, and an asynchronous JSON
 * POST. The cooldown stamp is recorded before sending and dropped again if the send fails. The
 * player learns the result on the server thread once the HTTP call completes, and buildPayload and
 * field assemble the single embed with optional coordinates.
 */
package fr.belretix.eryndorrpcore.report;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.belretix.eryndorrpcore.config.RPReportConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends a player's bug report or suggestion to the Discord webhook set in the report config, as
 * one embed, and tells the player how it went.
 */
public final class DiscordWebhookService {
    private static final Logger LOGGER = LogManager.getLogger(DiscordWebhookService.class);
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Holds the last accepted report time per player, in epoch milliseconds. It is touched both
     * from the server thread and from the HTTP completion callback.
     */
    private static final Map<UUID, Long> LAST_REPORT = new ConcurrentHashMap<>();

    private DiscordWebhookService() {
    }

    public static void processReport(ServerPlayer player, String reportType, String title, String description) {
        if (RPReportConfig.ONLY_ON_SERVER.get() && player.getServer().isSingleplayer()) {
            player.sendSystemMessage(Component.translatable("message.eryndorrp_core.report.only_server"));
            return;
        }
        long now = System.currentTimeMillis();
        long cooldownMillis = RPReportConfig.COOLDOWN_SECONDS.get() * 1000L;
        Long last = LAST_REPORT.get(player.getUUID());
        if (last != null && now - last < cooldownMillis) {
            // The remaining seconds round up: a 60 s cooldown with 59.2 s elapsed leaves (60000 -
            // 59200 + 999) / 1000 = 1.
            long remaining = (cooldownMillis - (now - last) + 999) / 1000;
            player.sendSystemMessage(Component.translatable("message.eryndorrp_core.report.cooldown", remaining));
            return;
        }
        boolean suggestion = "SUGGESTION".equalsIgnoreCase(reportType);
        // A suggestion falls back to the general URL when its own is blank; a bug always uses the
        // general one.
        String url = suggestion && !RPReportConfig.SUGGESTION_WEBHOOK_URL.get().isBlank()
                ? RPReportConfig.SUGGESTION_WEBHOOK_URL.get() : RPReportConfig.WEBHOOK_URL.get();
        if (url.isBlank()) {
            player.sendSystemMessage(Component.translatable("message.eryndorrp_core.report.not_configured"));
            return;
        }
        // The stamp is set before the request, so repeated commands made during the send are held
        // back by the cooldown.
        LAST_REPORT.put(player.getUUID(), now);

        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(buildPayload(player, suggestion, title, description).toString()))
                .build();
        CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
            // Any 2xx status counts as sent, and response is only read when error is null.
            boolean sent = error == null && response.statusCode() / 100 == 2;
            if (!sent) {
                LOGGER.warn("Report webhook failed: {}", error != null ? error.toString() : "HTTP " + response.statusCode());
                // A failed send clears the stamp so the player can retry at once.
                LAST_REPORT.remove(player.getUUID());
            }
            // whenComplete runs on an HTTP client thread, so the message is handed to the server's
            // executor.
            player.getServer().execute(() -> player.sendSystemMessage(Component.translatable(sent
                    ? "message.eryndorrp_core.report.sent" : "message.eryndorrp_core.report.failed")));
        });
    }

    private static JsonObject buildPayload(ServerPlayer player, boolean suggestion, String title, String description) {
        JsonObject embed = new JsonObject();
        embed.addProperty("title", (suggestion ? "Suggestion : " : "Bug : ") + title);
        embed.addProperty("description", description);
        embed.addProperty("color", suggestion ? 0x3498DB : 0xE74C3C);
        embed.addProperty("timestamp", Instant.now().toString());
        JsonArray fields = new JsonArray();
        fields.add(field("Joueur", player.getGameProfile().getName()));
        if (RPReportConfig.INCLUDE_COORDINATES.get()) {
            // The %.0f format rounds coordinates to whole blocks, followed by the dimension id.
            fields.add(field("Position", String.format("%.0f, %.0f, %.0f (%s)", player.getX(), player.getY(), player.getZ(),
                    player.level().dimension().location())));
        }
        embed.add("fields", fields);

        JsonObject payload = new JsonObject();
        payload.addProperty("username", RPReportConfig.BOT_NAME.get());
        // The avatar key is sent only when one is configured.
        if (!RPReportConfig.BOT_AVATAR_URL.get().isBlank()) {
            payload.addProperty("avatar_url", RPReportConfig.BOT_AVATAR_URL.get());
        }
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        payload.add("embeds", embeds);
        return payload;
    }

    private static JsonObject field(String name, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        field.addProperty("value", value);
        field.addProperty("inline", true);
        return field;
    }
}
