/*
 * Drives the id card features end to end in a running game where a client and a server player
 * share one session. Each test first resets its players through client, other and reset, so each
 * holds a fresh card in slot 8 at its own x coordinate. It then acts through client screens with
 * simulated clicks and key presses, or through payloads sent straight to the server. Finally it
 * reads the results back from the card's custom tag, captured chat lines, block states or block
 * entities. Actions are wrapped in GameTestHelper.run or call, and most are followed by a tick so
 * the server has handled them before anything is checked.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.block.entity.CardReaderBlockEntity;
import fr.belretix.eryndorrpcore.block.entity.TicketValidatorBlockEntity;
import fr.belretix.eryndorrpcore.client.gui.CardReaderScreen;
import fr.belretix.eryndorrpcore.client.gui.CharacterListScreen;
import fr.belretix.eryndorrpcore.client.gui.IdCardScreen;
import fr.belretix.eryndorrpcore.client.gui.TicketValidatorScreen;
import fr.belretix.eryndorrpcore.client.profile.LocalProfileIconStore;
import fr.belretix.eryndorrpcore.idcard.BaliseEditPermissionService;
import fr.belretix.eryndorrpcore.idcard.BaliseInventoryLockService;
import fr.belretix.eryndorrpcore.idcard.IdCardData;
import fr.belretix.eryndorrpcore.idcard.IdCardService;
import fr.belretix.eryndorrpcore.idcard.Waypoint;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlocks;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.inventory.EryndorCoreUISlotsSetup;
import fr.belretix.eryndorrpcore.network.cardreader.CardReaderActionMessage;
import fr.belretix.eryndorrpcore.network.idcard.PresentIdCardRequestMessage;
import fr.belretix.eryndorrpcore.network.idcard.SaveIdCardDataRequestMessage;
import fr.belretix.eryndorrpcore.network.idcard.SendCommunicationMessage;
import fr.belretix.eryndorrpcore.network.idcard.SyncWaypointsMessage;
import fr.belretix.eryndorrpcore.network.profile.CreateCharacterRequestMessage;
import fr.belretix.eryndorrpcore.network.profile.DeleteCharacterRequestMessage;
import fr.belretix.eryndorrpcore.network.profile.LoadCharacterProfileRequestMessage;
import fr.belretix.eryndorrpcore.network.profile.UpdateCharacterRequestMessage;
import fr.belretix.eryndorrpcore.network.ticket.TicketValidatorActionMessage;
import fr.belretix.eryndorrpcore.network.ticket.TicketValidatorUpdateWhitelistMessage;
import fr.belretix.eryndorrpcore.profile.ProfileService;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The id card ("balise") and what hangs on it: the card screen opened by a right-click and saved by
 * its owner, the slot guard, names from the card, communication between cards, the balise
 * commands, the card reader and the ticket validator, and the local photo of a character.
 */
class IdCardJobsTest {
    /**
     * Key code that retype presses and releases around key 65 for the select-all shortcut;
     * keyPress receives it as the modifier key.
     */
    private static final int CTRL = 341;

    /** The player the client mirrors, reset: empty inventory, may edit, inventory locked, no profile. */
    private static ServerPlayer client(double x) {
        // IdClient is created first, then the mirrored server player is read from the client; the
        // rest of the code treats that player as the one behind the client's screens and right
        // clicks.
        GameTestHelper.player("IdClient");
        ServerPlayer c = GameTestHelper.call(() -> Minecraft.getInstance().getMirroredServerPlayer());
        GameTestHelper.run(() -> {
            // Any screen still open from earlier is closed, so a later screen() check sees only
            // what this code's own clicks open.
            Minecraft.getInstance().setScreen(null);
            reset(c, x);
        });
        GameTestHelper.tick(1); // the slot guard hands out a fresh card in slot 8
        return c;
    }

    /**
     * A further player, looked up by name and reset at x; the tick lets the slot guard give it its
     * card in slot 8, as client does.
     */
    private static ServerPlayer other(String name, double x) {
        ServerPlayer p = GameTestHelper.player(name);
        GameTestHelper.run(() -> reset(p, x));
        GameTestHelper.tick(1);
        return p;
    }

    /**
     * Puts a player in a known state: empty inventory and cursor, card editing allowed, inventory
     * locked, profile data and custom roleplay name removed, standing at (x, 64, 0.5) with yaw 0,
     * slot 8 selected and its captured chat cleared.
     */
    private static void reset(ServerPlayer p, double x) {
        p.getInventory().clearContent();
        p.containerMenu.setCarried(ItemStack.EMPTY);
        BaliseEditPermissionService.setCanEdit(p, true);
        // A locked inventory is what makes the slot guard force a card into slot 8;
        // baliseCommandsNeedAnOperator shows an unlocked one gets no card.
        BaliseInventoryLockService.setLocked(p, true);
        p.getPersistentData().remove("eryndorrp:active_profile");
        p.getPersistentData().remove("eryndorrp:profiles");
        p.getPersistentData().remove(ProfileService.CUSTOM_RP_NAME_KEY);
        p.moveTo(x, 64.0, 0.5, 0.0F, 0.0F);
        // With slot 8 selected, the card is the main-hand item that rightClickHeld and the server
        // handlers act on.
        p.getInventory().selected = 8;
        GameTestHelper.clearMessages(p);
    }

    /**
     * Reads the custom tag of the stack in the slot through IdCardService; code here that changes
     * such a tag always writes it back with setCustomTag afterwards.
     */
    private static CompoundTag cardTag(ServerPlayer p, int slot) {
        return GameTestHelper.call(() -> IdCardService.getCustomTagCopy(p.getInventory().getItem(slot)));
    }

    private static Screen screen() {
        return GameTestHelper.call(() -> Minecraft.getInstance().screen);
    }

    /**
     * Returns the first visible child widget whose shown text equals label exactly. Hidden widgets
     * on other pages never match, and a missing widget fails with an AssertionError naming the
     * label. Edit boxes are found by their message text too, such as "Nom RP".
     */
    private static AbstractWidget widget(Screen screen, String label) {
        return GameTestHelper.call(() -> screen.children().stream()
                .filter(c -> c instanceof AbstractWidget a && a.visible && a.getMessage().getString().equals(label))
                .map(c -> (AbstractWidget) c).findFirst().orElseThrow(() -> new AssertionError("no widget " + label)));
    }

    /**
     * A left click (button 0) at screen coordinates, followed by one tick so any packet the click
     * sends has been handled when the caller checks.
     */
    private static void click(Screen screen, double x, double y) {
        GameTestHelper.run(() -> screen.mouseClicked(x, y, 0));
        GameTestHelper.tick(1);
    }

    /**
     * Clicks 2 px inside the widget's top-left corner, which lands inside any widget at least 3 px
     * wide and tall.
     */
    private static void click(Screen screen, String label) {
        AbstractWidget w = widget(screen, label);
        click(screen, w.getX() + 2, w.getY() + 2);
    }

    /**
     * The screen's first EryndorTabPanel child; a screen without one fails with
     * NoSuchElementException from orElseThrow.
     */
    private static EryndorTabPanel tabs(Screen screen) {
        return GameTestHelper.call(() -> screen.children().stream().filter(w -> w instanceof EryndorTabPanel)
                .map(w -> (EryndorTabPanel) w).findFirst().orElseThrow());
    }

    /** Clicks a tab of the screen's tab row. */
    private static void clickTab(Screen screen, int index) {
        // Aims 5 px right of the tab's left edge and 5 px below the row's top; for example, a row
        // at y 40 is clicked at y 45.
        EryndorTabPanel tabs = tabs(screen);
        click(screen, tabs.getTabX(index) + 5, tabs.getY() + 5);
    }

