/*
 * Exercises the role-play chat features in a running game. It covers the server commands (/me and
 * "*" lines, /rp and /narr narration, /helpop, /ha, /report, /broadcast, /staffspy), the client
 * routing of RP lines into the tabbed chat, and id-card messaging. Most tests spread their players
 * thousands of blocks apart along x, so range-limited lines from one test do not reach another
 * test's players. Each test then issues commands or chat and checks the text each player
 * collected. Shared state that a test changes is put back, in a finally block or at the end: the
 * RP range config, the open chat tab, operator rights, a held item or a dimension. The client's
 * own player is logged in once, before all tests, and several tests reuse it.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.client.chat.ChatRPIntegration;
import fr.belretix.eryndorrpcore.config.RPChatConfig;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.network.idcard.SendCommunicationMessage;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import fr.sunl1nx.eryndorrp.coreui.chat.ChatCategory;
import fr.sunl1nx.eryndorrp.coreui.chat.ChatMessageEntry;
import fr.sunl1nx.eryndorrp.coreui.chat.EryndorChatManager;
import fr.sunl1nx.eryndorrp.coreui.client.screen.EryndorChatScreen;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Role-play chat (/me, "*" lines, /rp), its client routing into the tabbed chat, and the staff commands. */
class ChatJobsTest {
    @BeforeAll
    static void start() {
        // Logging the client's player in before any test makes it the first login, which the
        // client() doc ties to its operator status.
        client();
    }

    /** The player the client mirrors (this class's own, an operator, when it logs in first). */
    private static ServerPlayer client() {
        // The helper call only makes sure "ChatClient" exists. The returned player is the one the
        // client mirrors, so tests act as the same player whose client-side chat they inspect.
        GameTestHelper.player("ChatClient");
        return GameTestHelper.call(() -> Minecraft.getInstance().getMirroredServerPlayer());
    }

    /** A new player standing at (x, 64, 0.5) in the overworld, with no messages yet. */
    private static ServerPlayer at(String name, boolean op, double x) {
        // The op flag decides whether the player may use the staff commands tested below.
        ServerPlayer p = GameTestHelper.login(name, op);
        moveTo(p, x);
        return p;
    }

    private static void moveTo(ServerPlayer p, double x) {
        GameTestHelper.run(() -> {
            // Vanilla moveTo keeps the player in its current level, so a player left in the Nether
            // is teleported back to the overworld instead.
            if (p.serverLevel().dimension() != Level.OVERWORLD) {
                p.teleportTo(p.server.overworld(), x, 64.0, 0.5, 0F, 0F);
            } else {
                p.moveTo(x, 64.0, 0.5);
            }
        });
        // One tick lets the move settle, and clearing afterwards drops whatever login or teleport
        // produced, so got() checks only see what the test itself causes.
        GameTestHelper.tick(1);
        GameTestHelper.clearMessages(p);
    }

    private static boolean got(ServerPlayer p, String part) {
        // Matches a substring of any collected message, so assertions can ignore name formatting
        // and colour prefixes around the text.
        return GameTestHelper.messages(p).stream().anyMatch(m -> m.contains(part));
    }

    private static double range() {
        // Read from the live config rather than hard-coded, so the range tests stay valid whatever
        // value is configured.
        return GameTestHelper.call(() -> RPChatConfig.RP_COMMAND_RANGE.get());
    }

    private static List<ChatMessageEntry> tabbedChat() {
        return GameTestHelper.call(() -> EryndorChatManager.getInstance().getAllMessages());
    }

    private static ChatMessageEntry lastTabbedLine() {
        List<ChatMessageEntry> all = tabbedChat();
        // Assumes at least one tabbed line exists; an empty list makes this throw instead of
        // returning null.
        return all.get(all.size() - 1);
    }

    private static boolean inVanillaChat(String part) {
        // Searches the vanilla chat component's stored lines, which lets tests prove an RP line
        // was taken out of it or left in it.
        return GameTestHelper.call(() -> Minecraft.getInstance().gui.getChat().getMessages().stream()
                .anyMatch(c -> c.getString().contains(part)));
    }

