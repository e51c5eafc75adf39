/*
 * Drives the mod's workbench and menu screens from the client. It places blocks through their
 * items, opens them with a right click handled by the server's game mode, then clicks at fixed
 * screen coordinates or sends the payloads the screens send. It ticks between steps so each
 * request reaches the server and each reply the client. Results are read from the block entities
 * and the player's inventory. Click positions are getStartX/getStartY plus fixed offsets, so any
 * layout change in a screen breaks the matching clicks here. Each test uses its own x coordinate,
 * so blocks placed by different tests do not meet.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.block.entity.ClassicWorkbenchBlockEntity;
import fr.belretix.eryndorrpcore.block.entity.ScientistWorkbenchBlockEntity;
import fr.belretix.eryndorrpcore.client.gui.CharacterListScreen;
import fr.belretix.eryndorrpcore.client.gui.CharacterMenuScreen;
import fr.belretix.eryndorrpcore.client.gui.ClassicWorkbenchScreen;
import fr.belretix.eryndorrpcore.client.gui.MedicinalCraftingScreen;
import fr.belretix.eryndorrpcore.client.gui.ScientistWorkbenchScreen;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModKeyMappings;
import fr.belretix.eryndorrpcore.network.medicalcrafting.CraftMedicalItemMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.CancelScientistCraftMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.RefillScientistWaterMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.StartScientistBatchCraftMessage;
import fr.belretix.eryndorrpcore.profile.ProfileService;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/**
 * Workbench and menu jobs: the scientist workbench placed, opened and used for a timed craft, the
 * classic workbench's storage and craft, the medicinal tables' mini-game craft, and the character
 * menu listing the player's profiles.
 */
class WorkbenchJobsTest {

    private static ServerPlayer place(ServerPlayer p, double x) {
        GameTestHelper.run(() -> {
            // Moves the player to (x, 64, 0.5) and empties the inventory, the carried stack and
            // the message record, so the counts below start from zero.
            p.moveTo(x, 64.0, 0.5, 0.0F, 0.0F);
            p.getInventory().clearContent();
            p.containerMenu.setCarried(ItemStack.EMPTY);
            GameTestHelper.clearMessages(p);
        });
        return p;
    }

    /** The player the client mirrors (the first one logged in this JVM), made an operator. */
    private static ServerPlayer client(double x) {
        // Called first, with its result unused; the client's player is then found by its network
        // id.
        GameTestHelper.player("WbOperator");
        ServerPlayer p = GameTestHelper.call(() -> {
            ServerPlayer c = GameTestHelper.server().getPlayerList().getPlayer(NetworkRegistry.getClientPlayerId());
            // The client's server player is made an operator.
            GameTestHelper.server().getPlayerList().op(c.getGameProfile());
            // The screen is closed so the next screen asserted is a new one.
            Minecraft.getInstance().setScreen(null);
            return c;
        });
        return place(p, x);
    }