    /** Clicks into the field, selects all (ctrl+A) and types the text over it. */
    private static void retype(Screen screen, String label, String text) {
        AbstractWidget w = widget(screen, label);
        GameTestHelper.run(() -> {
            // The click focuses the field. No tick follows, so the typed text sits in the field
            // until a later click such as SAUVER or TRANSMETTRE sends it.
            screen.mouseClicked(w.getX() + 2, w.getY() + 2, 0);
            KeyboardHandler keys = Minecraft.getInstance().keyboardHandler;
            // Holding the control key around key 65 selects the whole field, so the typed text
            // replaces its old content instead of being appended to it.
            keys.keyPress(0L, CTRL, 0, KeyboardHandler.PRESS, 0);
            keys.press(65);
            keys.keyPress(0L, CTRL, 0, KeyboardHandler.RELEASE, 0);
            keys.type(text);
        });
    }

    /**
     * Uses the main-hand item from the client's game mode, as a right click in the air does: a
     * card opens IdCardScreen, and a ticket used while sneaking gets bound (see shiftUseHeld).
     */
    private static void rightClickHeld() {
        GameTestHelper.run(() -> Minecraft.getInstance().gameMode.useItem(Minecraft.getInstance().player, InteractionHand.MAIN_HAND));
        GameTestHelper.tick(1);
    }

    /**
     * Matches any captured chat line of p containing part as a substring, so both partial
     * sentences and translation keys such as "ticket.already_assigned" can be checked.
     */
    private static boolean received(ServerPlayer p, String part) {
        return GameTestHelper.messages(p).stream().anyMatch(m -> m.contains(part));
    }

    /** A card stamped for another owner, as the game writes one. */
    private static ItemStack foreignCard(String name) {
        ItemStack card = new ItemStack(EryndorrpCoreModItems.BALISE.get());
        CompoundTag tag = new CompoundTag();
        // A random owner UUID makes the card belong to none of the test players; its CardUUID is
        // random as well.
        tag.putUUID("OwnerUUID", UUID.randomUUID());
        tag.putUUID("CardUUID", UUID.randomUUID());
        tag.putString("RoleplayName", name);
        IdCardService.setCustomTag(card, tag);
        return card;
    }

    /**
     * Sends a client-to-server payload, then ticks once so the server has handled it before the
     * caller reads any result.
     */
    private static void send(CustomPacketPayload payload) {
        GameTestHelper.run(() -> PacketDistributor.sendToServer(payload));
        GameTestHelper.tick(1);
    }

    /**
     * Fixed gender, age, height, an empty field and blood type "A+"; only the name and the medical
     * status vary between calls.
     */
    private static SaveIdCardDataRequestMessage save(String name, String medical) {
        return new SaveIdCardDataRequestMessage(false, name, "Homme", "40 ans", "1m80", "", "A+", medical);
    }

    /**
     * The same name fills both leading text fields; the profile job is "Garde", which
     * editingAnInactiveProfile later finds on the worn card.
     */
    private static void create(UUID id, String name) {
        send(new CreateCharacterRequestMessage(id, name, name, "Homme", "30 ans", "1m75", "Garde", "star"));
    }

    /**
     * Rewrites only RoleplayName on the card in that slot: a tag copy is edited and set back, and
     * its other fields stay as they were.
     */
    private static void setName(ServerPlayer p, int slot, String name) {
        GameTestHelper.run(() -> {
            ItemStack card = p.getInventory().getItem(slot);
            CompoundTag tag = IdCardService.getCustomTagCopy(card);
            tag.putString("RoleplayName", name);
            IdCardService.setCustomTag(card, tag);
        });
    }

    /**
     * getList yields an empty list when the key is missing or holds another tag type, so such a
     * card gives an empty result rather than an error.
     */
    private static List<String> strings(CompoundTag tag, String key) {
        ListTag list = tag.getList(key, Tag.TAG_STRING);
        return java.util.stream.IntStream.range(0, list.size()).mapToObj(list::getString).toList();
    }

    /** The messages a card keeps for one correspondent. */
    private static List<String> history(CompoundTag card, UUID with) {
        // Each entry is a compound holding TargetUUID and Messages; the first entry whose target
        // matches is returned, and an empty list when none does.
        ListTag conversations = card.getList("MessageHistory", Tag.TAG_COMPOUND);
        for (int i = 0; i < conversations.size(); i++) {
            CompoundTag conv = conversations.getCompound(i);
            if (conv.getUUID("TargetUUID").equals(with)) return strings(conv, "Messages");
        }
        return List.of();
    }

    /** Opens the client's own card as the item does, keeping its data to read what the screen receives. */
    private static IdCardScreen openOwnCard(ServerPlayer c, IdCardData[] data) {
        // The array hands the caller the very IdCardData instance given to the screen, so later
        // checks can see what the screen added to it, as messageHistory does in presentedCards.
        data[0] = IdCardData.fromNbt(cardTag(c, 8));
        // "VILLE ROLEPLAY" is the global display name that baliseCommands restores at its end.
        GameTestHelper.run(() -> Minecraft.getInstance().setScreen(new IdCardScreen(data[0], false, false, "VILLE ROLEPLAY")));
        return (IdCardScreen) screen();
    }

    /** Clicks a row of the contact list (20 px rows below the list title of the communications page). */
    private static void clickContact(IdCardScreen screen, int row) {
        // x is startX + 26 and y is startY + 90 + row * 20 + 5; for example, row 0 is clicked at
        // startY + 95 and row 2 at startY + 135.
        click(screen, screen.getStartX() + 12 + 4 + 10, screen.getStartY() + 32 + 36 + 22 + row * 20 + 5);
    }

    private static void transmit(IdCardScreen screen, String text) {
        // Types into the field hinted "Message radio..." and presses TRANSMETTRE; the recipient is
        // the contact picked before with clickContact.
        retype(screen, "Message radio...", text);
        click(screen, "TRANSMETTRE");
    }