    // ---- /me and "*" lines ----

    @Test
    void meActionReachesPlayersWithinTheRpRangeOnly() {
        // With r = 20, actor stands at 5000.5, edge at 5020.5 (exactly r away) and far at 5021.5
        // (one block past r), so the boundary is inclusive.
        double r = range();
        ServerPlayer actor = at("ChatMeActor", false, 5000.5);
        ServerPlayer edge = at("ChatMeEdge", false, 5000.5 + r);
        ServerPlayer far = at("ChatMeFar", false, 5001.5 + r);

        GameTestHelper.command(actor, "/me lève son verre");

        // The actor also receives its own action, tagged "[ACTION]" and ending in ": " plus the
        // text.
        assertTrue(got(actor, "[ACTION]") && got(actor, ": lève son verre"), GameTestHelper.messages(actor).toString());
        assertTrue(got(edge, "lève son verre"), "a player exactly at the range hears it");
        assertFalse(got(far, "lève son verre"), GameTestHelper.messages(far).toString());
    }

    @Test
    void starChatLineIsAnActionButALoneStarOrBareMeIsNot() {
        ServerPlayer actor = at("ChatStarActor", false, 5100.5);
        ServerPlayer near = at("ChatStarNear", false, 5103.5);

        // A chat line starting with "*" becomes an action like /me; it must not also be relayed as
        // a normal "<name>" chat line.
        GameTestHelper.chat(actor, "*hoche la tête");
        assertTrue(got(near, "[ACTION]") && got(near, "hoche la tête"), GameTestHelper.messages(near).toString());
        assertFalse(got(near, "<ChatStarActor>"), "the '*' line is not relayed as chat");

        // A "*" with nothing after it is not an action and goes out as ordinary chat.
        GameTestHelper.chat(actor, "*");
        assertTrue(got(near, "<ChatStarActor> *"), "a lone '*' stays ordinary chat");

        // A bare /me with no text answers the actor with its usage line instead of broadcasting.
        GameTestHelper.command(actor, "/me");
        assertTrue(got(actor, "/me <action>"), GameTestHelper.messages(actor).toString());
    }

    @Test
    void actionRangeFollowsConfigStopsAtTheDimensionAndConsoleActionsReachEveryone() {
        double r = range();
        ServerPlayer actor = at("ChatDimActor", false, 5200.5);
        // beyond sits r + 5 from the actor, so only a widened range reaches it; nether is 1 block
        // away on x but is moved to another dimension.
        ServerPlayer beyond = at("ChatDimBeyond", false, 5200.5 + r + 5);
        ServerPlayer nether = at("ChatDimNether", false, 5201.5);
        GameTestHelper.run(() -> nether.teleportTo(nether.server.getLevel(Level.NETHER), 5201.5, 64.0, 0.5, 0F, 0F));
        // Clears the teleport's messages so only the actions below are counted for this player.
        GameTestHelper.clearMessages(nether);
        try {
            // Raising the range to r + 10 brings beyond (at r + 5) into range. The finally block
            // restores r, so later tests that call range() see the original value.
            GameTestHelper.run(() -> RPChatConfig.RP_COMMAND_RANGE.set(r + 10));
            GameTestHelper.command(actor, "/me allume une torche");
            assertTrue(got(beyond, "allume une torche"), "a wider configured range reaches further");
            assertFalse(got(nether, "allume une torche"), "another dimension is never in range");
        } finally {
            GameTestHelper.run(() -> RPChatConfig.RP_COMMAND_RANGE.set(r));
        }

        // Runs /me from the server console source, which has no position, so the action goes to
        // players in every dimension and at any distance.
        GameTestHelper.run(() -> actor.server.getCommands()
                .performPrefixedCommand(actor.server.createCommandSourceStack(), "me Le vent se lève"));
        GameTestHelper.tick(1);
        assertTrue(got(nether, "Le vent se lève") && got(beyond, "Le vent se lève"), "a console action has no position");
        // Returns the Nether player to the overworld so the position is consistent with the
        // helper's other callers.
        moveTo(nether, 5201.5);
    }

