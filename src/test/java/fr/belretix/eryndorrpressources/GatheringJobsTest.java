/*
 * Drives each gathering feature of the resources module end to end against a running game, from
 * the player's trigger through the client screen to the server's reward. Each test takes the
 * client's mirrored server player from clientPlayer, sets up blocks and items around it through
 * the place, hold and give helpers, then acts through server game-mode calls, client screen input
 * or payloads sent to the server. After each such step it ticks and asserts on block states,
 * inventory counts, open screens and received messages. Every position a test places is recorded
 * in the shared PLACED list, and cleanUp undoes it after each test together with the player's
 * inventory, open menus and nearby drops.
 */
package fr.belretix.eryndorrpressources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpressources.block.ChickenFarmBlock;
import fr.belretix.eryndorrpressources.block.CrucibleForgeBlock;
import fr.belretix.eryndorrpressources.block.entity.ChickenFarmBlockEntity;
import fr.belretix.eryndorrpressources.block.entity.CrucibleBlockEntity;
import fr.belretix.eryndorrpressources.client.ChickenFarmScreen;
import fr.belretix.eryndorrpressources.client.gui.BaliseManagementScreen;
import fr.belretix.eryndorrpressources.client.gui.ButcheryMinigameScreen;
import fr.belretix.eryndorrpressources.client.gui.CrucibleForgeScreen;
import fr.belretix.eryndorrpressources.client.gui.EryndorAdminHubScreen;
import fr.belretix.eryndorrpressources.client.gui.FishingMinigameScreen;
import fr.belretix.eryndorrpressources.client.gui.GlobalResourceManagementScreen;
import fr.belretix.eryndorrpressources.client.gui.WoodcuttingMinigameScreen;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.item.GrainSackItem;
import fr.belretix.eryndorrpressources.item.MeatSackItem;
import fr.belretix.eryndorrpressources.network.AddRecipeMessage;
import fr.belretix.eryndorrpressources.network.AdminHubActionPayload;
import fr.belretix.eryndorrpressources.network.ButcheryResultPayload;
import fr.belretix.eryndorrpressources.network.CraftForgedItemMessage;
import fr.belretix.eryndorrpressources.network.DeleteRecipeMessage;
import fr.belretix.eryndorrpressources.network.FishingResultPayload;
import fr.belretix.eryndorrpressources.network.SetBlockCategoryMessage;
import fr.belretix.eryndorrpressources.network.WoodcuttingResultPayload;
import fr.belretix.eryndorrpressources.preemption.CropPreemption;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipe;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipeManager;
import fr.belretix.eryndorrpressources.world.inventory.ChickenFarmMenu;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorScrollPanel;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import fr.belretix.eryndorrpressources.block.entity.EmptyDepositBlockEntity;
import fr.belretix.eryndorrpressources.client.gui.MiningMinigameScreen;
import fr.belretix.eryndorrpressources.init.ModBlocks;
import fr.belretix.eryndorrpressources.mining.GlobalResourceData;
import fr.belretix.eryndorrpressources.network.MiningResultPayload;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The gathering jobs of the resources module, each from the game's own trigger through its
 * minigame screen to the reward: mining, woodcutting, fishing, butchery, farming and the sacks,
 * the food that spoils, the crucible forge, the chicken farm and the admin hub.
 */
class GatheringJobsTest {

    /**
     * Positions to clear after the current test: every block set through place(), plus the chicken
     * farm's center and parts, which placing the farm item creates. cleanUp empties the list after
     * each test.
     */
    private static final List<BlockPos> PLACED = new ArrayList<>();

    /**
     * Runs once for the class. GameTestHelper.start only boots the game and logs in the first
     * player when that has not happened yet, so other test classes in the same JVM share the same
     * server.
     */
    @BeforeAll
    static void start() {
        GameTestHelper.start();
    }

    /**
     * The order matters: the minigame screen is closed first and a tick lets the server see the
     * close, then blocks, menus and the player's state are reset, then one more tick delivers
     * those changes to the client.
     */
    @AfterEach
    void cleanUp() {
        // A minigame still open is closed as the player would close it, so its server session
        // ends (sessions block a new start for a while).
        GameTestHelper.run(() -> {
            // Most tests end with no screen open, hence the null check; onClose goes through the
            // screen's own close path, unlike setScreen(null).
            if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.onClose();
        });
        // Gives the server one tick to handle what the close sent before the blocks the session
        // may refer to are removed.
        GameTestHelper.tick(1);
        GameTestHelper.run(() -> {
            ServerLevel level = GameTestHelper.server().overworld();
            for (BlockPos pos : PLACED) {
                // Clearing a container first means a block that spills its contents on removal
                // leaves nothing on the ground for the next test to count.
                if (level.getBlockEntity(pos) instanceof Container c) c.clearContent();
                // The false flag passes isMoving as false, so the block is removed as a normal
                // removal rather than one moved by a piston.
                level.removeBlock(pos, false);
            }
            PLACED.clear();
            // Drops whatever screen is still set after onClose, so the next test's screen() starts
            // from null.
            Minecraft.getInstance().setScreen(null);
            // Null when the client is bound to no server player; everything that follows depends
            // on that player.
            ServerPlayer p = Minecraft.getInstance().getMirroredServerPlayer();
            if (p != null) {
                // The chicken farm test leaves the farm menu open; closing it returns the player
                // to the inventory menu.
                if (p.containerMenu != p.inventoryMenu) p.closeContainer();
                // Undoes the shift key that the uproot, deposit wand, sack and insecticide tests
                // hold down.
                p.setShiftKeyDown(false);
                // Undoes the 90 degree downward look of the bowl and insecticide tests.
                p.setXRot(0.0F);
                p.getInventory().clearContent();
                // Discards item drops, experience orbs and animals within 8 blocks of the player,
                // so that dropCount in a later test counts only that test's drops and spawned cows
                // or pigs do not pile up.
                level.getEntitiesOfClass(Entity.class, p.getBoundingBox().inflate(8),
                        e -> e instanceof ItemEntity || e instanceof ExperienceOrb || e instanceof Animal).forEach(Entity::discard);
            }
        });
        // One more tick sends the cleared inventory and discarded entities to the client before
        // the next test reads them.
        GameTestHelper.tick(1);
    }

    // ---- helpers ----

    /** The player the client mirrors (this class's own when it logs in first), with an empty inventory. */
    private static ServerPlayer clientPlayer() {
        // Logs in an operator of this class's own only when the client has no player bound yet;
        // otherwise the player another class logged in is reused.
        if (NetworkRegistry.getClientPlayerId() == null) GameTestHelper.login("GatherClient", true);
        // Read on the game thread through call, like every other read in this class.
        ServerPlayer p = GameTestHelper.call(() -> Minecraft.getInstance().getMirroredServerPlayer());
        GameTestHelper.run(() -> {
            p.getInventory().clearContent();
            // Slot 8 is kept for the identity beacon (the core's BaliseSlotGuard): hold things in slot 0.
            p.getInventory().selected = 0;
            // Full health again: the admin hub test drops it to 5 and other tests may have lowered
            // it.
            p.setHealth(p.getMaxHealth());
        });
        // Messages are cleared here, so received() only sees what the current test caused.
        GameTestHelper.clearMessages(p);
        return p;
    }

    /**
     * Adapts a Supplier to the Callable that GameTestHelper.call takes, so lambdas here need no
     * checked exception; the supplier runs on the game thread.
     */
    private static <T> T call(Supplier<T> s) {
        return GameTestHelper.call(s::get);
    }

    /**
     * The offset is taken from the player's block position, so for example (2, 0, 0) is two blocks
     * east at foot level. The position is recorded before the block is set, so cleanUp covers it
     * even if the setBlock call throws.
     */
    private static BlockPos place(ServerPlayer p, int dx, int dy, int dz, BlockState state) {
        BlockPos pos = p.blockPosition().offset(dx, dy, dz);
        PLACED.add(pos);
        GameTestHelper.run(() -> {
            // Removing first makes the setBlock below a real change even when the same state is
            // already there, so the block and any block entity are new. Flag 3 updates neighbours
            // and sends the change to clients.
            p.serverLevel().removeBlock(pos, false);
            p.serverLevel().setBlock(pos, state, 3);
        });
        return pos;
    }

    /**
     * Read on the game thread from the overworld, where every test places its blocks.
     */
    private static BlockState block(BlockPos pos) {
        return call(() -> GameTestHelper.server().overworld().getBlockState(pos));
    }

    private static boolean is(BlockPos pos, Block block) {
        return block(pos).is(block);
    }

    /**
     * Returns the very stack that was passed in, so a test can later read that stack's damage, as
     * the pickaxe, axe and knife tests do.
     */
    private static ItemStack hold(ServerPlayer p, ItemStack stack) {
        GameTestHelper.run(() -> p.setItemInHand(InteractionHand.MAIN_HAND, stack));
        return stack;
    }