    /** Right click on the top face of the block at pos with what the player holds, as the game mode does it. */
    private static InteractionResult useOn(ServerPlayer p, BlockPos pos) {
        // The hit point is the block centre raised by 0.5, the middle of the top face, to match
        // Direction.UP.
        return GameTestHelper.call(() -> p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false)));
    }

    /** Places the block of this item on a stone block at (x, 64, 0) through the item, as the player. */
    private static BlockPos placeBlock(ServerPlayer p, int x, Item item) {
        // Stone at y 63 is the ground. Using the item on its top face places the block at y 64,
        // which is returned as ground.above().
        BlockPos ground = new BlockPos(x, 63, 0);
        GameTestHelper.run(() -> {
            p.level().setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        });
        useOn(p, ground);
        return ground.above();
    }

    private static ScientistWorkbenchBlockEntity placeWorkbench(ServerPlayer p, int x) {
        BlockPos pos = placeBlock(p, x, EryndorrpCoreModItems.SCIENTIST_WORKBENCH.get());
        // The cast fails the test if the block placed has no scientist workbench entity.
        return GameTestHelper.call(() -> (ScientistWorkbenchBlockEntity) p.level().getBlockEntity(pos));
    }

    private static EryndorScreen openScreen() {
        // One tick lets the menu opening reach the client before the screen is read.
        GameTestHelper.tick(1);
        return assertInstanceOf(EryndorScreen.class, GameTestHelper.call(() -> Minecraft.getInstance().screen));
    }

    private static void clickAt(Screen screen, int x, int y) {
        // Button 0 is the left button. The tick that follows lets any payload the click sent be
        // handled.
        GameTestHelper.run(() -> screen.mouseClicked(x, y, 0));
        GameTestHelper.tick(1);
    }

    @Test
    void scientistWorkbenchOpensForAnOperatorAndCraftsFromItsStorage() {
        // The player stands at x 202.5, about two blocks from the bench placed at x 200.
        ServerPlayer op = client(202.5);
        ScientistWorkbenchBlockEntity bench = placeWorkbench(op, 200);
        BlockPos pos = bench.getBlockPos();
        GameTestHelper.run(() -> {
            op.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 3));
            op.getInventory().setItem(1, new ItemStack(Items.GOLD_NUGGET, 1));
        });

        // consumesAction means the right click was taken by the workbench and opened it.
        assertTrue(useOn(op, pos).consumesAction());
        GameTestHelper.tick(1);
        ScientistWorkbenchScreen screen = assertInstanceOf(ScientistWorkbenchScreen.class, GameTestHelper.call(() -> Minecraft.getInstance().screen));
        // The screen's layout: content at (start + 8, start + 28), panels 24 lower, the tab row on top.
        int contentX = screen.getStartX() + 8;
        int contentY = screen.getStartY() + 28;
        int panelT = contentY + 24;

        // Storage tab; the iron goes from the player's first slot into the workbench's first slot.
        clickAt(screen, contentX + 95, contentY + 5);
        // The first click picks up the player's slot 0; the second drops the stack into storage
        // slot 0.
        clickAt(screen, contentX + 14 + 5, panelT + 26 + 5);
        clickAt(screen, contentX + 166 + 10 + 5, panelT + 26 + 5);
        // All 3 iron reach storage and the player's slot is empty, so the whole stack moved.
        assertEquals(3, GameTestHelper.call(() -> bench.getInventory().getItem(0).getCount()));
        assertTrue(GameTestHelper.call(() -> op.getInventory().getItem(0).isEmpty()));

        // Recipes tab, the padlock card (the fifth, 38 px apart), then the craft button below the right card.
        clickAt(screen, contentX + 5, contentY + 5);
        // Card n sits 24 + n × 38 below the panel top. The fifth card is n = 4, giving 24 + 152 =
        // 176, plus 10 to land inside the card.
        clickAt(screen, contentX + 4 + 10, panelT + 24 + 4 * 38 + 10);
        clickAt(screen, contentX + 171 + 8 + 5, panelT + 205 - 26 + 5);
        // Ingredients are taken when the craft starts: the iron from the bench's storage and the
        // nugget from the player's slot 1.
        assertTrue(GameTestHelper.call(bench::isCrafting));
        assertTrue(GameTestHelper.call(() -> bench.getInventory().getItem(0).isEmpty()), "the iron in storage is used");
        assertTrue(GameTestHelper.call(() -> op.getInventory().getItem(1).isEmpty()), "the nugget in the inventory is used");

        // Waiting exactly TICKS_PER_BATCH finishes one batch, and the padlock ends up in the
        // bench's storage.
        GameTestHelper.tick(ScientistWorkbenchBlockEntity.TICKS_PER_BATCH);
        assertFalse(GameTestHelper.call(bench::isCrafting));
        assertTrue(GameTestHelper.call(() -> bench.getInventory().countItem(EryndorrpCoreModItems.PADLOCK.get()) == 1));

        // A non-operator, one block from the bench, right clicks it.
        ServerPlayer guest = place(GameTestHelper.login("WbGuest", false), 201.5);
        // The click is not consumed, and the player instead gets a message containing
        // "no_permission".
        assertFalse(useOn(guest, pos).consumesAction());
        GameTestHelper.tick(1);
        assertTrue(GameTestHelper.messages(guest).stream().anyMatch(m -> m.contains("no_permission")), GameTestHelper.messages(guest).toString());
    }

    @Test
    void classicWorkbenchStorageClickMovesAStackAndACraftTakesFromStorageFirst() {
        ServerPlayer op = client(262.5);
        BlockPos pos = placeBlock(op, 260, EryndorrpCoreModItems.CLASSIC_WORKBENCH.get());
        GameTestHelper.run(() -> {
            // Two stacks of 2 iron: one goes to storage and the other stays with the player.
            op.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 2));
            op.getInventory().setItem(1, new ItemStack(Items.IRON_INGOT, 2));
        });
        useOn(op, pos);
        EryndorScreen screen = assertInstanceOf(ClassicWorkbenchScreen.class, openScreen());
        int contentX = screen.getStartX() + 8;
        int contentY = screen.getStartY() + 28;
        int panelT = contentY + 24;
        SimpleContainer storage = GameTestHelper.call(() -> ((ClassicWorkbenchBlockEntity) op.level().getBlockEntity(pos)).getInventory());

        // Storage tab (the right half of the tab row): pick up the player's first stack, put it in the first storage slot.
        clickAt(screen, contentX + 207, contentY + 5);
        clickAt(screen, contentX + 14 + 5, panelT + 26 + 5);
        clickAt(screen, contentX + 176 + 5, panelT + 26 + 5);
        // The 2 iron clicked over sit in storage slot 0, and the player's slot 0 is empty.
        assertEquals(2, GameTestHelper.call(() -> storage.getItem(0).getCount()));
        assertTrue(GameTestHelper.call(() -> op.getInventory().getItem(0).isEmpty()));

        // Recipes tab, the bucket (third card, 3 iron), craft; the bar fills over 60 ticks.
        clickAt(screen, contentX + 5, contentY + 5);
        clickAt(screen, contentX + 4 + 90 + 10, panelT + 42 + 10);
        clickAt(screen, contentX + 196 + 58 + 5, panelT + 200 - 26 + 5);
        // 62 ticks cover the 60-tick bar plus the tick the payload needs.
        GameTestHelper.tick(62);
        // The bucket takes 3 iron: the 2 in storage first, leaving it empty, then 1 of the 2 in
        // the player's slot 1.
        assertTrue(GameTestHelper.call(storage::isEmpty), "the 2 iron in storage are used first");
        assertEquals(1, GameTestHelper.call(() -> op.getInventory().countItem(Items.IRON_INGOT)), "then 1 of the player's");
        assertEquals(1, GameTestHelper.call(() -> op.getInventory().countItem(Items.BUCKET)));
    }

    /** Starts the selected recipe (the bandage, first in the list) and keeps the sterilisation heat in its zone until it is done. */
    private static void winSterilisation(EryndorScreen screen) {
        int x = screen.getStartX() + 8;
        int y = screen.getStartY() + 28;
        // Clicks the craft button, which starts the sterilisation mini-game.
        clickAt(screen, x + 196 + 58 + 5, y + 224 - 26 + 5);
        // 140 steps of one tick each, since clickAt also ticks once.
        for (int t = 0; t < 140; t++) {
            // The first five clicks raise the heat by 50 up front. After that, one click every 12
            // ticks adds 10 while 12 × 0.8 = 9.6 is lost, so the heat drifts up only 0.4 per
            // cycle.
            if (t < 5 || t % 12 == 0) {
                clickAt(screen, x + 146 + 44 + 5, y + 122 + 5); // heat +10 degrees; it cools 0.8 a tick
            } else {
                GameTestHelper.tick(1);
            }
        }
    }

    @Test
    void medicinalTablesGiveTheItemWhenTheMiniGameIsWonAndThePortableOneWears() {
        ServerPlayer op = client(282.5);
        BlockPos pos = placeBlock(op, 280, EryndorrpCoreModItems.MEDICINAL_CRAFTING_TABLE.get());
        GameTestHelper.run(() -> {
            op.getInventory().setItem(1, new ItemStack(Items.PAPER, 6));
            op.getInventory().setItem(2, new ItemStack(Items.STRING, 2));
        });
        useOn(op, pos);
        // The first craft wins one bandage and uses 3 of the 6 paper.
        winSterilisation(assertInstanceOf(MedicinalCraftingScreen.class, openScreen()));
        assertEquals(1, GameTestHelper.call(() -> op.getInventory().countItem(EryndorrpCoreModItems.BANDAGE.get())));
        assertEquals(3, GameTestHelper.call(() -> op.getInventory().countItem(Items.PAPER)));

        GameTestHelper.run(() -> {
            Minecraft.getInstance().setScreen(null);
            // setItemInHand writes into the selected slot, so selecting slot 4 keeps the portable
            // table off slot 0, where the bandage is.
            op.getInventory().selected = 4; // the first bandage is in the first slot
            op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EryndorrpCoreModItems.PORTABLE_MEDICINAL_CRAFTING_TABLE.get()));
            // Using the portable item opens the same medicinal screen as the placed table.
            op.gameMode.useItem(op, op.level(), op.getMainHandItem(), InteractionHand.MAIN_HAND);
        });
        winSterilisation(assertInstanceOf(MedicinalCraftingScreen.class, openScreen()));
        assertEquals(2, GameTestHelper.call(() -> op.getInventory().countItem(EryndorrpCoreModItems.BANDAGE.get())));
        // The 2 string drop to 0 over two crafts, one per bandage.
        assertEquals(0, GameTestHelper.call(() -> op.getInventory().countItem(Items.STRING)));
        // Each win with the portable table costs it one point of durability.
        assertEquals(1, GameTestHelper.call(() -> op.getMainHandItem().getDamageValue()), "one use of the portable table's durability");
    }

    private static void send(CustomPacketPayload payload) {
        // Sent from the client, then one tick so the server handles it before any check.
        GameTestHelper.run(() -> PacketDistributor.sendToServer(payload));
        GameTestHelper.tick(1);
    }

    @Test
    void aMedicalCraftIntoAnAlmostFullInventoryDropsTheRestInStacksTheItemAllows() {
        ServerPlayer op = client(292.5);
        BlockPos pos = placeBlock(op, 290, EryndorrpCoreModItems.MEDICINAL_CRAFTING_TABLE.get());
        GameTestHelper.tick(1); // the slot guard puts the card in slot 8
        GameTestHelper.run(() -> {
            // Stone fills slots 3 to 35 except slot 8, which holds the card.
            for (int i = 3; i < 36; i++) if (i != 8) op.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
            op.getInventory().setItem(0, new ItemStack(Items.PAPER, 64));
            op.getInventory().setItem(1, new ItemStack(Items.STRING, 64));
            op.getInventory().setItem(2, new ItemStack(EryndorrpCoreModItems.BANDAGE.get(), 14));
        });
        // 20 bandages, which stack to 16, given as 16 then 4: 2 of the 16 fit, the other 14 and the 4 fall.
        send(new CraftMedicalItemMessage(0, pos, 20, true));
        // Slot 2 goes from 14 to 16, its only free space, so the player holds 16 bandages.
        assertEquals(16, GameTestHelper.call(() -> op.getInventory().countItem(EryndorrpCoreModItems.BANDAGE.get())));
        // Finds bandage item entities within 3 blocks of the player. Their counts are sorted so
        // the order they were dropped in does not matter.
        List<Integer> dropped = GameTestHelper.call(() -> op.serverLevel().getEntitiesOfClass(ItemEntity.class, op.getBoundingBox().inflate(3),
                e -> e.getItem().is(EryndorrpCoreModItems.BANDAGE.get())).stream().map(e -> e.getItem().getCount()).sorted().toList());
        // Two drops: 14 left over from the stack of 16, plus the separate 4.
        assertEquals(List.of(4, 14), dropped);
    }

    @Test
    void batchCraftChecksWaterReachOverflowAndARunningCraftAndCancelRefunds() {
        ServerPlayer op = client(222.5);
        ScientistWorkbenchBlockEntity bench = placeWorkbench(op, 220);
        BlockPos pos = bench.getBlockPos();
        GameTestHelper.run(() -> {
            op.getInventory().setItem(0, new ItemStack(Items.OAK_LOG, 3));
            op.getInventory().setItem(1, new ItemStack(Items.WATER_BUCKET));
            op.getInventory().setItem(2, new ItemStack(Items.WATER_BUCKET));
            op.getInventory().setItem(3, new ItemStack(Items.GLASS, 2));
        });
        send(new RefillScientistWaterMessage(pos, true));
        // Each water bucket adds 1000, giving 2000, and both buckets come back empty.
        assertEquals(2000, GameTestHelper.call(bench::getWaterAmount));
        assertEquals(2, GameTestHelper.call(() -> op.getInventory().countItem(Items.BUCKET)));

        // Three paper batches need 3000 water but only 2000 is held, so the start is refused.
        send(new StartScientistBatchCraftMessage(pos, 1, 3)); // paper: 1000 water a batch
        // 3 glass a batch: this count makes 3 x batches wrap round to 2 in an int.
        send(new StartScientistBatchCraftMessage(pos, 0, 1431655766));
        // At x 230.5 the player is 10 blocks from the bench at x 220, so the next start is refused
        // for reach.
        GameTestHelper.run(() -> op.moveTo(230.5, 64.0, 0.5));
        send(new StartScientistBatchCraftMessage(pos, 1, 1));
        // None of the three starts ran, so logs and glass are untouched. The wrapped glass count
        // was 3 × 1431655766 = 4294967298 = 2^32 + 2, and that start was refused too.
        assertFalse(GameTestHelper.call(bench::isCrafting));
        assertEquals(3, GameTestHelper.call(() -> op.getInventory().countItem(Items.OAK_LOG)));
        assertEquals(2, GameTestHelper.call(() -> op.getInventory().countItem(Items.GLASS)));

        GameTestHelper.run(() -> op.moveTo(222.5, 64.0, 0.5));
        // Back in reach, one paper batch starts; the second start is refused while it runs.
        send(new StartScientistBatchCraftMessage(pos, 1, 1));
        send(new StartScientistBatchCraftMessage(pos, 1, 1)); // refused: one craft at a time
        assertTrue(GameTestHelper.call(bench::isCrafting));
        // The running batch has taken 1 log and 1000 water.
        assertEquals(2, GameTestHelper.call(() -> op.getInventory().countItem(Items.OAK_LOG)));
        assertEquals(1000, GameTestHelper.call(bench::getWaterAmount));

        // Cancelling stops the craft and gives back the log and the 1000 water.
        send(new CancelScientistCraftMessage(pos));
        assertFalse(GameTestHelper.call(bench::isCrafting));
        assertEquals(3, GameTestHelper.call(() -> op.getInventory().countItem(Items.OAK_LOG)));
        assertEquals(2000, GameTestHelper.call(bench::getWaterAmount));
    }

    @Test
    void characterMenuKeyOpensMenuWhoseListShowsThePlayersProfiles() {
        ServerPlayer p = client(240.5);
        // Profiles are created directly on the server. The test takes index 0 of the list as the
        // first one created.
        UUID first = GameTestHelper.call(() -> {
            ProfileService.createNewProfile(p, "Alice", "Alice Martin");
            ProfileService.createNewProfile(p, "Bob", "Bob Martin");
            return ProfileService.getPlayerProfiles(p).get(0).profileId();
        });
        assertNotEquals(first, GameTestHelper.call(() -> ProfileService.getActiveProfileId(p)), "the last one created is active");

        // Presses the character-menu key on the client; two ticks let the menu open.
        GameTestHelper.run(() -> Minecraft.getInstance().keyboardHandler.press(EryndorrpCoreModKeyMappings.CHARACTER_MENU.getKey().getValue()));
        GameTestHelper.tick(2);
        Screen menu = assertInstanceOf(CharacterMenuScreen.class, GameTestHelper.call(() -> Minecraft.getInstance().screen));

        click(menu, "MES PERSONNAGES");
        Screen list = assertInstanceOf(CharacterListScreen.class, GameTestHelper.call(() -> Minecraft.getInstance().screen));

        // The list opens on the player's first profile: loading it makes that one active.
        click(list, "CHARGER");
        // "CHARGER" loads the profile the list opened on, which is the first one, and makes it
        // active.
        assertEquals(first, GameTestHelper.call(() -> ProfileService.getActiveProfileId(p)));
        assertInstanceOf(CharacterMenuScreen.class, GameTestHelper.call(() -> Minecraft.getInstance().screen), "back to the menu");
    }

    private static void click(Screen screen, String label) {
        GameTestHelper.run(() -> {
            // Only visible widgets whose label equals the text exactly are considered; orElseThrow
            // fails the test if there is none.
            AbstractWidget w = screen.children().stream().filter(c -> c instanceof AbstractWidget a && a.visible
                    && a.getMessage().getString().equals(label)).map(c -> (AbstractWidget) c).findFirst().orElseThrow();
            // Clicks 2 px inside the widget's top-left corner, then ticks once so its action takes
            // effect.
            screen.mouseClicked(w.getX() + 2, w.getY() + 2, 0);
        });
        GameTestHelper.tick(1);
    }
}