    // ---- /rp narration ----

    @Test
    void rpNarrationWithRangeStaysLocalAndWithoutRangeIsGlobal() {
        // The narrator is an operator because /rp is a staff command. near is 5 blocks away and
        // far is 20, so the range of 10 splits them.
        ServerPlayer narrator = at("ChatNarrator", true, 5300.5);
        ServerPlayer near = at("ChatNarrNear", false, 5305.5);
        ServerPlayer far = at("ChatNarrFar", false, 5320.5);

        GameTestHelper.command(narrator, "/rp 10 Le vent se lève");
        assertTrue(got(near, "[RP] : Le vent se lève"), GameTestHelper.messages(near).toString());
        assertFalse(got(far, "Le vent se lève"), "ranged narration stays within its range");

        // /narr with no range number narrates to everyone, including the player outside the
        // earlier range.
        GameTestHelper.command(narrator, "/narr Les cloches sonnent");
        assertTrue(got(far, "[RP] : Les cloches sonnent"), "the alias without range narrates to everyone");
    }

    @Test
    void staffCommandsAreRefusedToPlayersWithoutPermission() {
        ServerPlayer player = at("ChatNoPerm", false, 5400.5);
        ServerPlayer witness = at("ChatNoPermWit", false, 5401.5);

        // A non-operator tries four staff commands; none may reach the witness or toggle spying
        // for the player.
        GameTestHelper.command(player, "/rp Personne ne bouge");
        GameTestHelper.command(player, "/bc Serveur fermé");
        GameTestHelper.command(player, "/ha ChatNoPermWit Réponse");
        GameTestHelper.command(player, "/staffspy");

        assertFalse(got(witness, "Personne ne bouge") || got(witness, "Serveur fermé") || got(witness, "Réponse"),
                GameTestHelper.messages(witness).toString());
        assertFalse(got(player, "Espionnage"), GameTestHelper.messages(player).toString());
        // Each of the four attempts comes back as an "Unknown" command error, so exactly 4 such
        // lines are expected.
        assertEquals(4, GameTestHelper.messages(player).stream().filter(m -> m.contains("Unknown")).count(),
                GameTestHelper.messages(player).toString());
    }

    // ---- /helpop and its answer ----

    @Test
    void helpopReachesStaffAndTheAnswerReachesThePlayer() {
        ServerPlayer player = at("ChatAsker", false, 5500.5);
        ServerPlayer other = at("ChatBystander", false, 5501.5);
        // The staff member stands 3500 blocks away, showing that help requests ignore distance but
        // go only to operators.
        ServerPlayer staff = at("ChatHelper", true, 9000.5);

        GameTestHelper.command(player, "/helpop Je suis coincé dans un mur");
        assertTrue(got(staff, "ChatAsker: Je suis coincé dans un mur"), GameTestHelper.messages(staff).toString());
        assertFalse(got(other, "coincé"), "only staff receive requests");
        // The asker gets a confirmation that the request was sent.
        assertTrue(got(player, "bien été envoyé"), GameTestHelper.messages(player).toString());

        GameTestHelper.command(staff, "/ha ChatAsker On arrive");
        // /ha answers the named player and echoes "staff -> player: text" back to the staff
        // member; the bystander sees neither.
        assertTrue(got(player, "Réponse du Staff: On arrive"), GameTestHelper.messages(player).toString());
        assertTrue(got(staff, "ChatHelper -> ChatAsker: On arrive"), GameTestHelper.messages(staff).toString());
        assertFalse(got(other, "On arrive"));
    }

    @Test
    void reportWithTextFromTheClientReachesStaff() {
        ServerPlayer staff = at("ChatReportStaff", true, 5700.5);
        // Sent as the client's own player, which is not near the staff member, so the report's
        // delivery does not depend on range.
        GameTestHelper.command(client(), "/report Un bug ici");
        assertTrue(got(staff, ": Un bug ici"), GameTestHelper.messages(staff).toString());
    }