    /** Puts the stacks in the main inventory (slots 9 and up), away from the held slot. */
    private static void give(ServerPlayer p, ItemStack... stacks) {
        GameTestHelper.run(() -> {
            for (ItemStack stack : stacks) {
                // Slots 9 to 35 are the main inventory; each stack goes into the first empty one.
                // A stack is silently not given when all 27 are full.
                for (int i = 9; i < 36; i++) {
                    if (p.getInventory().getItem(i).isEmpty()) {
                        p.getInventory().setItem(i, stack);
                        // Stops after one slot so a stack is placed once only.
                        break;
                    }
                }
            }
        });
    }

    /**
     * destroyBlock goes through the server game mode, the same path as a real break, so the mod's
     * break handling can hold the break back and open a minigame. The tick lets the resulting
     * packets and screens reach the client.
     */
    private static void breakBlock(ServerPlayer p, BlockPos pos) {
        GameTestHelper.run(() -> p.gameMode.destroyBlock(pos));
        GameTestHelper.tick(1);
    }

    /**
     * A click on the block's top face at its center, through the server game mode, which is how
     * the game handles a right click on a block. The tick delivers what the use sent to the
     * client.
     */
    private static void rightClick(ServerPlayer p, BlockPos pos) {
        GameTestHelper.run(() -> p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        GameTestHelper.tick(1);
    }

    /**
     * Sends as the client would; the tick lets the server handle the payload and its answers
     * arrive before the test asserts.
     */
    private static void send(CustomPacketPayload payload) {
        GameTestHelper.run(() -> PacketDistributor.sendToServer(payload));
        GameTestHelper.tick(1);
    }

    /**
     * Null when no screen is open, which the tests use to tell that a minigame has ended.
     */
    private static Screen screen() {
        return call(() -> Minecraft.getInstance().screen);
    }

    /**
     * Finds the first visible widget whose label contains the given text, so a partial label such
     * as "+5%" is enough, and clicks its center with the left button (0). With no such widget it
     * throws an AssertionError naming the label; the tick lets the server act on the click.
     */
    private static void clickButton(String label) {
        GameTestHelper.run(() -> {
            Screen s = Minecraft.getInstance().screen;
            AbstractWidget button = s.children().stream()
                    .filter(c -> c instanceof AbstractWidget w && w.visible && w.getMessage().getString().contains(label))
                    .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
            s.mouseClicked(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0);
        });
        GameTestHelper.tick(1);
    }

    /** Ticks until the open screen closes on its own (the minigames time out), at most max ticks. */
    private static void tickUntilClosed(int max) {
        // Stops as soon as the screen is gone or after max ticks; the extra tick afterwards lets
        // the reward packets that follow the close reach the player. The mining test passes 420
        // ticks, above the 400 ticks of a 20 second game.
        for (int i = 0; i < max && screen() != null; i++) GameTestHelper.tick(1);
        GameTestHelper.tick(1);
    }

    private static int count(ServerPlayer p, Item item) {
        // Sums that item over all inventory slots, whatever the stack sizes.
        return call(() -> p.getInventory().countItem(item));
    }

    /** A copy of the first stack of that item in the player's inventory. */
    private static ItemStack stackOf(ServerPlayer p, Item item) {
        // Scans every container slot in order and returns a copy of the first match, or
        // ItemStack.EMPTY when none.
        return call(() -> {
            for (int i = 0; i < p.getInventory().getContainerSize(); i++)
                if (p.getInventory().getItem(i).is(item)) return p.getInventory().getItem(i).copy();
            return ItemStack.EMPTY;
        });
    }

    /**
     * A substring match over every message received since the last clear, so a fragment of a
     * longer message is enough.
     */
    private static boolean received(ServerPlayer p, String part) {
        return GameTestHelper.messages(p).stream().anyMatch(m -> m.contains(part));
    }

    /**
     * Read on the game thread through the server.
     */
    private static GlobalResourceData resources() {
        return call(() -> GlobalResourceData.get(GameTestHelper.server()));
    }

    // ---- Mining ----

    @Test
    void miningADepositPlaysTheMinigameThenGivesTheOreAndEmptiesTheDeposit() {
        ServerPlayer p = clientPlayer();
        // A coal deposit two blocks east at foot level.
        BlockPos pos = place(p, 2, 0, 0, ModBlocks.COAL_STONE.get().defaultBlockState());
        ItemStack pickaxe = hold(p, new ItemStack(Items.WOODEN_PICKAXE));
        // Kept as a difference, because other tests may already have raised the mined coal total.
        int minedBefore = call(() -> resources().getMinedCoal());

        // Breaking the deposit opens the minigame instead of breaking the block.
        breakBlock(p, pos);
        assertInstanceOf(MiningMinigameScreen.class, screen());
        assertTrue(is(pos, ModBlocks.COAL_STONE.get()), "the break waits for the minigame");

        // Nothing struck: the game runs out (20 s) with a score of 0, rank C.
        tickUntilClosed(420);
        assertNull(screen());
        assertEquals(1, count(p, Items.COAL));
        assertTrue(received(p, "Rang C"), GameTestHelper.messages(p).toString());
        // After the reward the deposit turns into empty stone with a regeneration timer.
        assertTrue(is(pos, ModBlocks.EMPTY_STONE.get()));
        EmptyDepositBlockEntity empty = assertInstanceOf(EmptyDepositBlockEntity.class,
                call(() -> p.serverLevel().getBlockEntity(pos)));
        // More than a minute remains on the timer right after mining.
        assertTrue(call(empty::getRemainingMillis) > 60_000L);
        assertEquals(minedBefore + 1, call(() -> resources().getMinedCoal()));
        // Mining costs the pickaxe one point of durability.
        assertEquals(1, call(pickaxe::getDamageValue));
    }

    @Test
    void depositsNeedTheRightPickaxeAndRedCobaltMustBeHeatedFirst() {
        ServerPlayer p = clientPlayer();
        BlockPos iron = place(p, 2, 0, 0, ModBlocks.IRON_STONE.get().defaultBlockState());
        hold(p, new ItemStack(Items.WOODEN_PICKAXE));
        // A wooden pickaxe on iron is refused: no minigame and the block stays.
        breakBlock(p, iron);
        assertNull(screen());
        assertTrue(received(p, "Filon trop résistant"), GameTestHelper.messages(p).toString());
        assertTrue(is(iron, ModBlocks.IRON_STONE.get()));

        // With an empty hand the break is refused with a different message.
        hold(p, ItemStack.EMPTY);
        breakBlock(p, iron);
        assertTrue(received(p, "utiliser une pioche"), GameTestHelper.messages(p).toString());
        assertTrue(is(iron, ModBlocks.IRON_STONE.get()));

        // Red cobalt is placed two blocks west, apart from the iron deposit.
        BlockPos red = place(p, -2, 0, 0, ModBlocks.RED_COBALT_STONE.get().defaultBlockState());
        hold(p, new ItemStack(Items.DIAMOND_PICKAXE));
        // Even a diamond pickaxe cannot mine red cobalt before it is heated.
        breakBlock(p, red);
        assertNull(screen());
        assertTrue(received(p, "n'est pas minable"), GameTestHelper.messages(p).toString());

        hold(p, new ItemStack(Items.FLINT_AND_STEEL));
        // Flint and steel used on the deposit heats it.
        rightClick(p, red);
        assertTrue(received(p, "chauffé à blanc"), GameTestHelper.messages(p).toString());
        hold(p, new ItemStack(Items.DIAMOND_PICKAXE));
        // Once heated, the same break opens the mining minigame.
        breakBlock(p, red);
        assertInstanceOf(MiningMinigameScreen.class, screen());
    }

    @Test
    void miningResultCountsOnlyForItsOwnSessionAndRanksTheScore() {
        ServerPlayer p = clientPlayer();
        BlockPos pos = place(p, 2, 0, 0, ModBlocks.IRON_STONE.get().defaultBlockState());
        hold(p, new ItemStack(Items.STONE_PICKAXE));

        // A result with no minigame started gives nothing.
        send(new MiningResultPayload(100, true, 5, pos));
        // Neither raw iron nor a change of block came from a result that had no session.
        assertEquals(0, count(p, Items.RAW_IRON));
        assertTrue(is(pos, ModBlocks.IRON_STONE.get()));

        // A score of 90 or more is rank S: 4 or 5 raw iron.
        breakBlock(p, pos);
        assertInstanceOf(MiningMinigameScreen.class, screen());
        send(new MiningResultPayload(95, true, 5, pos));
        int raw = count(p, Items.RAW_IRON);
        // The rank S reward is 4 or 5 raw iron, so the test accepts both.
        assertTrue(raw >= 4 && raw <= 5, "raw iron: " + raw);
        assertTrue(received(p, "Rang S"), GameTestHelper.messages(p).toString());

        // The session is spent: sending it again gives nothing more.
        send(new MiningResultPayload(95, true, 5, pos));
        // The count stays where the first reward left it.
        assertEquals(raw, count(p, Items.RAW_IRON));

        // An exhausted deposit cannot be mined, it only tells when it comes back.
        GameTestHelper.run(() -> Minecraft.getInstance().setScreen(null));
        // The rewarded session turned the deposit into empty stone, so this break only shows the
        // message.
        breakBlock(p, pos);
        assertNull(screen());
        assertTrue(received(p, "Gisement épuisé"), GameTestHelper.messages(p).toString());
        assertTrue(is(pos, ModBlocks.EMPTY_STONE.get()));
    }

    @Test
    void anEmptyDepositRegeneratesWhenItsTimeIsUpUnlessTheWorldIsFrozen() {
        ServerPlayer p = clientPlayer();
        // Black stone is itself an empty deposit, as the instanceof check below asserts.
        BlockPos pos = place(p, 2, 0, 0, ModBlocks.BLACK_STONE.get().defaultBlockState());
        EmptyDepositBlockEntity be = assertInstanceOf(EmptyDepositBlockEntity.class,
                call(() -> p.serverLevel().getBlockEntity(pos)));
        CompoundTag due = new CompoundTag();
        // A regeneration time one second in the past, so the deposit is already due when loaded.
        due.putLong("RegenTimestamp", System.currentTimeMillis() - 1000L);

        GameTestHelper.command(p, "/deposit admin freeze true");
        // The try/finally thaws the world even if an assertion fails, so later tests do not run
        // frozen.
        try {
            // Loading the tag into the block entity replaces its saved timer with the due one.
            GameTestHelper.run(() -> be.loadWithComponents(due, p.registryAccess()));
            GameTestHelper.tick(2);
            assertTrue(is(pos, ModBlocks.BLACK_STONE.get()), "frozen: no regeneration");
        } finally {
            GameTestHelper.command(p, "/deposit admin freeze false");
        }
        // Once thawed, two ticks are enough here for the due deposit to regenerate into gold black
        // stone.
        GameTestHelper.tick(2);
        assertTrue(is(pos, ModBlocks.GOLD_BLACK_STONE.get()), block(pos).toString());
    }

    @Test
    void depositAdminCommandsSetTheReserveListAndRegenerateEmptyDeposits() {
        ServerPlayer p = clientPlayer();
        // An empty deposit three blocks east for the list and reset commands to find.
        BlockPos pos = place(p, 3, 0, 0, ModBlocks.EMPTY_STONE.get().defaultBlockState());
        try {
            GameTestHelper.command(p, "/deposit admin reserve set 40");
            // The reserve command sets the global reserve, compared with a tolerance of 0.01.
            assertEquals(40.0, call(() -> resources().getGlobalReserve()), 0.01);
            // The depletion command takes the ore name; here "fer" sets the iron rate, read back
            // through getDepletionIron.
            GameTestHelper.command(p, "/deposit admin depletion set fer 2.5");
            assertEquals(2.5, call(() -> resources().getDepletionIron()), 1e-9);

            GameTestHelper.command(p, "/deposit admin list 10");
            // The one empty deposit placed by this test is the only one counted.
            assertTrue(received(p, "Total: 1"), GameTestHelper.messages(p).toString());
            GameTestHelper.command(p, "/deposit reset 10");
            assertTrue(received(p, "1 §agisement(s) épuisé(s) régénéré(s)"), GameTestHelper.messages(p).toString());
            // The regenerated deposit may come back as coal or iron stone, so either is accepted.
            assertTrue(is(pos, ModBlocks.COAL_STONE.get()) || is(pos, ModBlocks.IRON_STONE.get()), block(pos).toString());
        } finally {
            // Restores the iron rate to 0.5 and the reserve by reset, whatever the test did above.
            GameTestHelper.command(p, "/deposit admin depletion set iron 0.5");
            GameTestHelper.command(p, "/deposit admin reserve reset");
        }
        // A reserve reset brings the reserve back to 100.
        assertEquals(100.0, call(() -> resources().getGlobalReserve()), 0.01);

        // A second, non-operator player stays logged in after this test.
        ServerPlayer guest = GameTestHelper.login("GatherGuest", false);
        GameTestHelper.command(guest, "/deposit admin reserve set 0");
        // The guest's command is refused, so the reserve stays at 100.
        assertEquals(100.0, call(() -> resources().getGlobalReserve()), 0.01);
    }

    @Test
    void theDepositWandCyclesEmptiesAndRegeneratesADeposit() {
        ServerPlayer p = clientPlayer();
        BlockPos pos = place(p, 2, 0, 0, ModBlocks.COAL_STONE.get().defaultBlockState());
        hold(p, new ItemStack(ModItems.DEPOSIT_WAND.get()));

        // A left click turns it to the next type of the cycle.
        GameTestHelper.run(() -> p.gameMode.handleLeftClickBlock(pos, Direction.UP));
        assertTrue(is(pos, ModBlocks.IRON_STONE.get()), block(pos).toString());
        assertTrue(received(p, "Gisement modifié"), GameTestHelper.messages(p).toString());

        // Shift + right click empties it, with its regeneration timer running.
        GameTestHelper.run(() -> p.setShiftKeyDown(true));
        rightClick(p, pos);
        assertTrue(is(pos, ModBlocks.EMPTY_STONE.get()), block(pos).toString());
        EmptyDepositBlockEntity empty = assertInstanceOf(EmptyDepositBlockEntity.class,
                call(() -> p.serverLevel().getBlockEntity(pos)));
        // The wand starts the same timer as mining, more than a minute.
        assertTrue(call(empty::getRemainingMillis) > 60_000L);

        // A right click on the empty deposit regenerates it at once.
        GameTestHelper.run(() -> p.setShiftKeyDown(false));
        rightClick(p, pos);
        // The regenerated type may be coal or iron, so both are accepted.
        assertTrue(is(pos, ModBlocks.COAL_STONE.get()) || is(pos, ModBlocks.IRON_STONE.get()), block(pos).toString());
        assertTrue(received(p, "Gisement régénéré"), GameTestHelper.messages(p).toString());
    }

    @Test
    void theGlobalResourcePanelSendsItsActionsToTheServer() {
        ServerPlayer p = clientPlayer();
        // A known starting point of 50 makes the button steps checkable.
        GameTestHelper.command(p, "/deposit admin reserve set 50");
        try {
            GameTestHelper.command(p, "/deposit gui");
            assertInstanceOf(GlobalResourceManagementScreen.class, screen());
            // The "+5%" button adds five points: 50 becomes 55.
            clickButton("+5%");
            assertEquals(55.0, call(() -> resources().getGlobalReserve()), 0.01);
            // Freezing is read straight from the server data, not from the screen.
            clickButton("GELER LE MONDE");
            assertTrue(call(() -> resources().isFrozen()));
            // The server's answer refreshes the open panel.
            clickButton("DÉGELER MONDE");
            assertFalse(call(() -> resources().isFrozen()));

            // An action from a player who is no longer an operator is refused.
            GameTestHelper.run(() -> GameTestHelper.server().getPlayerList().deop(p.getGameProfile()));
            try {
                clickButton("+10%");
                // The reserve stays at 55: the "+10%" click was refused.
                assertEquals(55.0, call(() -> resources().getGlobalReserve()), 0.01);
                assertTrue(received(p, "Action non autorisée"), GameTestHelper.messages(p).toString());
            } finally {
                // Operator status comes back even if the assertions fail, since clientPlayer is
                // reused by every later test.
                GameTestHelper.run(() -> GameTestHelper.server().getPlayerList().op(p.getGameProfile()));
            }
        } finally {
            // The reset and the thaw run whatever the outcome, so no later test starts with a
            // changed reserve or a frozen world.
            GameTestHelper.command(p, "/deposit admin reserve reset");
            GameTestHelper.command(p, "/deposit admin freeze false");
        }
    }

    @Test
    void theDepletionTabButtonsStepTheCostOfTheirOre() {
        ServerPlayer p = clientPlayer();
        // The current gold rate is kept so the step can be checked and the value restored.
        double gold = call(() -> resources().getDepletionGold());
        try {
            GameTestHelper.command(p, "/deposit gui");
            GameTestHelper.run(() -> {
                Screen s = Minecraft.getInstance().screen;
                EryndorTabPanel tabs = s.children().stream().filter(EryndorTabPanel.class::isInstance)
                        .map(EryndorTabPanel.class::cast).findFirst().orElseThrow();
                // Clicks five pixels inside the third tab (index 2) of the panel's tab bar.
                s.mouseClicked(tabs.getTabX(2) + 5, tabs.getY() + 5, 0);
            });
            clickButton("+0.10");
            // One "+0.10" step adds exactly 0.10 to the gold rate, within 1e-9.
            assertEquals(gold + 0.10, call(() -> resources().getDepletionGold()), 1e-9);
        } finally {
            // Writes the saved rate back with the command, whatever happened above.
            GameTestHelper.command(p, "/deposit admin depletion set gold " + gold);
        }
    }

    // ---- Woodcutting (TreeChop) ----

    private static List<BlockPos> tree(ServerPlayer p, int dx, int height) {
        // A single column of oak logs two blocks south (dz 2) of the player, rising from foot
        // level, each recorded for cleanup.
        List<BlockPos> logs = new ArrayList<>();
        for (int y = 0; y < height; y++) logs.add(place(p, dx, y, 2, Blocks.OAK_LOG.defaultBlockState()));
        return logs;
    }

    /**
     * Item entities holding the item within 4 blocks of the given position; isAlive leaves out
     * entities already picked up or discarded.
     */
    private static List<ItemEntity> drops(BlockPos near, Item item) {
        return call(() -> GameTestHelper.server().overworld().getEntitiesOfClass(ItemEntity.class,
                new AABB(near).inflate(4), e -> e.isAlive() && e.getItem().is(item)));
    }

    private static int dropCount(BlockPos near, Item item) {
        // Sums the stack counts, since drops of one item may be merged or split across entities.
        return drops(near, item).stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void choppingATreeWaitsForTheMinigameThenFellsIt() {
        ServerPlayer p = clientPlayer();
        // A three-log tree, so the fall is expected to drop three logs.
        List<BlockPos> logs = tree(p, 2, 3);
        ItemStack axe = hold(p, new ItemStack(Items.IRON_AXE));

        breakBlock(p, logs.get(0));
        assertInstanceOf(WoodcuttingMinigameScreen.class, screen());
        // Every log is still there while the minigame runs.
        assertTrue(logs.stream().allMatch(l -> is(l, Blocks.OAK_LOG)), "the tree stands while the minigame runs");

        // Left alone, the minigame runs out of time (12 s): the tree still falls, and the axe pays for it.
        tickUntilClosed(260);
        assertNull(screen());
        assertTrue(logs.stream().noneMatch(l -> is(l, Blocks.OAK_LOG)));
        // All three logs come down as items near the base.
        assertEquals(3, dropCount(logs.get(0), Items.OAK_LOG));
        // The axe takes 5 points of damage for the missed cut.
        assertEquals(5, call(axe::getDamageValue));
        assertTrue(received(p, "Entaille ratée"), GameTestHelper.messages(p).toString());
    }

    @Test
    void woodcuttingResultNeedsItsSessionAndACriticalAddsLogs() {
        ServerPlayer p = clientPlayer();
        List<BlockPos> logs = tree(p, 2, 4);
        hold(p, new ItemStack(Items.IRON_AXE));

        // Sent before any chop, so the server has no session to apply it to.
        send(new WoodcuttingResultPayload(true, true));
        assertTrue(logs.stream().allMatch(l -> is(l, Blocks.OAK_LOG)), "no session: nothing happens");

        // The first chop starts the session.
        breakBlock(p, logs.get(0));
        assertInstanceOf(WoodcuttingMinigameScreen.class, screen());
        // A second chop while the minigame runs is held back as well.
        GameTestHelper.run(() -> Minecraft.getInstance().setScreen(null));
        breakBlock(p, logs.get(1));
        assertNull(screen());
        // The second log still stands: the second chop was held back.
        assertTrue(is(logs.get(1), Blocks.OAK_LOG));

        // With the session still open the result fells all four logs.
        send(new WoodcuttingResultPayload(true, true));
        assertTrue(logs.stream().noneMatch(l -> is(l, Blocks.OAK_LOG)));
        // Four logs felled, plus a quarter of them (1) for the perfect cut.
        assertEquals(5, dropCount(logs.get(0), Items.OAK_LOG));
        // The perfect cut is also announced to the player.
        assertTrue(received(p, "Abattage parfait"), GameTestHelper.messages(p).toString());
    }

    // ---- Fishing ----

    private static ItemFishedEvent fish(ServerPlayer p, ItemStack... catches) {
        // Builds a hook owned by the player and posts ItemFishedEvent with the given catches and a
        // rod damage of 1; the event is returned so the test can check whether a handler cancelled
        // it.
        return call(() -> {
            FishingHook hook = new FishingHook(null, p.level());
            hook.setOwner(p);
            return NeoForge.EVENT_BUS.post(new ItemFishedEvent(List.of(catches), 1, hook));
        });
    }

    /** All the items the player carries, counted. */
    private static int carried(ServerPlayer p) {
        // Only the main inventory list is summed, so items in the armor or offhand slots are not
        // counted.
        return call(() -> p.getInventory().items.stream().mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void aCatchIsHeldBackForTheFishingMinigame() {
        ServerPlayer p = clientPlayer();
        // A rod cast at the water three blocks ahead; reeled in when a fish bites.
        GameTestHelper.run(() -> p.setYRot(0.0F));
        place(p, 0, 0, 3, Blocks.WATER.defaultBlockState());
        hold(p, new ItemStack(Items.FISHING_ROD));
        // The first use casts the rod; the hook is then read from the player.
        GameTestHelper.run(() -> p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND));
        FishingHook hook = call(() -> p.fishing);
        // Ticks up to 800 times, stopping as soon as a fish bites.
        for (int i = 0; i < 800 && !call(hook::isBiting); i++) GameTestHelper.tick(1);
        assertTrue(call(hook::isBiting), "a fish bites");
        int before = carried(p);
        // The second use reels in while the fish bites, which is what the mod intercepts.
        GameTestHelper.run(() -> p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND));
        // Two ticks let the minigame screen reach the client.
        GameTestHelper.tick(2);
        assertInstanceOf(FishingMinigameScreen.class, screen());
        // The inventory holds no new item yet.
        assertEquals(before, carried(p), "the vanilla catch is held back");

        // Without reeling the fish mostly gets away; whichever way the game ends, the catch
        // follows the result.
        tickUntilClosed(2000);
        assertNull(screen());
        boolean caught = received(p, "Prise réussie");
        assertTrue(caught || received(p, "s'est échappée"), GameTestHelper.messages(p).toString());
        // Exactly one item more on a catch, none on an escape.
        assertEquals(before + (caught ? 1 : 0), carried(p));
    }

    @Test
    void fishingPaysTheKeptCatchOnceAndSkipsTreasure() {
        ServerPlayer p = clientPlayer();
        // An empty catch starts nothing and leaves the vanilla catch alone.
        assertFalse(fish(p).isCanceled());

        // Treasure is kept out of the reward; a cod takes its place.
        fish(p, new ItemStack(Items.ENCHANTED_BOOK));
        // The tick lets the catch held back by the event be registered before the result is sent.
        GameTestHelper.tick(1);
        // Experience is read before the result so the gain can be measured.
        int xp = call(() -> p.totalExperience);
        send(new FishingResultPayload(true));
        // The kept catch is a cod, not the book.
        assertEquals(1, count(p, Items.COD));
        assertEquals(0, count(p, Items.ENCHANTED_BOOK));
        assertTrue(call(() -> p.totalExperience) > xp);

        // A second result for the same catch finds no session: still one cod.
        send(new FishingResultPayload(true));
        assertEquals(1, count(p, Items.COD));
    }

    // ---- Butchery ----

    private static <T extends Animal> T spawn(ServerPlayer p, EntityType<T> type) {
        // Creates the animal on the game thread and adds it 1.5 blocks east of the player at the
        // same height, within the knife's reach.
        return call(() -> {
            T animal = type.create(p.level());
            animal.moveTo(p.getX() + 1.5, p.getY(), p.getZ());
            p.level().addFreshEntity(animal);
            return animal;
        });
    }

    /** Presses the blade on each incision's first node and drags it through the others, in the screen's own coordinates. */
    private static void cutAlongTheTrace(ButcheryMinigameScreen s) {
        // Reads the screen's private incision paths by reflection and feeds mouse input along
        // them: a press on each path's first node, then drags through the rest. Node coordinates
        // are fractions mapped onto a 224 by 138 area that starts 146 and 54 pixels from the
        // screen's start; a node at (0.5, 0.5) lands at startX + 258, startY + 123. The path list
        // is copied before the loop, and reflection errors are rethrown unchecked so the test
        // fails.
        try {
            Field incisions = ButcheryMinigameScreen.class.getDeclaredField("incisions");
            incisions.setAccessible(true);
            for (Object path : new ArrayList<>((List<?>) incisions.get(s))) {
                Field nodes = path.getClass().getDeclaredField("nodes");
                nodes.setAccessible(true);
                boolean first = true;
                for (Object node : (List<?>) nodes.get(path)) {
                    Field x = node.getClass().getDeclaredField("x"), y = node.getClass().getDeclaredField("y");
                    x.setAccessible(true);
                    y.setAccessible(true);
                    double mx = s.getStartX() + 146 + x.getFloat(node) * 224, my = s.getStartY() + 54 + y.getFloat(node) * 138;
                    if (first) s.mouseClicked(mx, my, 0);
                    else s.mouseDragged(mx, my, 0, 0, 0);
                    first = false;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void slaughteringAnAnimalGoesThroughTheCuttingMinigameToTheMeat() {
        ServerPlayer p = clientPlayer();
        Cow cow = spawn(p, EntityType.COW);
        hold(p, new ItemStack(ModItems.SLAUGHTER_KNIFE.get()));

        // A knife blow kills the cow and opens the minigame instead of dropping loot.
        GameTestHelper.run(() -> p.attack(cow));
        GameTestHelper.tick(1);
        assertTrue(call(cow::isDeadOrDying));
        assertEquals(0, dropCount(p.blockPosition(), Items.BEEF), "no raw loot on the ground");
        assertInstanceOf(ButcheryMinigameScreen.class, screen());

        // Space cuts where the cursor is, as the blade does: away from the traced path it validates nothing.
        for (int i = 0; i < 60; i++) GameTestHelper.run(() -> screen().keyPressed(32, 0, 0));
        assertInstanceOf(ButcheryMinigameScreen.class, screen());

        // The blade dragged through each incision's nodes in order; both cut without touching a bone are perfect.
        GameTestHelper.run(() -> cutAlongTheTrace((ButcheryMinigameScreen) screen()));
        // The tick lets the result reach the server and the meat come back.
        GameTestHelper.tick(1);
        assertNull(screen());
        int beef = count(p, Items.BEEF);
        // A perfect cut gives 4 or 5 beef, so both are accepted.
        assertTrue(beef >= 4 && beef <= 5, "beef: " + beef);
        assertTrue(count(p, Items.LEATHER) >= 3);
        assertTrue(count(p, Items.BONE) >= 1);
        ItemStack meat = stackOf(p, Items.BEEF);
        // The meat carries an expiry time, like harvested crops.
        assertTrue(meat.has(CropPreemption.EXPIRY_TIME.get()), "the meat carries its freshness");
        assertTrue(received(p, "Abattage parfait"), GameTestHelper.messages(p).toString());
    }

    @Test
    void theKnifeSparesMonstersAndABotchedCutGivesOnePiece() {
        ServerPlayer p = clientPlayer();
        ItemStack knife = hold(p, new ItemStack(ModItems.SLAUGHTER_KNIFE.get()));
        // A zombie at the same spot as the animals, to check that the knife spares monsters.
        Zombie zombie = call(() -> {
            Zombie z = EntityType.ZOMBIE.create(p.level());
            z.moveTo(p.getX() + 1.5, p.getY(), p.getZ());
            p.level().addFreshEntity(z);
            return z;
        });
        float health = call(zombie::getHealth);
        GameTestHelper.run(() -> p.attack(zombie));
        // The knife leaves the zombie's health unchanged and opens no minigame.
        assertEquals(health, call(zombie::getHealth));
        assertNull(screen());
        // Discarded on the game thread, since cleanUp only removes animals.
        GameTestHelper.run(zombie::discard);

        Pig pig = spawn(p, EntityType.PIG);
        GameTestHelper.run(() -> p.attack(pig));
        GameTestHelper.tick(1);
        assertInstanceOf(ButcheryMinigameScreen.class, screen());
        // A result for a botched cut, sent while the pig's session is open.
        send(new ButcheryResultPayload(false, false, 0, 0));
        assertEquals(1, count(p, Items.PORKCHOP));
        // One point for the blow and three for the failed cut, 4 in all.
        assertEquals(1 + 3, call(knife::getDamageValue), "one for the blow, three for the botched cut");
        assertTrue(received(p, "Découpe imparfaite"), GameTestHelper.messages(p).toString());
    }

    // ---- Farming and the sacks ----

    private static BlockPos wheat(ServerPlayer p, int dx, int dz, int age) {
        // Wheat at foot level with the given age, from 0 to 7, where 7 is ripe.
        return place(p, dx, 0, dz, Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, age));
    }

    private static int age(BlockPos pos) {
        return block(pos).getValue(CropBlock.AGE);
    }

    @Test
    void rightClickingRipeWheatWithASickleHarvestsAndReplantsIt() {
        ServerPlayer p = clientPlayer();
        // Done first, since rain would shorten the lifetime this test checks.
        clearWeather();
        BlockPos pos = wheat(p, 2, 0, 7);
        hold(p, new ItemStack(ModItems.SICKLE.get()));

        rightClick(p, pos);
        assertTrue(is(pos, Blocks.WHEAT));
        // The crop is replanted at age 0 rather than removed.
        assertEquals(0, age(pos));
        assertEquals(1, count(p, Items.WHEAT));
        assertTrue(count(p, Items.WHEAT_SEEDS) >= 1);
        assertTrue(count(p, ModItems.STRAW.get()) >= 1, "the sickle also cuts straw");
        ItemStack wheat = stackOf(p, Items.WHEAT);
        // Life is expiry minus harvest time, compared below with the item's full lifetime.
        long life = wheat.get(CropPreemption.EXPIRY_TIME.get()) - wheat.get(CropPreemption.HARVEST_TIME.get());
        // A sickle keeps 85 % of the lifetime (to the 15-minute window).
        assertEquals(0.85, life / (double) CropPreemption.lifetimeMs(wheat), 0.01);
    }

    @Test
    void cropsAreHarvestedOnlyRipeNeverBrokenAndShiftUproots() {
        ServerPlayer p = clientPlayer();
        BlockPos green = wheat(p, 2, 0, 3);
        // A right click on unripe wheat (age 3) leaves it as it was and gives nothing.
        rightClick(p, green);
        assertEquals(3, age(green));
        assertEquals(0, count(p, Items.WHEAT_SEEDS));

        // A plain break is refused, and the player is told to right-click instead.
        breakBlock(p, green);
        assertTrue(is(green, Blocks.WHEAT), "a plain break is refused");
        assertTrue(received(p, "Right-click to harvest"), GameTestHelper.messages(p).toString());

        // Shift with a right click uproots the crop, leaving air and one seed.
        GameTestHelper.run(() -> p.setShiftKeyDown(true));
        rightClick(p, green);
        assertTrue(block(green).isAir());
        assertEquals(1, count(p, Items.WHEAT_SEEDS));
    }

    @Test
    void aGrainSackInTheOffhandCatchesTheHarvestAndGivesItBack() {
        ServerPlayer p = clientPlayer();
        ItemStack sack = new ItemStack(ModItems.GRAIN_SACK.get());
        // The sack in the offhand catches the harvest instead of the inventory.
        GameTestHelper.run(() -> p.setItemInHand(InteractionHand.OFF_HAND, sack));
        BlockPos pos = wheat(p, 2, 0, 7);
        rightClick(p, pos);
        assertEquals(0, count(p, Items.WHEAT));
        // The sack records the kind of grain by its id and the number stored.
        assertEquals("minecraft:wheat", call(() -> sack.get(GrainSackItem.STORED_ITEM.get())));
        assertEquals(1, call(() -> sack.get(GrainSackItem.STORED_COUNT.get())));

        // In the main hand, a right click with grain in the other hand fills it; without, it gives a stack back.
        GameTestHelper.run(() -> {
            // Ten wheat in the offhand, and the same sack object moved to the main hand.
            p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.WHEAT, 10));
            p.setItemInHand(InteractionHand.MAIN_HAND, sack);
        });
        // The sack takes all ten wheat: 1 + 10 = 11, and the offhand is left empty.
        use(p);
        assertEquals(11, call(() -> sack.get(GrainSackItem.STORED_COUNT.get())));
        assertTrue(call(() -> p.getOffhandItem().isEmpty()));
        // Without grain in the other hand it gives back the batch that spoils first: the harvested one.
        use(p);
        // One wheat comes out: the batch from the harvest, which spoils first.
        assertEquals(1, count(p, Items.WHEAT));
        assertTrue(stackOf(p, Items.WHEAT).has(CropPreemption.EXPIRY_TIME.get()));
        // 11 - 1 = 10 remain in the sack.
        assertEquals(10, call(() -> sack.get(GrainSackItem.STORED_COUNT.get())));
    }

    /**
     * Uses the main-hand item in the air through the server game mode, then ticks so the results
     * reach the client.
     */
    private static void use(ServerPlayer p) {
        GameTestHelper.run(() -> p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND));
        GameTestHelper.tick(1);
    }

    /**
     * Makes a stack with the given share of its lifetime left: expiry = now + lifetime ×
     * freshness, and harvest time = expiry - lifetime. For a lifetime of 100 000 ms and freshness
     * 0.9, expiry is now + 90 000 and harvest now - 10 000; a freshness below 0 gives a stack that
     * has already expired.
     */
    private static ItemStack aged(Item item, int count, double freshness) {
        ItemStack stack = new ItemStack(item, count);
        long life = CropPreemption.lifetimeMs(stack);
        long now = System.currentTimeMillis();
        long expiry = now + (long) (life * freshness);
        stack.set(CropPreemption.HARVEST_TIME.get(), expiry - life);
        stack.set(CropPreemption.EXPIRY_TIME.get(), expiry);
        return stack;
    }

    @Test
    void sacksHoldOneKindKeepStaleGoodsOutAndRotWhatExpired() {
        ServerPlayer p = clientPlayer();
        ItemStack sack = hold(p, new ItemStack(ModItems.GRAIN_SACK.get()));
        // Wheat at 90 % freshness goes in; the sack then holds 4.
        GameTestHelper.run(() -> p.setItemInHand(InteractionHand.OFF_HAND, aged(Items.WHEAT, 4, 0.9)));
        use(p);
        assertEquals(4, call(() -> sack.get(GrainSackItem.STORED_COUNT.get())));

        // Carrots are refused as a different kind of grain.
        GameTestHelper.run(() -> p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.CARROT, 3)));
        use(p);
        assertTrue(received(p, "different grain"), GameTestHelper.messages(p).toString());
        // Wheat at 50 % freshness is refused as too stale, leaving the count at 4.
        GameTestHelper.run(() -> p.setItemInHand(InteractionHand.OFF_HAND, aged(Items.WHEAT, 3, 0.5)));
        use(p);
        assertTrue(received(p, "Too stale"), GameTestHelper.messages(p).toString());
        assertEquals(4, call(() -> sack.get(GrainSackItem.STORED_COUNT.get())));

        // Meat goes in the meat sack; what expired inside comes out as organic matter.
        ItemStack meatSack = hold(p, new ItemStack(ModItems.MEAT_SACK.get()));
        // Beef that expired 1 % of its lifetime ago is still accepted by the meat sack.
        GameTestHelper.run(() -> p.setItemInHand(InteractionHand.OFF_HAND, aged(Items.BEEF, 5, -0.01)));
        use(p);
        assertEquals(5, call(() -> meatSack.get(MeatSackItem.STORED_COUNT.get())));
        // With shift held, using the sack empties it: the 5 expired beef come out as 5 organic
        // matter and the count component is gone.
        GameTestHelper.run(() -> p.setShiftKeyDown(true));
        use(p);
        assertEquals(5, count(p, ModItems.ORGANIC_MATTER.get()));
        assertNull(call(() -> meatSack.get(MeatSackItem.STORED_COUNT.get())));
    }