    /** Right click on the block at pos with what the player holds, as the server's game mode does it. */
    private static InteractionResult useOn(ServerPlayer p, BlockPos pos) {
        // Goes through the server game mode with a hit on the south face at the block's centre, so
        // block use and item-on-block handling both run as for a real click. The tick lets
        // follow-up effects, such as door updates, happen before results are read.
        InteractionResult r = GameTestHelper.call(() -> p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false)));
        GameTestHelper.tick(1);
        return r;
    }

    private static void sneakUseOn(ServerPlayer p, BlockPos pos) {
        // Only the server player's sneak flag is set, because useOn runs on the server side; the
        // flag is cleared afterwards so later uses are plain.
        GameTestHelper.run(() -> p.setShiftKeyDown(true));
        useOn(p, pos);
        GameTestHelper.run(() -> p.setShiftKeyDown(false));
    }

    /**
     * With null only the selection changes; hold(p, 1, null) selects whatever slot 1 holds, which
     * is an empty hand when the slot is empty.
     */
    private static void hold(ServerPlayer p, int slot, ItemStack stack) {
        GameTestHelper.run(() -> {
            if (stack != null) p.getInventory().setItem(slot, stack);
            p.getInventory().selected = slot;
        });
    }

    /** A fresh card reader at (x, 64, 0) with a closed oak door on its east side; returns the reader's position. */
    private static BlockPos readerWithDoor(ServerPlayer p, int x) {
        // Clears the 2 by 2 area of the reader and the door column first, so blocks from an
        // earlier run at the same spot are gone.
        BlockPos reader = new BlockPos(x, 64, 0);
        GameTestHelper.run(() -> {
            Level level = p.level();
            for (int dx = 0; dx <= 1; dx++) for (int dy = 0; dy <= 1; dy++) level.setBlockAndUpdate(reader.offset(dx, dy, 0), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(reader, EryndorrpCoreModBlocks.CARD_READER.get().defaultBlockState());
            BlockState door = Blocks.OAK_DOOR.defaultBlockState();
            // Both door halves are placed as separate states, the upper one with HALF set to
            // UPPER; doorOpen checks OPEN on each.
            level.setBlockAndUpdate(reader.east(), door);
            level.setBlockAndUpdate(reader.east().above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        });
        return reader;
    }

    /** A fresh ticket validator at (x, 64, 0). */
    private static BlockPos validatorAt(ServerPlayer p, int x) {
        // Setting air first removes any earlier validator, so the new block entity starts with an
        // empty whitelist.
        BlockPos pos = new BlockPos(x, 64, 0);
        GameTestHelper.run(() -> {
            p.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            p.level().setBlockAndUpdate(pos, EryndorrpCoreModBlocks.TICKET_VALIDATOR.get().defaultBlockState());
        });
        return pos;
    }

    /** Clicks the first ticket of the validator screen's inventory row (24 px slots under the ticket card). */
    private static void clickFirstTicket(TicketValidatorScreen screen) {
        // x is startX + 27 and y is startY + 209 (32 + 158 + 14 + 5), 5 px into the first ticket
        // slot.
        click(screen, screen.getStartX() + 12 + 4 + 6 + 5, screen.getStartY() + 32 + 158 + 14 + 5);
    }

    /**
     * True only when both halves report OPEN; one open half alone counts as closed.
     */
    private static boolean doorOpen(ServerPlayer p, BlockPos reader) {
        return GameTestHelper.call(() -> p.level().getBlockState(reader.east()).getValue(DoorBlock.OPEN)
                && p.level().getBlockState(reader.east().above()).getValue(DoorBlock.OPEN));
    }

    /**
     * The cast fails when the block at pos holds no CardReaderBlockEntity.
     */
    private static CardReaderBlockEntity reader(ServerPlayer p, BlockPos pos) {
        return GameTestHelper.call(() -> (CardReaderBlockEntity) p.level().getBlockEntity(pos));
    }

    /**
     * The level of each registered card in the reader's list order; for example, [2, 1] after an
     * admin card and a level 1 access card.
     */
    private static List<Integer> levels(ServerPlayer p, BlockPos pos) {
        return GameTestHelper.call(() -> reader(p, pos).getRegisteredCards().stream().map(CardReaderBlockEntity.RegisteredCard::level).toList());
    }

    /**
     * Both the server player and the client player sneak, because the use starts on the client
     * through rightClickHeld and is handled on the server; both flags are reset afterwards.
     */
    private static void shiftUseHeld(ServerPlayer c) {
        GameTestHelper.run(() -> {
            c.setShiftKeyDown(true);
            Minecraft.getInstance().player.setShiftKeyDown(true);
        });
        rightClickHeld();
        GameTestHelper.run(() -> {
            c.setShiftKeyDown(false);
            Minecraft.getInstance().player.setShiftKeyDown(false);
        });
    }

    /**
     * The slot guard's fresh card is owned by the player. Saving from its screen closes the
     * screen, trims the job, keeps the CardUUID, and sets the display and tab-list names to
     * "<roleplay name> (<pseudo>)".
     */
    @Test
    void rightClickOpensTheOwnCardAndSaveWritesItAndRenamesThePlayer() {
        ServerPlayer c = client(300.5);
        String pseudo = c.getGameProfile().getName();
        CompoundTag minted = cardTag(c, 8);
        assertTrue(GameTestHelper.call(() -> c.getInventory().getItem(8).is(EryndorrpCoreModItems.BALISE.get())), "the guard gives a card");
        assertEquals(c.getUUID(), minted.getUUID("OwnerUUID"));

        rightClickHeld();
        Screen screen = assertInstanceOf(IdCardScreen.class, screen());
        retype(screen, "Nom RP", "Jean Valjean");
        // The job is typed with surrounding spaces; the saved tag holds it trimmed.
        retype(screen, "Métier / Faction", "  Forçat ");
        click(screen, "SAUVER");

        assertNull(screen(), "the screen closes after saving");
        CompoundTag saved = cardTag(c, 8);
        assertEquals("Jean Valjean", saved.getString("RoleplayName"));
        assertEquals("Forçat", saved.getString("Job"));
        // A save keeps the card's identity; only the edited fields change.
        assertEquals(minted.getUUID("CardUUID"), saved.getUUID("CardUUID"));
        assertTrue(received(c, "Balise mise à jour."), GameTestHelper.messages(c).toString());
        assertEquals("Jean Valjean (" + pseudo + ")", GameTestHelper.call(() -> c.getDisplayName().getString()));
        assertEquals("Jean Valjean (" + pseudo + ")", GameTestHelper.call(() -> c.getTabListDisplayName().getString()));
    }

    @Test
    void presentedCardsBecomeContactsAndARadioMessageReachesTheOtherCard() {
        ServerPlayer c = client(350.5);
        ServerPlayer t = other("IdRadio", 352.5);
        String me = c.getGameProfile().getName();
        setName(t, 8, "Tom Radio");
        GameTestHelper.run(() -> c.moveTo(350.5, 64.0, 0.5, -90.0F, 0.0F)); // facing east, towards t

        rightClickHeld();
        // Presenting needs the other player ahead of the holder. Afterwards each card lists the
        // other as "uuid|name": the holder sees t's card name, and t sees the holder's pseudo.
        click(screen(), "PRÉSENTER");
        assertNull(screen());
        assertTrue(received(c, "Vous présentez votre carte d'identité à IdRadio."), GameTestHelper.messages(c).toString());
        assertEquals(List.of(t.getUUID() + "|Tom Radio"), strings(cardTag(c, 8), "KnownContacts"));
        assertEquals(List.of(c.getUUID() + "|" + me), strings(cardTag(t, 8), "KnownContacts"));

        IdCardData[] data = new IdCardData[1];
        IdCardScreen screen = openOwnCard(c, data);
        clickTab(screen, 2); // COMMUNICATIONS: asks the server for the contact list
        clickContact(screen, 0);
        // Clicking the muted notification button sets CommunicationEnabled on the card.
        click(screen, "NOTIFS : MUTÉ");
        assertTrue(cardTag(c, 8).getBoolean("CommunicationEnabled"));
        transmit(screen, "Rendez-vous au port");

        assertTrue(received(t, "[Message de " + me + "] Rendez-vous au port"), GameTestHelper.messages(t).toString());
        assertTrue(received(c, "Message reçu par Tom Radio"), GameTestHelper.messages(c).toString());
        // Both cards keep the line in their conversation with the other player; only the line's
        // ending is checked, so any prefix before it is left open.
        assertTrue(history(cardTag(t, 8), c.getUUID()).get(0).endsWith("[De " + me + "] Rendez-vous au port"));
        assertTrue(history(cardTag(c, 8), t.getUUID()).get(0).endsWith("[À Tom Radio] Rendez-vous au port"));
        // The open screen's own data also gains the sent line, which is why openOwnCard keeps that
        // instance.
        List<String> shown = GameTestHelper.call(() -> data[0].messageHistory().get(t.getUUID()));
        assertTrue(shown != null && shown.get(shown.size() - 1).endsWith("[À Tom Radio] Rendez-vous au port"), String.valueOf(shown));
    }

    /**
     * A non-operator is refused all three commands and stays locked; c, an operator (see the
     * deop/op pair in the validator test), then changes the permission, the lock and the global
     * name.
     */
    @Test
    void baliseCommandsNeedAnOperatorAndAnUnlockedInventoryGetsNoCard() {
        ServerPlayer c = client(320.5);
        ServerPlayer user = other("IdPlain", 322.5);
        String name = user.getGameProfile().getName();

        GameTestHelper.command(user, "/balisemanage " + name + " true");
        GameTestHelper.command(user, "/baliseinventorylock " + name + " false");
        GameTestHelper.command(user, "/baliseservername Pirate City");
        // Each refused command gives a line containing "permission", so exactly three such lines
        // are expected.
        assertEquals(3, GameTestHelper.messages(user).stream().filter(m -> m.contains("permission")).count(), GameTestHelper.messages(user).toString());
        assertTrue(GameTestHelper.call(() -> BaliseInventoryLockService.isLocked(user)));

        GameTestHelper.command(c, "/balisemanage " + name + " false");
        assertFalse(GameTestHelper.call(() -> BaliseEditPermissionService.canEdit(user)));
        assertTrue(received(user, "Modification de votre balise: interdite"), GameTestHelper.messages(user).toString());

        GameTestHelper.command(c, "/baliseinventorylock " + name + " false");
        // With the inventory unlocked, emptying it and waiting two ticks leaves slot 8 empty;
        // locking again brings a card back within one tick.
        GameTestHelper.run(() -> user.getInventory().clearContent());
        GameTestHelper.tick(2);
        assertTrue(GameTestHelper.call(() -> user.getInventory().getItem(8).isEmpty()), "no card forced on an unlocked inventory");
        GameTestHelper.command(c, "/baliseinventorylock " + name + " true");
        GameTestHelper.tick(1);
        assertTrue(GameTestHelper.call(() -> user.getInventory().getItem(8).is(EryndorrpCoreModItems.BALISE.get())));

        // The name has spaces before and after it and is 65 characters long ("Ville de Lyon", 13
        // characters, five times). It is stored trimmed and cut to its first 48 characters.
        GameTestHelper.command(c, "/baliseservername   " + "Ville de Lyon".repeat(5) + "  ");
        GameTestHelper.clearMessages(c);
        GameTestHelper.command(c, "/baliseservername");
        String expected = "Ville de Lyon".repeat(5).substring(0, 48);
        assertTrue(received(c, "Nom global Balise actuel: " + expected), GameTestHelper.messages(c).toString());
        // The name is also written to eryndorrp_core/balise_display_name.txt under the world
        // folder, holding exactly the stored name with no line break.
        Path file = GameTestHelper.call(() -> GameTestHelper.server().getWorldPath(LevelResource.ROOT)
                .resolve("eryndorrp_core").resolve("balise_display_name.txt"));
        assertEquals(expected, assertDoesNotThrow(() -> Files.readString(file)));
        // Restores the name that the other code here passes to IdCardScreen.
        GameTestHelper.command(c, "/baliseservername VILLE ROLEPLAY");
    }

    /**
     * On an empty reader, the first card is enrolled at level 2, stamped with a CardUUID and opens
     * nothing. Using it again opens both door halves and logs an entry ending in the player's
     * name, and the door is shut again after 60 ticks. A second card that was never enrolled is
     * refused.
     */
    @Test
    void cardReaderEnrolsTheFirstCardThenOpensItsDoorForItAndClosesItAgain() {
        ServerPlayer p = other("IdBadge", 400.5);
        BlockPos pos = readerWithDoor(p, 400);
        hold(p, 0, new ItemStack(EryndorrpCoreModItems.CARD_MEDICINE.get()));

        // consumesAction shows the reader handled the use instead of letting it pass to the item.
        assertTrue(useOn(p, pos).consumesAction());
        assertTrue(received(p, "Carte enregistrée avec succès !"), GameTestHelper.messages(p).toString());
        assertTrue(cardTag(p, 0).hasUUID("CardUUID"));
        assertEquals(List.of(2), levels(p, pos));
        assertFalse(doorOpen(p, pos), "enrolling opens nothing");

        useOn(p, pos);
        assertTrue(received(p, "Accès autorisé."), GameTestHelper.messages(p).toString());
        assertTrue(doorOpen(p, pos));
        List<String> logs = GameTestHelper.call(() -> List.copyOf(reader(p, pos).getEntryLogs()));
        assertTrue(logs.size() == 1 && logs.get(0).endsWith("IdBadge"), logs.toString());
        GameTestHelper.tick(60);
        assertFalse(doorOpen(p, pos), "the door closes by itself");

        // A new medicine card in slot 1 has no registration on this reader.
        hold(p, 1, new ItemStack(EryndorrpCoreModItems.CARD_MEDICINE.get()));
        useOn(p, pos);
        assertTrue(received(p, "Accès refusé."), GameTestHelper.messages(p).toString());
        assertFalse(doorOpen(p, pos));
    }

    /**
     * Sneak-using the reader with the level 2 card opens the manager. Its second tab creates a
     * level 1 card named "Badge cuisine", which is registered after the admin card, lands in slot
     * 1, carries the name and level in its hover name, and is authorised by the reader.
     */
    @Test
    void cardReaderManagerCreatesAnAccessCardForALevelTwoHolder() {
        ServerPlayer c = client(410.5);
        BlockPos pos = readerWithDoor(c, 410);
        hold(c, 0, new ItemStack(EryndorrpCoreModItems.CARD_MEDICINE.get()));
        useOn(c, pos); // enrolled at level 2

        sneakUseOn(c, pos);
        CardReaderScreen screen = assertInstanceOf(CardReaderScreen.class, screen());
        clickTab(screen, 1);
        click(screen, "+ NOUVELLE CARTE D'ACCÈS");
        retype(screen, "Nom de la carte", "Badge cuisine");
        click(screen, "NIV 1");
        click(screen, "CRÉER");

        assertEquals(List.of(2, 1), levels(c, pos));
        // The new card is found in slot 1, next to the admin card in slot 0.
        ItemStack made = GameTestHelper.call(() -> c.getInventory().getItem(1));
        assertTrue(made.is(EryndorrpCoreModItems.CARD_MEDICINE.get()), made.toString());
        assertEquals("Badge cuisine (Lvl 1)", made.getHoverName().getString());
        assertTrue(GameTestHelper.call(() -> reader(c, pos).isAuthorized(IdCardService.getCustomTagCopy(made).getUUID("CardUUID"))));
        assertTrue(received(c, "Badge cuisine"), GameTestHelper.messages(c).toString());
        assertInstanceOf(CardReaderScreen.class, screen(), "the manager shows the new list");
    }

    /**
     * Sneak-using an iron ticket copies the card's roleplay name onto it. At the validator, the
     * first validation sets maximum and remaining uses to 5, and the second lowers the remaining
     * uses to 4.
     */
    @Test
    void ticketBoundByShiftUseIsValidatedAtTheValidatorAndItsUsesCountDown() {
        ServerPlayer c = client(420.5);
        setName(c, 8, "Tom Ticket");
        hold(c, 0, new ItemStack(EryndorrpCoreModItems.IRON_TICKET.get()));
        shiftUseHeld(c);
        assertEquals("Tom Ticket", cardTag(c, 0).getString("RoleplayName"));
        assertTrue(received(c, "message.eryndorrp_core.ticket.assigned"), GameTestHelper.messages(c).toString());

        BlockPos pos = validatorAt(c, 420);
        useOn(c, pos);
        TicketValidatorScreen screen = assertInstanceOf(TicketValidatorScreen.class, screen());
        clickFirstTicket(screen);
        GameTestHelper.tick(31);
        assertEquals(5, cardTag(c, 0).getInt("RemainingUtilisation"), "the first validation activates the ticket");
        assertEquals(5, cardTag(c, 0).getInt("MaxUtilisation"));
        assertTrue(received(c, "ticket_validator.configured_default"), GameTestHelper.messages(c).toString());

        clickFirstTicket(screen);
        GameTestHelper.tick(31);
        assertEquals(4, cardTag(c, 0).getInt("RemainingUtilisation"));
        assertTrue(received(c, "ticket_validator.use_consumed"), GameTestHelper.messages(c).toString());
    }

    /**
     * Another's card opens without a SAUVER button, and a save sent for it anyway is refused. On
     * the own card, the first save falls back to the pseudo for a blank name and to "Sans emploi"
     * for the empty job, and keeps the mutation part of the medical status. A second save is
     * refused until /balisemanage allows editing again.
     */
    @Test
    void saveIsOneShotUntilBalisemanageAllowsItAgainAndAForeignCardStaysReadOnly() {
        ServerPlayer c = client(310.5);
        GameTestHelper.run(() -> {
            c.getInventory().setItem(0, foreignCard("Autre"));
            c.getInventory().selected = 0;
        });
        rightClickHeld();
        Screen foreign = assertInstanceOf(IdCardScreen.class, screen());
        assertTrue(GameTestHelper.call(() -> foreign.children().stream().noneMatch(w -> w instanceof AbstractWidget a && a.visible
                && a.getMessage().getString().equals("SAUVER"))), "no save button on another's card");
        // Sent straight to the server because the screen offers no save for this card; the server
        // refuses it on its own.
        send(save("Pirate", ""));
        assertTrue(received(c, "n'est pas la vôtre"), GameTestHelper.messages(c).toString());
        assertEquals("Autre", cardTag(c, 0).getString("RoleplayName"));

        GameTestHelper.run(() -> {
            Minecraft.getInstance().setScreen(null);
            c.getInventory().selected = 8;
            CompoundTag tag = IdCardService.getCustomTagCopy(c.getInventory().getItem(8));
            // The part from "|||" on survives an edit: saving "Fracture" over this gives
            // "Fracture|||MUTATIONS:griffes".
            tag.putString("MedicalStatus", "Sain|||MUTATIONS:griffes");
            IdCardService.setCustomTag(c.getInventory().getItem(8), tag);
        });
        send(save("   ", "Fracture"));
        CompoundTag saved = cardTag(c, 8);
        assertEquals(c.getGameProfile().getName(), saved.getString("RoleplayName"), "a blank name falls back to the pseudo");
        assertEquals("Sans emploi", saved.getString("Job"));
        assertEquals("Fracture|||MUTATIONS:griffes", saved.getString("MedicalStatus"), "mutations survive an edit");

        GameTestHelper.clearMessages(c);
        send(save("Second", ""));
        assertTrue(received(c, "actuellement desactivee"), GameTestHelper.messages(c).toString());
        assertEquals(c.getGameProfile().getName(), cardTag(c, 8).getString("RoleplayName"));

        // The first save used up the edit permission; the operator command grants it again, and
        // the next save is applied.
        GameTestHelper.command(c, "/balisemanage " + c.getGameProfile().getName() + " true");
        assertTrue(received(c, "autorisee"), GameTestHelper.messages(c).toString());
        send(save("Second", ""));
        assertEquals("Second", cardTag(c, 8).getString("RoleplayName"));
    }

    /**
     * Within one tick, the guard moves the owned card back to slot 8 and removes its copies from
     * slot 3 and the off hand. It leaves another's card untouched and returns the two displaced
     * diamonds to the inventory.
     */
    @Test
    void slotGuardKeepsOneOwnedCardInSlotEightAndGivesBackWhatItDisplaces() {
        ServerPlayer p = other("IdGuarded", 330.5);
        ItemStack own = GameTestHelper.call(() -> p.getInventory().getItem(8).copy());
        ItemStack foreign = foreignCard("Autre");
        GameTestHelper.run(() -> {
            p.getInventory().setItem(3, own.copy());
            p.getInventory().setItem(8, new ItemStack(Items.DIAMOND, 2));
            p.getInventory().offhand.set(0, own.copy());
            p.getInventory().setItem(5, foreign);
        });
        GameTestHelper.tick(1);
        assertTrue(GameTestHelper.call(() -> ItemStack.matches(own, p.getInventory().getItem(8))), "the owned card is back in slot 8");
        assertTrue(GameTestHelper.call(() -> p.getInventory().getItem(3).isEmpty() && p.getInventory().offhand.get(0).isEmpty()), "copies removed");
        // == compares identity: the very stack object placed in slot 5 is still there.
        assertTrue(GameTestHelper.call(() -> p.getInventory().getItem(5) == foreign), "another's card is left alone");
        assertEquals(2, GameTestHelper.call(() -> p.getInventory().countItem(Items.DIAMOND)), "the displaced item goes back to the inventory");

        // An owned card held on the cursor takes precedence: its edited copy ends up in slot 8,
        // and the cursor is emptied.
        ItemStack carried = own.copy();
        CompoundTag tag = IdCardService.getCustomTagCopy(carried);
        tag.putString("RoleplayName", "Sur le curseur");
        IdCardService.setCustomTag(carried, tag);
        GameTestHelper.run(() -> p.containerMenu.setCarried(carried));
        GameTestHelper.tick(1);
        assertEquals("Sur le curseur", cardTag(p, 8).getString("RoleplayName"), "the card on the cursor is the one kept");
        assertTrue(GameTestHelper.call(() -> p.containerMenu.getCarried().isEmpty()));

        // With a full inventory, what slot 8 held falls at the player's feet.
        GameTestHelper.run(() -> {
            // Slots 0 to 35 cover the hotbar and the main inventory; with all of them full of
            // stone, the two diamonds put back in slot 8 have no room left and are dropped.
            for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
            p.getInventory().setItem(8, new ItemStack(Items.DIAMOND, 2));
        });
        GameTestHelper.tick(1);
        assertTrue(cardTag(p, 8).hasUUID("OwnerUUID"));
        List<ItemEntity> dropped = GameTestHelper.call(() -> p.serverLevel().getEntitiesOfClass(ItemEntity.class,
                p.getBoundingBox().inflate(3), e -> e.getItem().is(Items.DIAMOND)));
        assertEquals(2, dropped.stream().mapToInt(e -> e.getItem().getCount()).sum());
        // The dropped diamonds are discarded so they cannot turn up in later item checks nearby.
        GameTestHelper.run(() -> dropped.forEach(ItemEntity::discard));
    }

    /**
     * The pouch and medicine slots refuse the id card, and the ticket slot refuses stone but takes
     * ten gold tickets. For an unlocked player, the id card also fits the ticket slot and then
     * supplies the player's shown name.
     */
    @Test
    void uiCardSlotTakesCardsAndTicketsOnlyAndItsCardNamesAnUnlockedPlayer() {
        ServerPlayer p = other("IdSlots", 340.5);
        setName(p, 8, "Marie Curie");
        ItemStack card = GameTestHelper.call(() -> p.getInventory().getItem(8).copy());
        try {
            assertFalse(GameTestHelper.call(() -> EryndorCustomSlots.tryPlace(p, EryndorCoreUISlotsSetup.SLOT_KEY_POUCH, card)));
            assertFalse(GameTestHelper.call(() -> EryndorCustomSlots.tryPlace(p, EryndorCoreUISlotsSetup.SLOT_CARD_MEDICINE, card)));
            assertFalse(GameTestHelper.call(() -> EryndorCustomSlots.tryPlace(p, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET, new ItemStack(Items.STONE))));
            assertTrue(GameTestHelper.call(() -> EryndorCustomSlots.tryPlace(p, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET,
                    new ItemStack(EryndorrpCoreModItems.GOLD_TICKET.get(), 10))));

            GameTestHelper.run(() -> {
                // Unlocked and emptied, the player gets no card back in slot 8, leaving the card
                // placed next in the custom slot as the only one it has.
                BaliseInventoryLockService.setLocked(p, false);
                p.getInventory().clearContent();
            });
            assertTrue(GameTestHelper.call(() -> EryndorCustomSlots.tryPlace(p, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET, card)));
            GameTestHelper.tick(1);
            // The display name is refreshed explicitly before it is read.
            GameTestHelper.run(p::refreshDisplayName);
            assertEquals("Marie Curie (IdSlots)", GameTestHelper.call(() -> p.getDisplayName().getString()));
        } finally {
            // The custom ticket slot is emptied even when an assertion above fails.
            GameTestHelper.run(() -> EryndorCustomSlots.setStack(p, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET, ItemStack.EMPTY));
        }
    }

    /**
     * Stored contacts are listed with the online one first under its live card name and the
     * offline one next, and an entry without a valid UUID is dropped. Messages to an offline
     * contact stay on the sender's card in red. A conversation keeps 30 lines, and a player with
     * no card in hand and no profile sends nothing.
     */
    @Test
    void contactListPutsOnlineContactsFirstAndOfflineMessagesStayOnTheSenderCard() {
        ServerPlayer c = client(360.5);
        ServerPlayer t = other("IdRadio2", 362.5);
        setName(t, 8, "Tina");
        UUID gone = UUID.randomUUID();
        GameTestHelper.run(() -> {
            ItemStack card = c.getInventory().getItem(8);
            CompoundTag tag = IdCardService.getCustomTagCopy(card);
            ListTag known = new ListTag();
            known.add(StringTag.valueOf(gone + "|Parti"));
            // The part before "|" is not a UUID, and this entry does not appear in the list.
            known.add(StringTag.valueOf("pas-un-uuid|Casse"));
            // t is stored under an old name, yet the outgoing message names it "Tina", the name
            // now on its card.
            known.add(StringTag.valueOf(t.getUUID() + "|Ancien nom"));
            tag.put("KnownContacts", known);
            IdCardService.setCustomTag(card, tag);
        });
        IdCardScreen screen = openOwnCard(c, new IdCardData[1]);
        clickTab(screen, 2); // COMMUNICATIONS: asks the server for the contact list

        clickContact(screen, 0);
        transmit(screen, "salut");
        assertTrue(received(t, "] salut"), "the online contact is listed first: " + GameTestHelper.messages(t));
        assertTrue(received(c, "[Message à Tina] salut"), "the live card name is used: " + GameTestHelper.messages(c));

        GameTestHelper.clearMessages(t);
        clickContact(screen, 1);
        transmit(screen, "tu es là ?");
        assertTrue(received(c, "Parti est hors-ligne (message non envoyé)"), GameTestHelper.messages(c).toString());
        assertTrue(history(cardTag(c, 8), gone).get(0).endsWith("§c[À Parti] tu es là ?"));
        clickContact(screen, 2); // no third row: the broken entry is dropped and Tina is not listed again offline
        transmit(screen, "encore");
        assertTrue(history(cardTag(c, 8), gone).get(1).endsWith("encore"));
        assertTrue(GameTestHelper.messages(t).isEmpty(), GameTestHelper.messages(t).toString());

        GameTestHelper.run(() -> {
            // The 31 lines n0 to n30 follow the two lines already sent, making 33; only the last
            // 30, n1 to n30, are kept, so the last one ends in n30.
            for (int i = 0; i < 31; i++) PacketDistributor.sendToServer(new SendCommunicationMessage(gone, "n" + i));
        });
        GameTestHelper.tick(1);
        List<String> kept = history(cardTag(c, 8), gone);
        assertEquals(30, kept.size(), "a conversation keeps its last 30 lines");
        assertTrue(kept.get(29).endsWith("n30"), kept.get(29));

        GameTestHelper.run(() -> c.getInventory().selected = 0); // an empty hand and no character profile
        send(new SendCommunicationMessage(t.getUUID(), "sans balise"));
        assertFalse(received(t, "sans balise"), GameTestHelper.messages(t).toString());
    }

    /**
     * With nobody ahead within 4 blocks, the holder gets the no-target reply. With t 3 blocks
     * ahead, a foreign card in hand is still refused, and t's card gains no contact.
     */
    @Test
    void presentingNeedsTheOwnCardAndSomeoneInSightWithinFourBlocks() {
        ServerPlayer c = client(370.5);
        ServerPlayer t = other("IdBehind", 368.5);
        GameTestHelper.run(() -> c.moveTo(370.5, 64.0, 0.5, -90.0F, 0.0F)); // t is 2 blocks behind
        send(new PresentIdCardRequestMessage(false));
        assertTrue(received(c, "Aucun joueur ciblé dans un rayon de 4 blocs."), GameTestHelper.messages(c).toString());

        GameTestHelper.run(() -> {
            // 373.5 is 3 blocks east of the holder at 370.5, so t is ahead of it and within the
            // 4-block range.
            t.moveTo(373.5, 64.0, 0.5);
            c.getInventory().setItem(0, foreignCard("Autre"));
            c.getInventory().selected = 0;
        });
        send(new PresentIdCardRequestMessage(false));
        assertTrue(received(c, "Impossible de présenter une carte qui n'est pas la vôtre."), GameTestHelper.messages(c).toString());
        assertTrue(strings(cardTag(t, 8), "KnownContacts").isEmpty(), "nothing was presented");
    }

    /**
     * A waypoint sync writes the list to the held own card, and it reads back equal through
     * IdCardData; with another's card in hand, no Waypoints key is written.
     */
    @Test
    void waypointsAreWrittenOnlyToTheHoldersOwnCard() {
        ServerPlayer c = client(380.5);
        // The second waypoint uses the position-only constructor; equality after the round trip
        // shows that its default values survive storage too.
        List<Waypoint> points = List.of(new Waypoint(new BlockPos(10, 64, -5), "Port", 0xFF00FF00), new Waypoint(new BlockPos(0, 70, 0)));
        send(new SyncWaypointsMessage(false, points));
        assertEquals(points, GameTestHelper.call(() -> IdCardData.fromNbt(cardTag(c, 8)).waypoints()));

        GameTestHelper.run(() -> {
            c.getInventory().setItem(0, foreignCard("Autre"));
            c.getInventory().selected = 0;
        });
        send(new SyncWaypointsMessage(false, points));
        assertFalse(cardTag(c, 0).contains("Waypoints"), "another's card gets no waypoints");
    }

    /**
     * A level 0 card enrolled in add mode can neither open the manager nor change levels. The
     * level 2 card's manager promotes it to level 1 through its level badge and then removes it.
     * The guarded door does not open by hand.
     */
    @Test
    void cardReaderLevelsGuardItsManagementAndItsDoorOpensOnlyByCard() {
        ServerPlayer c = client(440.5);
        BlockPos pos = readerWithDoor(c, 440);
        hold(c, 0, new ItemStack(EryndorrpCoreModItems.CARD_MEDICINE.get()));
        useOn(c, pos); // the admin card, level 2

        // Slot 1 is empty, so the door is used with an empty hand.
        hold(c, 1, null); // empty hand on the door
        useOn(c, pos.east());
        assertTrue(received(c, "sécurisée par un lecteur de carte"), GameTestHelper.messages(c).toString());
        assertFalse(doorOpen(c, pos));

        hold(c, 0, null);
        // Sent while holding the admin card; the reply confirms the reader is now in add mode.
        send(new CardReaderActionMessage(pos, 0, -1));
        assertTrue(received(c, "Mode ajout actif"), GameTestHelper.messages(c).toString());
        hold(c, 2, new ItemStack(EryndorrpCoreModItems.CARD_MEDICINE.get()));
        useOn(c, pos);
        assertEquals(List.of(2, 0), levels(c, pos), "add mode enrols at level 0");
        assertFalse(doorOpen(c, pos), "add mode opens nothing");
        // Using the newly added level 0 card again only reports that it is already authorised.
        useOn(c, pos);
        assertTrue(received(c, "déjà autorisée"), GameTestHelper.messages(c).toString());

        GameTestHelper.clearMessages(c);
        sneakUseOn(c, pos);
        assertTrue(received(c, "Niveau 1 (Superviseur) ou 2 (Admin) requis"), GameTestHelper.messages(c).toString());
        assertNull(screen());
        // A level change sent while holding the level 0 card is refused, and the levels stay [2,
        // 0].
        send(new CardReaderActionMessage(pos, 2, 1));
        assertTrue(received(c, "Permission Admin requise."), GameTestHelper.messages(c).toString());
        assertEquals(List.of(2, 0), levels(c, pos));

        hold(c, 0, null);
        sneakUseOn(c, pos);
        CardReaderScreen screen = assertInstanceOf(CardReaderScreen.class, screen());
        clickTab(screen, 1);
        // The panel's left edge is at startX + 14, and the second card's row is at startY + 94 (32
        // + 26 + 20 + 16); the badge is clicked 10 px in and 5 px down.
        int panelL = screen.getStartX() + 12 + 2;
        int row1 = screen.getStartY() + 32 + 26 + 20 + 16;
        click(screen, panelL + 10, row1 + 5); // the level badge of the second card
        assertEquals(List.of(2, 1), levels(c, pos));

        // The manager is read afresh from the client and switched to its list tab again before the
        // remove click.
        CardReaderScreen again = assertInstanceOf(CardReaderScreen.class, screen());
        clickTab(again, 1);
        // The remove button sits 20 px left of the panel's right edge, which is windowWidth - 28
        // from its left edge.
        click(again, panelL + (again.getWindowWidth() - 24 - 4) - 20, row1 + 5); // its remove button
        assertEquals(List.of(2), levels(c, pos));
    }

    /**
     * Binding from a stack of three gold tickets splits one off into slot 1, bound to the card
     * name, and leaves two unbound in slot 0. Using the bound ticket again is refused and keeps
     * its first name.
     */
    @Test
    void bindingFromAStackSplitsOneTicketOffAndABoundTicketIsNotBoundAgain() {
        ServerPlayer c = client(450.5);
        setName(c, 8, "Tom Ticket");
        hold(c, 0, new ItemStack(EryndorrpCoreModItems.GOLD_TICKET.get(), 3));
        shiftUseHeld(c);
        assertEquals(2, GameTestHelper.call(() -> c.getInventory().getItem(0).getCount()));
        assertFalse(cardTag(c, 0).contains("RoleplayName"), "the rest of the stack stays unbound");
        assertEquals("Tom Ticket", cardTag(c, 1).getString("RoleplayName"));

        // The card's name changes, so any rebinding would show up on the ticket.
        setName(c, 8, "Autre Nom");
        hold(c, 1, null);
        shiftUseHeld(c);
        assertTrue(received(c, "ticket.already_assigned"), GameTestHelper.messages(c).toString());
        assertEquals("Tom Ticket", cardTag(c, 1).getString("RoleplayName"));
    }

    /**
     * The whitelist takes "Alice" once, comparing names without case or surrounding spaces. The
     * screen holds back a ticket whose name is off the list, while the server refuses it. A listed
     * name activates the ticket with 5 uses. Admin actions can empty and then clear it, and a
     * missing validator or a deopped player changes nothing.
     */
    @Test
    void validatorRefusesNamesOffItsListAndSpentTicketsAndTheAdminClearsATicket() {
        ServerPlayer c = client(460.5);
        ItemStack ticket = new ItemStack(EryndorrpCoreModItems.IRON_TICKET.get());
        CompoundTag bound = new CompoundTag();
        bound.putString("RoleplayName", "Tom Ticket");
        // A ticket carrying only a RoleplayName, with no use counts yet.
        IdCardService.setCustomTag(ticket, bound);
        hold(c, 0, ticket);
        BlockPos pos = validatorAt(c, 460);
        useOn(c, pos);
        TicketValidatorScreen screen = assertInstanceOf(TicketValidatorScreen.class, screen());
        clickTab(screen, 1);
        // The labels here are translation keys, which widget matches as the widgets' shown text.
        retype(screen, "gui.eryndorrp_core.ticket_validator.name_placeholder", "Alice");
        click(screen, "gui.eryndorrp_core.ticket_validator.add_name");
        // " ALICE " counts as the same name as "Alice", so the list keeps one entry.
        retype(screen, "gui.eryndorrp_core.ticket_validator.name_placeholder", " ALICE ");
        click(screen, "gui.eryndorrp_core.ticket_validator.add_name");
        TicketValidatorBlockEntity validator = GameTestHelper.call(() -> (TicketValidatorBlockEntity) c.level().getBlockEntity(pos));
        assertEquals(List.of("Alice"), GameTestHelper.call(() -> List.copyOf(validator.getAllowedNames())));
        assertTrue(received(c, "Nom déjà dans la liste"), GameTestHelper.messages(c).toString());

        clickTab(screen, 0);
        clickFirstTicket(screen);
        GameTestHelper.tick(31);
        assertFalse(received(c, "ticket_validator.not_whitelisted"), "the screen holds back a name off the synced list");
        // The same validation, sent straight to the server, is refused there too and leaves the
        // ticket without use counts.
        send(new TicketValidatorActionMessage(0, 0, 0, 0, false, pos));
        assertTrue(received(c, "ticket_validator.not_whitelisted"), GameTestHelper.messages(c).toString());
        assertFalse(cardTag(c, 0).contains("MaxUtilisation"));

        // Stored trimmed as "tom TICKET", the name still matches the ticket's "Tom Ticket".
        send(new TicketValidatorUpdateWhitelistMessage(pos, 0, "  tom TICKET ", -1));
        send(new TicketValidatorActionMessage(0, 0, 0, 0, false, pos));
        assertEquals(5, cardTag(c, 0).getInt("MaxUtilisation"), "names match without case or spaces");

        // This action leaves the ticket with 0 remaining uses, so the next validation reports it
        // expired.
        send(new TicketValidatorActionMessage(0, 1, 0, 5, false, pos));
        send(new TicketValidatorActionMessage(0, 0, 0, 0, false, pos));
        assertTrue(received(c, "ticket_validator.already_expired"), GameTestHelper.messages(c).toString());
        assertEquals(0, cardTag(c, 0).getInt("RemainingUtilisation"));

        // With the last flag true, the action strips the name and both use counts from the ticket.
        send(new TicketValidatorActionMessage(0, 1, 0, 0, true, pos));
        CompoundTag cleared = cardTag(c, 0);
        assertFalse(cleared.contains("RoleplayName") || cleared.contains("MaxUtilisation") || cleared.contains("RemainingUtilisation"), cleared.toString());

        // Where no validator stands, nothing is validated; a player without the manage permission changes no list.
        send(new TicketValidatorActionMessage(0, 0, 0, 0, false, pos.above(2)));
        assertFalse(cardTag(c, 0).contains("MaxUtilisation"));
        // c is deopped only for the two whitelist requests and opped again in finally, so code
        // after this still runs with an operator.
        GameTestHelper.run(() -> GameTestHelper.server().getPlayerList().deop(c.getGameProfile()));
        try {
            send(new TicketValidatorUpdateWhitelistMessage(pos, 0, "Mallory", -1));
            send(new TicketValidatorUpdateWhitelistMessage(pos, 1, "", 0));
        } finally {
            GameTestHelper.run(() -> GameTestHelper.server().getPlayerList().op(c.getGameProfile()));
        }
        // Neither request from the deopped player changed the list.
        assertEquals(List.of("Alice", "tom TICKET"), GameTestHelper.call(() -> List.copyOf(validator.getAllowedNames())));
    }

    /**
     * A medical status of 99 characters (four copies of a 25-character phrase, with the final
     * space trimmed) is saved in full.
     */
    @Test
    void aMedicalStatusAsLongAsItsFieldAllowsIsSaved() {
        ServerPlayer c = client(470.5);
        String status = "Fracture du tibia gauche ".repeat(4).trim();
        rightClickHeld();
        Screen screen = screen();
        // The medical status field is on the screen's second tab.
        clickTab(screen, 1);
        retype(screen, "Statut médical", status);
        click(screen, "SAUVER");
        assertEquals(status, cardTag(c, 8).getString("MedicalStatus"));
    }

    /**
     * Editing character a while b is active leaves the worn card with b's data. Loading a
     * afterwards shows the edit and brings back the ticket in the custom slot saved with a.
     */
    @Test
    void editingAnInactiveProfileLeavesTheWornCardAndKeepsItsCustomSlots() {
        ServerPlayer c = client(480.5);
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        // b is created first and a second, so a is the active character when the gold ticket goes
        // into the custom slot.
        create(b, "Bert Bois");
        create(a, "Anna Alt");
        GameTestHelper.run(() -> EryndorCustomSlots.setStack(c, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET, new ItemStack(EryndorrpCoreModItems.GOLD_TICKET.get())));
        send(new LoadCharacterProfileRequestMessage(b)); // a is saved with its custom slots
        // The second field carries the roleplay name that the card shows once a is loaded.
        send(new UpdateCharacterRequestMessage(a, "Anna", "Anna Neuve", "Femme", "31 ans", "1m60", "Scribe", "moon"));
        assertEquals("Bert Bois", cardTag(c, 8).getString("RoleplayName"));
        assertEquals("Garde", cardTag(c, 8).getString("Job"));

        send(new LoadCharacterProfileRequestMessage(a));
        assertEquals("Anna Neuve", cardTag(c, 8).getString("RoleplayName"));
        assertTrue(GameTestHelper.call(() -> EryndorCustomSlots.getStack(c, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET).is(EryndorrpCoreModItems.GOLD_TICKET.get())));
        GameTestHelper.run(() -> EryndorCustomSlots.setStack(c, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET, ItemStack.EMPTY));
    }

    /**
     * Creating and editing the active character each set the shown name to "<name> (<pseudo>)";
     * deleting it leaves the bare pseudo.
     */
    @Test
    void theShownNameFollowsTheActiveProfileOnCreateEditAndDelete() {
        ServerPlayer c = client(490.5);
        String pseudo = c.getGameProfile().getName();
        UUID a = UUID.randomUUID();
        create(a, "Carl Cree");
        assertEquals("Carl Cree (" + pseudo + ")", GameTestHelper.call(() -> c.getDisplayName().getString()));
        // The second field is the name that the tab list then shows.
        send(new UpdateCharacterRequestMessage(a, "Carl", "Carl Change", "Homme", "30 ans", "1m75", "Garde", "star"));
        assertEquals("Carl Change (" + pseudo + ")", GameTestHelper.call(() -> c.getTabListDisplayName().getString()));
        send(new DeleteCharacterRequestMessage(a));
        assertEquals(pseudo, GameTestHelper.call(() -> c.getDisplayName().getString()));
    }

    /**
     * With the card moved to the custom ticket slot and an apple in slot 8, deleting the active
     * character leaves the apple in slot 8.
     */
    @Test
    void deletingTheActiveCharacterLeavesSlotEightAloneWhenTheCardIsElsewhere() {
        ServerPlayer c = client(495.5);
        UUID a = UUID.randomUUID();
        create(a, "Eve Ecu");
        GameTestHelper.run(() -> {
            // Unlocking keeps the slot guard from putting a card back into slot 8 over the apple.
            BaliseInventoryLockService.setLocked(c, false);
            EryndorCustomSlots.setStack(c, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET, c.getInventory().getItem(8).copy());
            c.getInventory().setItem(8, new ItemStack(Items.APPLE));
        });
        send(new DeleteCharacterRequestMessage(a));
        assertTrue(GameTestHelper.call(() -> c.getInventory().getItem(8).is(Items.APPLE)));
        GameTestHelper.run(() -> EryndorCustomSlots.setStack(c, EryndorCoreUISlotsSetup.SLOT_CARD_TICKET, ItemStack.EMPTY));
    }

    /**
     * A card minted after the old one is thrown away carries the active profile's roleplay name
     * and blood type.
     */
    @Test
    void aCardMintedAgainCarriesTheActiveProfilesCardData() {
        ServerPlayer c = client(500.5);
        create(UUID.randomUUID(), "Dora Dur");
        String blood = GameTestHelper.call(() -> ProfileService.getActiveProfileBloodType(c));
        GameTestHelper.run(() -> c.getInventory().setItem(8, ItemStack.EMPTY)); // the card thrown away
        // This tick lets the slot guard mint the replacement card.
        GameTestHelper.tick(1);
        assertEquals("Dora Dur", cardTag(c, 8).getString("RoleplayName"));
        assertEquals(blood, cardTag(c, 8).getString("BloodType"));
    }

    /**
     * A photo path stored for a character is written to profile_icons.properties under the game
     * folder. The character list loads it as a DynamicTexture of the image's 3 by 2 size. RETIRER
     * PHOTO releases the texture, removes the path and becomes inactive.
     */
    @Test
    void aLocalPhotoChosenForACharacterShowsInItsListAndItsButtonRemovesIt(@TempDir Path dir) throws Exception {
        client(510.5);
        UUID id = UUID.randomUUID();
        Path photo = dir.resolve("portrait.png");
        // A blank 3 by 2 image; only its size is compared later.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        ImageIO.write(image, "png", photo.toFile());
        // What the creation form's photo button does with the file its dialog returns.
        GameTestHelper.run(() -> LocalProfileIconStore.setIconPath(id, photo.toString()));
        Path store = GameTestHelper.call(() -> FMLPaths.GAMEDIR.get().resolve("eryndorrp_core/profile_icons.properties"));
        assertTrue(Files.readString(store).contains(id.toString()), "the path is kept on disk");

        create(id, "Pia Photo"); // the server's reply opens the character list
        CharacterListScreen list = assertInstanceOf(CharacterListScreen.class, screen());
        GameTestHelper.tick(1); // a frame draws the list's card with its photo
        // The texture id is the character's UUID with its hyphens removed, under
        // local_profile_icon/.
        ResourceLocation textureId = ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "local_profile_icon/" + id.toString().replace("-", ""));
        DynamicTexture texture = assertInstanceOf(DynamicTexture.class,
                GameTestHelper.call(() -> Minecraft.getInstance().getTextureManager().getTexture(textureId)));
        assertEquals(List.of(3, 2), GameTestHelper.call(() -> List.of(texture.getPixels().getWidth(), texture.getPixels().getHeight())));

        click(list, "RETIRER PHOTO");
        // getPixels returning null shows that the texture's image has been released.
        assertNull(GameTestHelper.call(texture::getPixels), "the texture is released");
        assertFalse(Files.readString(store).contains(id.toString()));
        assertFalse(widget(list, "RETIRER PHOTO").active);
    }
}