    @Test
    void helpopAnswerErrorPaths() {
        ServerPlayer player = at("ChatAsker2", false, 5600.5);
        ServerPlayer staff = at("ChatHelper2", true, 5601.5);

        // /ha with a player but no text prompts the staff member for a reply message instead of
        // sending an empty answer.
        GameTestHelper.command(staff, "/ha ChatAsker2");
        assertTrue(got(staff, "Veuillez entrer un message de réponse pour ChatAsker2"), GameTestHelper.messages(staff).toString());
        GameTestHelper.command(staff, "/ha ChatNobodyHere Bonjour");
        // An unknown name fails in the player argument with the vanilla "No player was found"
        // error.
        assertTrue(got(staff, "No player was found"), GameTestHelper.messages(staff).toString());
        GameTestHelper.command(player, "/hp");
        // /hp is an alias of /helpop; with no text it only returns its usage line and nothing
        // else.
        assertTrue(got(player, "Usage : /hp <votre message>"), GameTestHelper.messages(player).toString());
        assertTrue(GameTestHelper.messages(player).stream().noneMatch(m -> m.contains("Réponse du Staff")));
    }

    // ---- /broadcast ----

    @Test
    void broadcastReachesEveryPlayerWithColourCodes() {
        ServerPlayer staff = at("ChatCaster", true, 5700.5);
        // far stands 4000 blocks away, so receiving the broadcast shows it is global.
        ServerPlayer far = at("ChatCastFar", false, 9700.5);

        GameTestHelper.command(staff, "/broadcast &aOuverture &zdes portes");
        // "&a" is turned into the section-sign colour code while the unknown "&z" is left as
        // typed, and the whole line gets a leading §c.
        assertTrue(got(far, "\u00a7c\u00a7aOuverture &zdes portes"), GameTestHelper.messages(far).toString());
        assertTrue(got(staff, "Ouverture"));
    }

    // ---- /staffspy ----

    @Test
    void staffSpySeesActionsAndRollsOutOfRangeUntilTurnedOff() {
        ServerPlayer spy = at("ChatSpy", true, 5800.5);
        ServerPlayer near = at("ChatSpyNear", false, 5802.5);
        // far is 1000 blocks from the spy, well outside the RP range, so anything the spy sees
        // from it comes only through spying.
        ServerPlayer far = at("ChatSpyFar", false, 6800.5);

        GameTestHelper.command(spy, "/staffspy");
        assertTrue(got(spy, "Espionnage activé"), GameTestHelper.messages(spy).toString());
        try {
            GameTestHelper.command(far, "/me se faufile");
            GameTestHelper.command(far, "/roll 1d6");
            assertTrue(got(spy, "[STAFFSPY] /me ChatSpyFar") && got(spy, ": se faufile"), GameTestHelper.messages(spy).toString());
            // Dice rolls are copied to the spy too, tagged "/roll" with the roller's name.
            assertTrue(got(spy, "[STAFFSPY] /roll ChatSpyFar"), GameTestHelper.messages(spy).toString());

            GameTestHelper.clearMessages(spy);
            GameTestHelper.command(near, "/me tousse");
            assertTrue(got(spy, "tousse"));
            // A spy who is already in range receives the normal line and no extra [STAFFSPY] copy.
            assertFalse(got(spy, "[STAFFSPY]"), "a spy in range is not sent a second copy");
        } finally {
            // /ss is an alias that toggles spying back off; it sits in finally so a failed
            // assertion does not leave the spy on.
            GameTestHelper.command(spy, "/ss");
        }
        assertTrue(got(spy, "Espionnage désactivé"), GameTestHelper.messages(spy).toString());
        GameTestHelper.command(far, "/me s'en va");
        assertFalse(got(spy, "s'en va"));
    }