    @Test
    void anEmptyBowlIsFilledFromAWaterSource() {
        ServerPlayer p = clientPlayer();
        // A water source right under the player's feet.
        BlockPos below = place(p, 0, -1, 0, Blocks.WATER.defaultBlockState());
        // A pitch of 90 looks straight down at the water.
        GameTestHelper.run(() -> p.setXRot(90.0F));
        // Two bowls, so one is filled and one stays empty.
        hold(p, new ItemStack(Items.BOWL, 2));
        use(p);
        assertEquals(1, count(p, ModItems.WATER_BOWL.get()));
        assertEquals(1, count(p, Items.BOWL));

        // Flowing water does not fill it.
        GameTestHelper.run(() -> p.serverLevel().setBlock(below, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 3), 3));
        use(p);
        assertEquals(1, count(p, ModItems.WATER_BOWL.get()));
    }

    // ---- Food that spoils ----

    @Test
    void foodLeftPastItsExpiryRotsIntoOrganicMatter() {
        ServerPlayer p = clientPlayer();
        GameTestHelper.run(() -> {
            // Beef that has already expired, in hotbar slots kept away from slot 8.
            p.getInventory().setItem(3, aged(Items.BEEF, 6, -0.01));
            // Wheat with half its lifetime left, which must not rot yet.
            p.getInventory().setItem(4, aged(Items.WHEAT, 2, 0.5));
            // Carrots carry no expiry data at all.
            p.getInventory().setItem(5, new ItemStack(Items.CARROT, 2));
        });
        // The assertions expect the inventory's spoil check to have run within these 21 ticks.
        GameTestHelper.tick(21);
        assertEquals(6, count(p, ModItems.ORGANIC_MATTER.get()));
        assertEquals(0, count(p, Items.BEEF));
        assertEquals(2, count(p, Items.WHEAT));
        assertEquals(2, count(p, Items.CARROT), "untagged food never spoils");
    }

    @Test
    void turningTheFreshnessRulesOffFreezesTheClocksAndOnResumesThem() throws InterruptedException {
        ServerPlayer p = clientPlayer();
        // The paused totals before the test, so only this test's pause is measured.
        long crop = call(() -> CropPreemption.accumulatedPausedCropTimeMs), meat = call(() -> CropPreemption.accumulatedPausedMeatTimeMs);
        // Both rules are turned off before the items are made, so their clocks stay frozen.
        GameTestHelper.command(p, "/gamerule doCropPreemption false");
        GameTestHelper.command(p, "/gamerule doMeatPreemption false");
        try {
            // The tick lets the gamerule changes take effect before the items are set up.
            GameTestHelper.tick(1);
            // Two seconds left on each frozen clock, then a longer pause.
            GameTestHelper.run(() -> {
                p.getInventory().setItem(3, aged(Items.BEEF, 1, 0));
                p.getInventory().setItem(4, aged(Items.WHEAT, 1, 0));
                // Expiry is set 2000 ms ahead on the game's meat and crop clocks rather than
                // wall-clock time.
                p.getInventory().getItem(3).set(CropPreemption.EXPIRY_TIME.get(), CropPreemption.getMeatNow(p.level()) + 2000L);
                p.getInventory().getItem(4).set(CropPreemption.EXPIRY_TIME.get(), CropPreemption.getCropNow(p.level()) + 2000L);
            });
            // Three seconds of real time, more than the 2 seconds left, pass while the clocks are
            // frozen.
            Thread.sleep(3000L);
        } finally {
            // The rules are turned back on even if something above fails, since other tests rely
            // on spoiling.
            GameTestHelper.command(p, "/gamerule doCropPreemption true");
            GameTestHelper.command(p, "/gamerule doMeatPreemption true");
        }
        GameTestHelper.tick(21);
        // Both items are still there: the frozen seconds did not count against them.
        assertEquals(List.of(1, 1), List.of(count(p, Items.BEEF), count(p, Items.WHEAT)));
        // At least the 3000 ms of the pause were added to each paused total.
        assertTrue(call(() -> CropPreemption.accumulatedPausedCropTimeMs) - crop >= 3000L, "paused crop time");
        assertTrue(call(() -> CropPreemption.accumulatedPausedMeatTimeMs) - meat >= 3000L, "paused meat time");
    }

    @Test
    void saltInTheHandPreservesTheFoodInTheOtherHand() {
        ServerPlayer p = clientPlayer();
        // Wheat with half its lifetime left, in the offhand while salt is used from the main hand.
        ItemStack wheat = aged(Items.WHEAT, 3, 0.5);
        long expiry = wheat.get(CropPreemption.EXPIRY_TIME.get());
        GameTestHelper.run(() -> p.setItemInHand(InteractionHand.OFF_HAND, wheat));
        hold(p, new ItemStack(ModItems.SALT.get(), 2));
        use(p);
        // One of the two salts is used.
        assertEquals(1, count(p, ModItems.SALT.get()));
        // The stack records one preservation step.
        assertEquals(1, call(() -> wheat.get(CropPreemption.PRESERVATION_STEPS.get())));
        // Salt adds 35 % of the lifetime.
        double added = (call(() -> wheat.get(CropPreemption.EXPIRY_TIME.get())) - expiry) / (double) CropPreemption.lifetimeMs(wheat);
        assertEquals(0.35, added, 0.01);
    }

    @Test
    void insecticideThrownOnAFieldKeepsTheNextHarvestFullyFresh() {
        ServerPlayer p = clientPlayer();
        clearWeather();
        // Farmland two blocks down and the treated wheat on it just under the player's feet.
        place(p, 0, -2, 0, Blocks.FARMLAND.defaultBlockState());
        BlockPos treated = place(p, 0, -1, 0, Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7));
        // Untreated ripe wheat five blocks east, out of the spray's reach.
        BlockPos untreated = place(p, 5, 0, 0, Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7));
        // Looking straight down so the thrown insecticide lands on the treated field.
        GameTestHelper.run(() -> p.setXRot(90.0F));
        hold(p, new ItemStack(ModItems.INSECTICIDE.get(), 2));
        use(p);
        // One of the two insecticides is thrown.
        assertEquals(1, count(p, ModItems.INSECTICIDE.get()));
        // Ten ticks for the throw to land and be applied.
        GameTestHelper.tick(10);
        // The message counts one crop treated.
        assertTrue(received(p, "Insecticide appliqué sur §e1"), GameTestHelper.messages(p).toString());

        // Shift and break: the drops of the sprayed crop keep their whole lifetime, the others lose 15 %.
        GameTestHelper.run(() -> p.setShiftKeyDown(true));
        hold(p, ItemStack.EMPTY);
        breakBlock(p, treated);
        breakBlock(p, untreated);
        // The sprayed crop keeps 100 % of its lifetime, the other 85 %.
        assertEquals(1.0, lifeShare(treated), 0.01);
        assertEquals(0.85, lifeShare(untreated), 0.01);
    }

    /** Rain shortens what is harvested; other test classes may have left it raining. */
    private static void clearWeather() {
        // Clear weather for 6000 ticks with no rain and no thunder.
        GameTestHelper.run(() -> GameTestHelper.server().overworld().setWeatherParameters(6000, 0, false, false));
    }

    private static double lifeShare(BlockPos pos) {
        // Reads the first live wheat drop within half a block of the crop; get(0) throws when
        // there is none, so the test fails there.
        ItemStack wheat = call(() -> GameTestHelper.server().overworld().getEntitiesOfClass(ItemEntity.class,
                new AABB(pos).inflate(0.5), e -> e.isAlive() && e.getItem().is(Items.WHEAT)).get(0).getItem().copy());
        long life = wheat.get(CropPreemption.EXPIRY_TIME.get()) - wheat.get(CropPreemption.HARVEST_TIME.get());
        // The share of the full lifetime the dropped wheat still has.
        return life / (double) CropPreemption.lifetimeMs(wheat);
    }

    // ---- Crucible forge ----

    private static ForgeRecipe addRecipe(ServerPlayer p, String category, boolean chargedOnly, int gameType) {
        // Adds a recipe for a golden sword from two gold ingots in the given category, then
        // returns the last recipe of that category in the manager's list, which is the one just
        // added. Recipes stay on the server, so each caller deletes them in a finally block.
        send(new AddRecipeMessage(-1, "minecraft:golden_sword", 1,
                List.of(new ForgeRecipe.ForgeIngredient("minecraft:gold_ingot", 2)), gameType, 700, category, 1, "", chargedOnly));
        return call(() -> ForgeRecipeManager.getRecipes().stream().filter(r -> category.equals(r.getCategory()))
                .reduce((a, b) -> b).orElseThrow());
    }

    private static BlockPos crucible(ServerPlayer p, String category) {
        // Magma under the crucible is what heats it.
        place(p, 2, -1, 0, Blocks.MAGMA_BLOCK.defaultBlockState());
        BlockPos pos = place(p, 2, 0, 0, ModBlocks.CRUCIBLE_FORGE.get().defaultBlockState());
        // Binds the crucible to the category, so its screen lists only that category's recipes.
        send(new SetBlockCategoryMessage(pos, category));
        return pos;
    }

    private static CrucibleBlockEntity forge(BlockPos pos) {
        // A cast on the game thread; the block at pos must be a crucible forge.
        return call(() -> (CrucibleBlockEntity) GameTestHelper.server().overworld().getBlockEntity(pos));
    }

    @Test
    void theCrucibleHeatsOnMagmaAndForgesTheRecipePickedOnItsScreen() {
        ServerPlayer p = clientPlayer();
        ForgeRecipe recipe = addRecipe(p, "GatherForge", false, 3);
        try {
            BlockPos pos = crucible(p, "GatherForge");
            CrucibleBlockEntity forge = forge(pos);
            // Three periods of 80 ticks over magma: 3 × 5 = 15 heat.
            GameTestHelper.tick(80 * 3);
            assertEquals(15, call(forge::getHeat), "+5 heat every 80 ticks over magma");
            // At this heat the block shows stage 1.
            assertEquals(1, call(() -> block(pos).getValue(CrucibleForgeBlock.STAGE)));

            // Three ingots go to the main inventory, so the hand stays empty for the click.
            give(p, new ItemStack(Items.GOLD_INGOT, 3));
            // A right click with an empty hand opens the crucible's screen.
            rightClick(p, pos);
            CrucibleForgeScreen screen = assertInstanceOf(CrucibleForgeScreen.class, screen());

            // The block is bound to its category, so the recipe is the only card in the list.
            GameTestHelper.run(() -> {
                EryndorScrollPanel list = screen.children().stream().filter(EryndorScrollPanel.class::isInstance)
                        .map(EryndorScrollPanel.class::cast).findFirst().orElseThrow();
                AbstractWidget card = list.getWidgets().get(0);
                // Clicks the center of the first card, the only one in the list.
                screen.mouseClicked(card.getX() + card.getWidth() / 2.0, card.getY() + card.getHeight() / 2.0, 0);
            });
            // The screen's selection is the recipe just added.
            assertEquals(recipe.getId(), call(() -> screen.getSelectedRecipe().getId()));
            GameTestHelper.tick(1);
            // Starting the forge gives the sword at once.
            clickButton("COMMENCER");

            assertEquals(1, count(p, Items.GOLDEN_SWORD));
            // Two of the three ingots are used, leaving 1.
            assertEquals(1, count(p, Items.GOLD_INGOT));
            // Forging takes the heat from 15 down to 10.
            assertEquals(10, call(forge::getHeat));
            ItemStack sword = stackOf(p, Items.GOLDEN_SWORD);
            // The sword's lore names who forged it.
            assertTrue(sword.get(DataComponents.LORE).lines().stream().anyMatch(l -> l.getString().startsWith("Forgé par")));
        } finally {
            // The recipe is deleted even if the test fails, so the manager's list does not grow
            // from run to run.
            send(new DeleteRecipeMessage(recipe.getId()));
        }
    }

    @Test
    void forgingNeedsHeatChargedRecipesNeedRedCobaltAndAFailureRefundsAQuarter() {
        ServerPlayer p = clientPlayer();
        ForgeRecipe plain = addRecipe(p, "GatherRules", false, 1);
        ForgeRecipe charged = addRecipe(p, "GatherRules", true, 1);
        try {
            BlockPos pos = crucible(p, "GatherRules");
            CrucibleBlockEntity forge = forge(pos);
            // Eight ingots go to the main inventory for all the casts below.
            give(p, new ItemStack(Items.GOLD_INGOT, 8));

            // Cold crucible: the heat is refused and nothing is used.
            send(new CraftForgedItemMessage(plain.getId(), 1, pos, true));
            assertTrue(received(p, "Chaleur insuffisante"), GameTestHelper.messages(p).toString());
            // All 8 ingots are still there after the refused cast.
            assertEquals(8, count(p, Items.GOLD_INGOT));

            // The charged recipe is refused while the crucible holds no charge.
            send(new CraftForgedItemMessage(charged.getId(), 1, pos, true));
            assertTrue(received(p, "nécessite une forge chargée"), GameTestHelper.messages(p).toString());

            // A red cobalt ingot charges it (16 charges); charged recipes cost 2 charges and 65 % of the gold.
            hold(p, new ItemStack(ModItems.RED_COBALT_INGOT.get()));
            rightClick(p, pos);
            // One red cobalt ingot fills the charges to MAX_CHARGES.
            assertEquals(CrucibleBlockEntity.MAX_CHARGES, call(forge::getCharges));
            // The block state shows the crucible as charged.
            assertTrue(call(() -> block(pos).getValue(CrucibleForgeBlock.CHARGED)));
            // Heat set straight to 100, so the charged cast does not wait for the magma.
            GameTestHelper.run(() -> forge.setHeat(100));
            send(new CraftForgedItemMessage(charged.getId(), 1, pos, true));
            assertEquals(1, count(p, Items.GOLDEN_SWORD));
            // 65 % of 2 ingots is 1.3, so 1 ingot is used: 8 becomes 7.
            assertEquals(7, count(p, Items.GOLD_INGOT));
            // The charged cast uses 2 charges.
            assertEquals(CrucibleBlockEntity.MAX_CHARGES - 2, call(forge::getCharges));

            // A failed casting burns the ingredients and gives back a quarter (rounded).
            give(p, new ItemStack(Items.GOLD_INGOT, 1));
            send(new CraftForgedItemMessage(plain.getId(), 2, pos, false));
            assertEquals(1, count(p, Items.GOLDEN_SWORD));
            // Still one sword, and 8 - 2 × 1 + 1 = 7 ingots after the failure.
            assertEquals(8 - 2 * 1 + 1, count(p, Items.GOLD_INGOT));
        } finally {
            // Both recipes are deleted whatever the outcome.
            send(new DeleteRecipeMessage(plain.getId()));
            send(new DeleteRecipeMessage(charged.getId()));
        }
    }

    // ---- Chicken farm ----

    @Test
    void theChickenFarmHatchesAnEggThenItsChickenLays() {
        ServerPlayer p = clientPlayer();
        // Stone three blocks east, one below the feet, for the farm to stand on.
        BlockPos ground = place(p, 3, -1, 0, Blocks.STONE.defaultBlockState());
        BlockPos center = ground.above();
        // Placing the farm item creates the center and its parts, so their positions are recorded
        // by hand for cleanUp.
        for (BlockPos part : ChickenFarmBlock.getPartPositions(center)) PLACED.add(part);
        PLACED.add(center);
        hold(p, new ItemStack(ModItems.CHICKEN_FARM.get()));
        // The farm item used on the stone's top face puts the farm's center just above it.
        rightClick(p, ground);
        assertTrue(is(center, ModBlocks.CHICKEN_FARM.get()));
        assertTrue(is(center.north(), ModBlocks.CHICKEN_FARM_PART.get()));

        hold(p, ItemStack.EMPTY);
        give(p, new ItemStack(Items.EGG), new ItemStack(Items.WHEAT_SEEDS, 2));
        // A right click on a part, here the west one, opens the same farm screen.
        rightClick(p, center.west());
        ChickenFarmScreen screen = assertInstanceOf(ChickenFarmScreen.class, screen());
        ChickenFarmMenu menu = assertInstanceOf(ChickenFarmMenu.class, call(() -> p.containerMenu));
        for (Item item : List.of(Items.EGG, Items.WHEAT_SEEDS)) {
            // Looks for the item among the player's slots, which follow the farm's own
            // CONTAINER_SIZE slots in the menu; -1 when absent.
            int slot = call(() -> {
                for (int i = ChickenFarmBlockEntity.CONTAINER_SIZE; i < menu.slots.size(); i++)
                    if (menu.slots.get(i).getItem().is(item)) return i;
                return -1;
            });
            // A shift-click through the client's game mode, as a player would do, moves the stack
            // into the farm.
            GameTestHelper.run(() -> Minecraft.getInstance().gameMode.handleInventoryMouseClick(menu.containerId, slot, 0,
                    ClickType.QUICK_MOVE, Minecraft.getInstance().player));
        }
        ChickenFarmBlockEntity farm = call(() -> (ChickenFarmBlockEntity) p.serverLevel().getBlockEntity(center));
        assertTrue(call(() -> farm.getItem(ChickenFarmBlockEntity.SLOT_INCUBATOR).is(Items.EGG)));

        // One tick past the incubation time hatches the egg.
        GameTestHelper.tick(ChickenFarmBlockEntity.INCUBATE_TIME_TOTAL + 1);
        assertEquals(1, call(farm::getChickensCount));
        // The client menu shows the same count as the server's block entity.
        assertEquals(1, call(screen.getMenu()::getChickensCount), "the screen shows the server's count");
        assertTrue(call(() -> farm.getItem(ChickenFarmBlockEntity.SLOT_INCUBATOR).isEmpty()));

        // One tick past the laying time puts an egg in the first output slot.
        GameTestHelper.tick(ChickenFarmBlockEntity.BASE_PRODUCE_TIME + 1);
        assertTrue(call(() -> farm.getItem(ChickenFarmBlockEntity.SLOT_OUTPUT_1).is(Items.EGG)));
        // The feed left is two seeds' worth minus the cost of one egg.
        assertEquals(2 * ChickenFarmBlockEntity.FEED_PER_SEED - ChickenFarmBlockEntity.FEED_COST_PER_EGG, call(screen.getMenu()::getFeedLevel));
    }

    @Test
    void theChickenFarmNeedsThreeByThreeAndLeavesWithItsParts() {
        ServerPlayer p = clientPlayer();
        BlockPos ground = place(p, 3, -1, 0, Blocks.STONE.defaultBlockState());
        BlockPos center = ground.above();
        // Stone one block east and one south of the center, inside the 3 by 3 area the farm needs.
        BlockPos blocker = place(p, 4, 0, 1, Blocks.STONE.defaultBlockState());
        ItemStack item = hold(p, new ItemStack(ModItems.CHICKEN_FARM.get()));
        rightClick(p, ground);
        // The placement is refused: no farm and the item is not used.
        assertTrue(block(center).isAir());
        assertEquals(1, call(item::getCount));
        assertTrue(received(p, "Pas assez de place"), GameTestHelper.messages(p).toString());

        // With the blocker gone, the same click places the farm.
        GameTestHelper.run(() -> p.serverLevel().removeBlock(blocker, false));
        for (BlockPos part : ChickenFarmBlock.getPartPositions(center)) PLACED.add(part);
        PLACED.add(center);
        rightClick(p, ground);
        assertTrue(is(center, ModBlocks.CHICKEN_FARM.get()));
        ChickenFarmBlockEntity farm = call(() -> (ChickenFarmBlockEntity) p.serverLevel().getBlockEntity(center));
        // Three eggs in the output, to see them dropped when the farm breaks.
        GameTestHelper.run(() -> farm.setItem(ChickenFarmBlockEntity.SLOT_OUTPUT_1, new ItemStack(Items.EGG, 3)));

        // Breaking a part takes the whole farm down and drops what it held.
        hold(p, ItemStack.EMPTY);
        // Breaking the south part takes the center and every part down.
        breakBlock(p, center.south());
        assertTrue(block(center).isAir(), block(center).toString());
        for (BlockPos part : ChickenFarmBlock.getPartPositions(center)) assertTrue(block(part).isAir(), part.toString());
        // The three stored eggs drop near the center.
        assertEquals(3, dropCount(center, Items.EGG));
    }

    // ---- Admin hub ----

    @Test
    void theAdminHubOpensItsPanelsAndItsButtonsActOnTheServer() {
        ServerPlayer p = clientPlayer();
        // The command opens the admin hub screen.
        GameTestHelper.command(p, "/eryndor");
        assertInstanceOf(EryndorAdminHubScreen.class, screen());
        clickButton("GÉRER LES BALISES");
        assertInstanceOf(BaliseManagementScreen.class, screen());
        // Beacons already held are counted so the button's single addition can be checked.
        int beacons = count(p, EryndorrpCoreModItems.BALISE.get());
        clickButton("DONNER BALISE");
        assertEquals(beacons + 1, count(p, EryndorrpCoreModItems.BALISE.get()));
        // The panel stays open after the server's refresh.
        assertInstanceOf(BaliseManagementScreen.class, screen(), "the refresh keeps the panel open");

        // The hub is reopened from nothing to reach the deposit panel.
        GameTestHelper.run(() -> Minecraft.getInstance().setScreen(null));
        GameTestHelper.command(p, "/eryndor");
        clickButton("GÉRER LES GISEMENTS");
        assertInstanceOf(GlobalResourceManagementScreen.class, screen());
    }

    @Test
    void adminHubActionsNeedAnOperatorAndClampTheirValues() {
        ServerPlayer p = clientPlayer();
        // The tolerance is saved so the finally block can put it back.
        int tolerance = call(() -> HeadTraumaTracker.getComaTolerance(GameTestHelper.server()));
        try {
            // 50 is above the range and is clamped to 20.
            send(new AdminHubActionPayload(AdminHubActionPayload.ACTION_SET_COMA_TOLERANCE, 50.0, ""));
            assertEquals(20, call(() -> HeadTraumaTracker.getComaTolerance(GameTestHelper.server())));
            // -3 is below the range and is clamped to 1.
            send(new AdminHubActionPayload(AdminHubActionPayload.ACTION_SET_COMA_TOLERANCE, -3.0, ""));
            assertEquals(1, call(() -> HeadTraumaTracker.getComaTolerance(GameTestHelper.server())));

            // Health lowered to 5 so the heal action has something to restore.
            GameTestHelper.run(() -> p.setHealth(5.0F));
            send(new AdminHubActionPayload(AdminHubActionPayload.ACTION_HEAL_ALL_TRAUMA, 0, ""));
            // Healing all trauma brings the player back to full health.
            assertEquals(call(p::getMaxHealth), call(p::getHealth));

            int beacons = count(p, EryndorrpCoreModItems.BALISE.get());
            // Only the server's op list changes, so the payloads below come from a non-operator.
            GameTestHelper.run(() -> GameTestHelper.server().getPlayerList().deop(p.getGameProfile()));
            try {
                send(new AdminHubActionPayload(AdminHubActionPayload.ACTION_GIVE_BALISE_SELF, 0, ""));
                send(new AdminHubActionPayload(AdminHubActionPayload.ACTION_SET_COMA_TOLERANCE, 7.0, ""));
                // The beacon count is unchanged: the action was refused.
                assertEquals(beacons, count(p, EryndorrpCoreModItems.BALISE.get()));
                // The tolerance stays at 1, the value set above, not 7.
                assertEquals(1, call(() -> HeadTraumaTracker.getComaTolerance(GameTestHelper.server())));
            } finally {
                // Operator status comes back even if an assertion fails.
                GameTestHelper.run(() -> GameTestHelper.server().getPlayerList().op(p.getGameProfile()));
            }
        } finally {
            // The saved tolerance is written back on the game thread whatever the outcome.
            GameTestHelper.run(() -> HeadTraumaTracker.setComaTolerance(tolerance, GameTestHelper.server()));
        }
    }
}
