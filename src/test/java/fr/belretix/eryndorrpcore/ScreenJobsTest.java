/*
 * Drives client screens and the HUD as a player would, checking the effects on the server or on a
 * local HTTP receiver. Screens are opened by command, item use or setScreen, then clicked at pixel
 * positions computed from the screen size and typed into. A single WebhookReceiver is started for
 * the class and captures the report posts; after each test the webhook URLs are cleared, any open
 * screen is closed and the receiver's record is emptied. Some report tests call
 * DiscordWebhookService.processReport directly to cover the unconfigured, failed, cooldown and
 * suggestion-routing cases. The HUD test renders one frame into a GuiGraphics subclass that
 * records text and fill width and colour.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.client.gui.ReportScreen;
import fr.belretix.eryndorrpcore.client.gui.keypouch.KeyPouchScreen;
import fr.belretix.eryndorrpcore.config.RPReportConfig;
import fr.belretix.eryndorrpcore.idcard.IdCardService;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.menu.KeyPouchMenu;
import fr.belretix.eryndorrpcore.report.DiscordWebhookService;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.webhook.WebhookReceiver;

/** Screens as the client player uses them: the report screen to the webhook, the key pouch sort button, the HUD. */
class ScreenJobsTest {
    /**
     * Shared by every test; it is cleared after each one, so index 0 of bodies() or requests() is
     * the current test's first post.
     */
    private static WebhookReceiver receiver;

    @BeforeAll
    static void startReceiver() throws Exception {
        // The client player is logged in before the receiver starts, so the game and its client
        // are running for every test.
        clientPlayer();
        receiver = WebhookReceiver.start();
    }

    @AfterAll
    static void stopReceiver() {
        // The null check covers a start that failed before the field was set.
        if (receiver != null) receiver.stop();
    }

    @AfterEach
    void resetConfig() {
        GameTestHelper.run(() -> {
            RPReportConfig.WEBHOOK_URL.set("");
            RPReportConfig.SUGGESTION_WEBHOOK_URL.set("");
            Screen open = Minecraft.getInstance().screen;
            // Closing any leftover screen lets the next test's screen() checks start from no open
            // screen.
            if (open != null) open.onClose();
        });
        receiver.clear();
    }

    /** The player the client mirrors (this class's own when it logs in first). */
    private static ServerPlayer clientPlayer() {
        GameTestHelper.player("ScreensClient");
        return GameTestHelper.call(() -> Minecraft.getInstance().getMirroredServerPlayer());
    }

    private static Screen screen() {
        return GameTestHelper.call(() -> Minecraft.getInstance().screen);
    }

    private static void click(double x, double y) {
        // Button 0 is the left mouse button; the tick lets the click's effects be processed before
        // the next step.
        GameTestHelper.run(() -> Minecraft.getInstance().screen.mouseClicked(x, y, 0));
        GameTestHelper.tick(1);
    }

    private static void type(String text) {
        GameTestHelper.run(() -> Minecraft.getInstance().keyboardHandler.type(text));
    }