    @Test
    void staffSpyReachesOtherDimensionsAndEndsWhenOperatorRightsAreLost() {
        ServerPlayer spy = at("ChatSpy2", true, 5900.5);
        ServerPlayer actor = at("ChatSpy2Actor", false, 5901.5);
        GameTestHelper.command(spy, "/spy");
        // After /spy, the spy is sent to the Nether to check that copies cross dimensions, unlike
        // normal actions.
        GameTestHelper.run(() -> spy.teleportTo(spy.server.getLevel(Level.NETHER), 5900.5, 64.0, 0.5, 0F, 0F));

        GameTestHelper.command(actor, "/me frappe à la porte");
        assertTrue(got(spy, "[STAFFSPY] /me ChatSpy2Actor"), "a spy in another dimension gets the copy");

        GameTestHelper.run(() -> spy.server.getPlayerList().deop(spy.getGameProfile()));
        GameTestHelper.command(actor, "/me attend");
        GameTestHelper.run(() -> spy.server.getPlayerList().op(spy.getGameProfile()));
        GameTestHelper.command(actor, "/me repart");
        // Losing operator rights ends spying; giving them back does not re-enable it without a new
        // /spy.
        assertFalse(got(spy, "attend") || got(spy, "repart"), "spying ends with the rights and does not come back");
        moveTo(spy, 5900.5);
    }

    // ---- client: RP lines go into the tabbed chat ----

    @Test
    void clientRoutesActionRollAndNarrationLinesIntoTheTabbedChat() {
        ServerPlayer me = client();
        moveTo(me, 6000.5);

        GameTestHelper.command(me, "/me salue la foule");
        ChatMessageEntry action = lastTabbedLine();
        // The client routes the action into the RP_ACTION tab and strips the "[ACTION]" tag from
        // the stored text.
        assertEquals(ChatRPIntegration.RP_ACTION, action.getCategory());
        assertTrue(action.getComponent().getString().endsWith(": salue la foule")
                && !action.getComponent().getString().contains("[ACTION]"), action.toString());
        // Routed RP lines are removed from the vanilla chat, so they appear only in the tabbed
        // chat.
        assertFalse(inVanillaChat("salue la foule"), "the RP line is taken out of the vanilla chat");

        GameTestHelper.command(me, "/roll 1d6");
        assertEquals(ChatRPIntegration.RP_ROLL, lastTabbedLine().getCategory());

        GameTestHelper.command(me, "/rp Il pleut sur la ville");
        ChatMessageEntry narration = lastTabbedLine();
        // Narration goes to the LOCAL tab with the "[RP] : " prefix removed, leaving just the
        // narrated text.
        assertEquals(ChatCategory.LOCAL, narration.getCategory());
        assertEquals("Il pleut sur la ville", narration.getComponent().getString());
    }

    @Test
    void clientRoutingSkipsOutOfCharacterLinesDropsEchoesAndCountsUnread() {
        ServerPlayer me = client();
        moveTo(me, 6100.5);

        GameTestHelper.command(me, "/rp [HRP] pause de dix minutes");
        // A narration marked [HRP] is out of character, so the client leaves it in the vanilla
        // chat.
        assertTrue(inVanillaChat("[HRP] pause de dix minutes"), "an out-of-character line is left to the normal chat");

        // Waiting 5 ticks puts earlier lines outside the echo window before the count is taken.
        GameTestHelper.tick(5);
        int before = tabbedChat().size();
        GameTestHelper.command(me, "/rp Un corbeau croasse");
        GameTestHelper.command(me, "/rp Un corbeau croasse");
        // Two identical lines inside 3 ticks count as one echo; after 4 more ticks the same text
        // is stored again, giving before + 2.
        assertEquals(before + 1, tabbedChat().size(), "the same line within 3 ticks is an echo");
        GameTestHelper.tick(4);
        GameTestHelper.command(me, "/rp Un corbeau croasse");
        assertEquals(before + 2, tabbedChat().size(), "the same line later is kept");

        ChatCategory open = GameTestHelper.call(() -> EryndorChatManager.getInstance().getActiveCategory());
        try {
            GameTestHelper.run(() -> {
                // With the STAFF tab open and the LOCAL unread count reset to 0, one narration
                // into LOCAL must raise its unread count to exactly 1.
                EryndorChatManager.getInstance().setActiveCategory(ChatCategory.STAFF);
                EryndorChatManager.getInstance().setUnreadCount(ChatCategory.LOCAL, 0);
            });
            GameTestHelper.command(me, "/rp La porte grince");
            assertEquals(1, (int) GameTestHelper.call(() -> EryndorChatManager.getInstance().getUnreadCount(ChatCategory.LOCAL)));
        } finally {
            GameTestHelper.run(() -> EryndorChatManager.getInstance().setActiveCategory(open));
        }
    }