    private static boolean awaitMessage(ServerPlayer player, String part) {
        // Polls up to 100 times, advancing one tick and sleeping 50 ms each round, for about 5
        // seconds plus tick time, for messages that arrive later than a single tick.
        for (int i = 0; i < 100; i++) {
            if (GameTestHelper.messages(player).stream().anyMatch(m -> m.contains(part))) return true;
            GameTestHelper.tick(1);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up instead of swallowing the interrupt.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    @Test
    void reportCommandOpensScreenAndSendButtonPostsToWebhook() throws Exception {
        ServerPlayer player = clientPlayer();
        GameTestHelper.run(() -> RPReportConfig.WEBHOOK_URL.set(receiver.url()));
        // Clearing the messages means the later report.sent check can only match a message caused
        // by this report.
        GameTestHelper.clearMessages(player);

        GameTestHelper.command(player, "/report");
        GameTestHelper.tick(1);
        ReportScreen screen = assertInstanceOf(ReportScreen.class, screen());

        // The 360x245 window is centred in the GUI; fields and buttons sit at fixed offsets inside it.
        int contentX = (screen.width - 360) / 2 + 12;
        // For example, on a 480 × 270 GUI, contentX = (480 − 360) / 2 + 12 = 72 and contentY =
        // (270 − 245) / 2 + 34 = 12 + 34 = 46, using integer division.
        int contentY = (screen.height - 245) / 2 + 34;
        // Offset 48 reaches the title field, 100 the description field and 183 the send button.
        click(contentX + 10, contentY + 48);
        type("Door stuck");
        click(contentX + 10, contentY + 100);
        type("The tavern door does not open");
        click(contentX + 10, contentY + 183);

        assertTrue(receiver.awaitCount(1, 10, TimeUnit.SECONDS), "no webhook post");
        String body = receiver.bodies().get(0);
        // The title is expected prefixed with its type as "Bug : ", together with the description
        // and the reporter's account name.
        assertTrue(body.contains("Bug : Door stuck") && body.contains("The tavern door does not open")
                && body.contains(player.getGameProfile().getName()), body);
        // The message is matched by its translation key, report.sent.
        assertTrue(awaitMessage(player, "report.sent"), GameTestHelper.messages(player).toString());
        assertEquals(null, screen(), "the screen closes after sending");
    }

    @Test
    void reportScreenSendsNothingWhileDescriptionIsBlank() throws Exception {
        clientPlayer();
        GameTestHelper.run(() -> {
            RPReportConfig.WEBHOOK_URL.set(receiver.url());
            // Opens the screen directly on the client, without the /report command.
            Minecraft.getInstance().setScreen(new ReportScreen());
        });
        Screen screen = screen();
        int contentX = (screen.width - 360) / 2 + 12;
        int contentY = (screen.height - 245) / 2 + 34;
        click(contentX + 10, contentY + 48);
        type("Only a title");
        click(contentX + 10, contentY + 100);
        // Spaces only, so the description counts as blank.
        type("   ");
        click(contentX + 10, contentY + 183);

        assertInstanceOf(ReportScreen.class, screen(), "the screen stays open");
        // No post may arrive within 500 ms.
        assertFalse(receiver.awaitCount(1, 500, TimeUnit.MILLISECONDS), receiver.bodies().toString());
    }

    @Test
    void failedPostTellsPlayerAndLeavesNoCooldown() throws Exception {
        // Starts a receiver only to obtain a URL and stops it at once, so nothing listens at that
        // address.
        WebhookReceiver dead = WebhookReceiver.start();
        String deadUrl = dead.url();
        dead.stop();
        ServerPlayer player = GameTestHelper.login("ScreensFailing", false);
        GameTestHelper.run(() -> {
            RPReportConfig.WEBHOOK_URL.set(deadUrl);
            // Sends through the service directly, bypassing the screen.
            DiscordWebhookService.processReport(player, "BUG", "Lost", "Nobody listens");
        });
        assertTrue(awaitMessage(player, "report.failed"), GameTestHelper.messages(player).toString());

        GameTestHelper.run(() -> {
            RPReportConfig.WEBHOOK_URL.set(receiver.url());
            // The immediate retry must be posted, which shows that a failed post sets no cooldown,
            // unlike the successful post in the next test.
            DiscordWebhookService.processReport(player, "BUG", "Retry", "Now it works");
        });
        assertTrue(receiver.awaitCount(1, 10, TimeUnit.SECONDS), GameTestHelper.messages(player).toString());
    }

    @Test
    void reportRulesCooldownUnconfiguredAndSuggestionUrl() throws Exception {
        ServerPlayer unconfigured = GameTestHelper.login("ScreensNoUrl", false);
        // No URL is set, because the after-each reset cleared both of them, so the player must get
        // report.not_configured.
        GameTestHelper.run(() -> DiscordWebhookService.processReport(unconfigured, "BUG", "t", "d"));
        GameTestHelper.tick(1);
        assertTrue(GameTestHelper.messages(unconfigured).stream().anyMatch(m -> m.contains("report.not_configured")),
                GameTestHelper.messages(unconfigured).toString());

        ServerPlayer reporter = GameTestHelper.login("ScreensReporter", false);
        GameTestHelper.run(() -> {
            // Bugs and suggestions get different paths, so the recorded path shows which URL a
            // SUGGESTION uses.
            RPReportConfig.WEBHOOK_URL.set(receiver.url("/bugs"));
            RPReportConfig.SUGGESTION_WEBHOOK_URL.set(receiver.url("/ideas"));
            DiscordWebhookService.processReport(reporter, "SUGGESTION", "More horses", "Please");
        });
        assertTrue(receiver.awaitCount(1, 10, TimeUnit.SECONDS), "no webhook post");
        WebhookReceiver.Received post = receiver.requests().get(0);
        assertEquals("/ideas", post.path());
        assertTrue(post.body().contains("Suggestion : More horses"), post.body());
        assertTrue(awaitMessage(reporter, "report.sent"), GameTestHelper.messages(reporter).toString());

        // A second report right after a successful one must be refused with report.cooldown.
        GameTestHelper.run(() -> DiscordWebhookService.processReport(reporter, "BUG", "Again", "Spam"));
        GameTestHelper.tick(1);
        assertTrue(GameTestHelper.messages(reporter).stream().anyMatch(m -> m.contains("report.cooldown")),
                GameTestHelper.messages(reporter).toString());
        // Waits 300 ms before counting, so a late post from the refused report would still be
        // seen.
        Thread.sleep(300);
        assertEquals(1, receiver.requests().size(), "the second report must not be posted");
    }

    @Test
    void keyPouchSortButtonSortsPouchOnServer() {
        ServerPlayer player = clientPlayer();
        ItemStack pouch = new ItemStack(EryndorrpCoreModItems.KEY_POUCH.get());
        GameTestHelper.run(() -> {
            player.getInventory().clearContent();
            player.setItemInHand(InteractionHand.MAIN_HAND, pouch);
            // Using the pouch while sneaking is what opens the pouch screen here; sneaking is
            // turned off again afterwards.
            player.setShiftKeyDown(true);
            player.gameMode.useItem(player, player.level(), pouch, InteractionHand.MAIN_HAND);
            player.setShiftKeyDown(false);
        });
        GameTestHelper.tick(1);
        KeyPouchScreen screen = assertInstanceOf(KeyPouchScreen.class, screen());
        KeyPouchMenu serverMenu = assertInstanceOf(KeyPouchMenu.class, player.containerMenu);
        GameTestHelper.run(() -> {
            for (String[] k : new String[][] {{"3", "Cellar"}, {"10", "Armory"}, {"20", "Barn"}}) {
                ItemStack key = new ItemStack(EryndorrpCoreModItems.KEY.get());
                key.set(DataComponents.CUSTOM_NAME, Component.literal(k[1]));
                // The keys go into slots 3, 10 and 20 out of name order (Cellar, Armory, Barn), so
                // a sort has to both move and reorder them.
                serverMenu.container.setItem(Integer.parseInt(k[0]), key);
            }
        });

        // The action column is 4 px right of the centred 176x222 panel; TRIER is its first button.
        int left = (screen.width - 176) / 2;
        int top = (screen.height - 222) / 2;
        // For example, on a 480-wide GUI, left is 152 and the click lands at x = 152 + 176 + 4 + 6
        // + 10 = 348, inside the first button.
        click(left + 176 + 4 + 6 + 10, top + 24 + 10);

        List<String> names = GameTestHelper.call(() -> {
            List<String> out = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                ItemStack stack = serverMenu.container.getItem(i);
                out.add(stack.isEmpty() ? "-" : stack.getHoverName().getString());
            }
            return out;
        });
        // The keys are expected sorted by name into slots 0 to 2, with slot 3 left empty.
        assertEquals(List.of("Armory", "Barn", "Cellar", "-"), names);
        // Reads the same stack object that was put in the hand, expecting the sorted order to also
        // be saved in its custom data.
        String stored = pouch.get(DataComponents.CUSTOM_DATA).copyTag().toString();
        assertTrue(stored.indexOf("Armory") < stored.indexOf("Barn") && stored.indexOf("Barn") < stored.indexOf("Cellar"), stored);
        GameTestHelper.run(() -> player.getInventory().clearContent());
    }

    /** One HUD frame as the client draws it: the texts and the fills (width:colour) drawn. */
    private static List<String> hud() {
        List<String> drawn = new ArrayList<>();
        // Overrides fill and two drawString overloads to record what they are given instead of
        // drawing; other drawing calls are not recorded.
        GameTestHelper.run(() -> Minecraft.getInstance().gui.render(new GuiGraphics(Minecraft.getInstance()) {
            // Fills are recorded as width, then colour in hex, e.g. "49:ff8b0000".
            @Override public void fill(int x1, int y1, int x2, int y2, int color) { drawn.add((x2 - x1) + ":" + Integer.toHexString(color)); }
            @Override public int drawString(Font f, String text, int x, int y, int color, boolean shadow) { drawn.add(text); return 0; }
            @Override public int drawString(Font f, Component text, int x, int y, int color, boolean shadow) { drawn.add(text.getString()); return 0; }
        }, DeltaTracker.ONE));
        return drawn;
    }

    @Test
    void hudShowsTheCardsBloodAndTheKnockoutPanelWhileTheClientsPlayerIsDown() {
        ServerPlayer player = clientPlayer();
        GameTestHelper.run(() -> {
            player.setGameMode(GameType.SURVIVAL);
            player.setHealth(player.getMaxHealth());
            player.getFoodData().setFoodLevel(6); // no blood regeneration
            player.getInventory().clearContent();
            ItemStack card = new ItemStack(EryndorrpCoreModItems.BALISE.get());
            CompoundTag tag = new CompoundTag();
            // The card is tagged with this player's UUID as owner along with its blood values.
            tag.putUUID("OwnerUUID", player.getUUID());
            tag.putInt("BloodLiters", 5);
            tag.putInt("BloodCentiliters", 40);
            IdCardService.setCustomTag(card, tag);
            player.getInventory().setItem(0, card);
        });
        // One tick lets the card be registered before the frame is drawn.
        GameTestHelper.tick(1);
        List<String> hud = hud();
        // 5 L 40 cL is 4.40 L: 440 of 700 cL fill 49 of the bar's 79 px.
        assertTrue(hud.contains("4.40 L") && hud.contains("49:ff8b0000"), hud.toString());

        GameTestHelper.command(player, "/knockout");
        GameTestHelper.tick(1);
        hud = hud();
        // While the player is knocked out, the HUD must show the AGONIE panel and its "Maintenir
        // pour mourir" prompt instead of the blood bar.
        assertTrue(hud.stream().anyMatch(t -> t.contains("AGONIE")) && hud.stream().anyMatch(t -> t.contains("Maintenir pour mourir")), hud.toString());
        assertFalse(hud.contains("4.40 L"), "no blood bar while down");

        GameTestHelper.command(player, "/revive");
        GameTestHelper.tick(1);
        hud = hud();
        // After /revive, the blood bar returns and the knockout panel is gone.
        assertTrue(hud.contains("4.40 L") && hud.stream().noneMatch(t -> t.contains("AGONIE")), hud.toString());
        // Empties the inventory so the card does not carry into other tests.
        GameTestHelper.run(() -> player.getInventory().clearContent());
    }
}