    @Test
    void bareRpInTheChatScreenSwitchesToTheLocalTabForPlayersButIsSentForStaff() {
        ServerPlayer me = client();
        boolean wasOp = GameTestHelper.call(() -> me.server.getPlayerList().isOp(me.getGameProfile()));
        ChatCategory open = GameTestHelper.call(() -> EryndorChatManager.getInstance().getActiveCategory());
        try {
            GameTestHelper.run(() -> {
                // The client's player is made a non-operator first, to test the player path of a
                // bare "/rp" typed in the chat screen.
                me.server.getPlayerList().deop(me.getGameProfile());
                EryndorChatManager.getInstance().setActiveCategory(ChatCategory.GLOBAL);
            });
            GameTestHelper.clearMessages(me);
            enterInChatScreen("/rp");
            // For players the screen closes, the active tab switches to LOCAL and nothing reaches
            // the server, yet "/rp" is still added to the recent-chat history.
            assertNull(GameTestHelper.call(() -> Minecraft.getInstance().screen));
            assertEquals(ChatCategory.LOCAL, GameTestHelper.call(() -> EryndorChatManager.getInstance().getActiveCategory()));
            assertTrue(GameTestHelper.messages(me).isEmpty(), "nothing is sent: " + GameTestHelper.messages(me));
            assertEquals("/rp", GameTestHelper.call(() -> {
                List<String> recent = Minecraft.getInstance().gui.getChat().getRecentChat();
                return recent.get(recent.size() - 1);
            }));

            GameTestHelper.run(() -> me.server.getPlayerList().op(me.getGameProfile()));
            enterInChatScreen("/rp");
            // As an operator, the same line is sent as a command and the server answers with the
            // /rp usage text.
            assertTrue(got(me, "/rp [portée] <narration>"), "staff send the command: " + GameTestHelper.messages(me));
        } finally {
            GameTestHelper.run(() -> {
                // Operator rights are removed only if the player lacked them before, then the tab
                // is restored and any open screen closed.
                if (!wasOp) me.server.getPlayerList().deop(me.getGameProfile());
                EryndorChatManager.getInstance().setActiveCategory(open);
                Minecraft.getInstance().setScreen(null);
            });
        }
    }

    private static void enterInChatScreen(String line) {
        GameTestHelper.run(() -> {
            // Opens a fresh chat screen with empty text, types the line, then presses 257, which
            // is GLFW's Enter key code, to submit it.
            EryndorChatScreen screen = new EryndorChatScreen("");
            Minecraft.getInstance().setScreen(screen);
            Minecraft.getInstance().keyboardHandler.type(line);
            Minecraft.getInstance().keyboardHandler.press(257);
        });
        // One tick lets any command sent on submit be handled before the caller asserts.
        GameTestHelper.tick(1);
    }

    // ---- id-card communication (CommunicationManager) ----

    private static ItemStack holdBalise(ServerPlayer p) {
        return GameTestHelper.call(() -> {
            // Puts a new BALISE stack in the main hand and returns that stack, which tests later
            // pass to history().
            ItemStack balise = new ItemStack(EryndorrpCoreModItems.BALISE.get());
            p.setItemInHand(InteractionHand.MAIN_HAND, balise);
            return balise;
        });
    }

    private static List<String> history(ItemStack balise, UUID conversation) {
        return GameTestHelper.call(() -> {
            // Reads the stack's custom data, or an empty tag if none is set. NBT list type 10
            // means compound entries and type 8 means string entries.
            CompoundTag tag = balise.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            ListTag convs = tag.getList("MessageHistory", 10);
            for (int i = 0; i < convs.size(); i++) {
                CompoundTag c = convs.getCompound(i);
                // Returns the Messages of the first conversation whose TargetUUID matches, or an
                // empty list when no conversation is stored for that UUID.
                if (c.hasUUID("TargetUUID") && c.getUUID("TargetUUID").equals(conversation)) {
                    ListTag msgs = c.getList("Messages", 8);
                    return java.util.stream.IntStream.range(0, msgs.size()).mapToObj(msgs::getString).toList();
                }
            }
            return List.of();
        });
    }

    @Test
    void communicationMessageFromTheIdCardReachesTheTargetAndItsHistory() {
        ServerPlayer me = client();
        moveTo(me, 6200.5);
        // The client player's held item is saved here and put back in finally, because this test
        // replaces it with a balise.
        ItemStack previous = GameTestHelper.call(() -> me.getMainHandItem().copy());
        ServerPlayer target = at("ChatCommTarget", false, 9200.5);
        ItemStack targetBalise = holdBalise(target);
        try {
            holdBalise(me);
            // The message travels as a client-to-server packet, the path the id card uses, rather
            // than as a command.
            GameTestHelper.run(() -> PacketDistributor.sendToServer(new SendCommunicationMessage(target.getUUID(), "Rendez-vous au port")));
            GameTestHelper.tick(1);

            assertTrue(got(target, "[Message de ") && got(target, "] Rendez-vous au port"), GameTestHelper.messages(target).toString());
            assertTrue(got(me, "Message reçu par ChatCommTarget"), GameTestHelper.messages(me).toString());
            // The target's history is keyed by the sender's active profile UUID when one is stored
            // in its persistent data, otherwise by its player UUID.
            UUID senderProfile = GameTestHelper.call(() -> me.getPersistentData().hasUUID("eryndorrp:active_profile")
                    ? me.getPersistentData().getUUID("eryndorrp:active_profile") : me.getUUID());
            List<String> lines = history(targetBalise, senderProfile);
            // Exactly one history line is stored for the conversation, ending with the sent text.
            assertTrue(lines.size() == 1 && lines.get(0).endsWith("Rendez-vous au port"), lines.toString());

            // A random UUID matches no online player, so the sender is told the target is offline
            // and the message is not sent.
            GameTestHelper.run(() -> PacketDistributor.sendToServer(new SendCommunicationMessage(UUID.randomUUID(), "Tu es là ?")));
            GameTestHelper.tick(1);
            assertTrue(got(me, "est hors-ligne (message non envoyé)"), GameTestHelper.messages(me).toString());
        } finally {
            GameTestHelper.run(() -> me.setItemInHand(InteractionHand.MAIN_HAND, previous));
        }
    }

    @Test
    void conversationHistoryKeepsTheLastThirtyLines() {
        ServerPlayer owner = at("ChatCommOwner", false, 6300.5);
        ItemStack balise = holdBalise(owner);
        UUID contact = UUID.randomUUID();
        GameTestHelper.run(() -> {
            for (int i = 1; i <= 31; i++) {
                // Adds 31 lines to one conversation on the owner's held balise.
                CommunicationManager.addMessageToHistory(owner, owner.getUUID(), contact, "ligne " + i);
            }
        });
        List<String> lines = history(balise, contact);
        // The history keeps only the newest 30 lines, so "ligne 1" is dropped, "ligne 2" comes
        // first and "ligne 31" last.
        assertEquals(30, lines.size());
        assertEquals("ligne 2", lines.get(0));
        assertEquals("ligne 31", lines.get(29));
    }
}
