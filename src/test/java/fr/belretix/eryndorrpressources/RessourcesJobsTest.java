/*
 * Tests for the resources module that run against one live game, where client and server share a
 * process, driven through GameTestHelper: run executes a block, call returns a value from one, and
 * tick advances the game. Each test works on the player the client mirrors and places blocks at
 * offsets from that player. It records every placed position in PLACED so the after-each hook can
 * empty and remove those blocks, close screens and menus, and reset the pitch. The helpers stand
 * in for player input: right clicks, widget and menu-button clicks, and payloads sent to the
 * server. Most of them tick once afterwards so the server's answer is visible to the next
 * assertion.
 */
package fr.belretix.eryndorrpressources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import fr.belretix.eryndorrpressources.block.entity.CookingPotBlockEntity;
import fr.belretix.eryndorrpressources.client.CookingPotScreen;
import fr.belretix.eryndorrpressources.client.gui.BeehiveHarvestMinigameScreen;
import fr.belretix.eryndorrpressources.client.gui.BeehiveManagementScreen;
import fr.belretix.eryndorrpressources.client.gui.EryndorAdminHubScreen;
import fr.belretix.eryndorrpressources.init.ModBlockEntities;
import fr.belretix.eryndorrpressources.init.ModBlocks;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.init.ModMenus;
import fr.belretix.eryndorrpressources.item.InsecticideProjectile;
import fr.belretix.eryndorrpressources.network.AddRecipeMessage;
import fr.belretix.eryndorrpressources.network.DeleteRecipeMessage;
import fr.belretix.eryndorrpressources.network.HiveActionPayload;
import fr.belretix.eryndorrpressources.network.HiveHarvestResultPayload;
import fr.belretix.eryndorrpressources.network.HiveStartMinigamePayload;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipe;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipeManager;
import fr.belretix.eryndorrpressources.world.inventory.CookingPotMenu;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The resources module: its start, the hives, washing and feeding crops, the cooking pot and the forge recipes. */
class RessourcesJobsTest {

    /**
     * Boots the shared game once before any test in the class runs; every helper below depends on
     * it.
     */
    @BeforeAll
    static void start() {
        GameTestHelper.start();
    }

    /**
     * Positions placed by the current test. Tests place blocks at offsets from the same player, so
     * whatever a test leaves behind would sit where a later test places its own blocks.
     */
    private static final List<BlockPos> PLACED = new ArrayList<>();

    /**
     * Runs after each test, including failed ones, so a broken test leaves no block, screen or
     * open menu for the next one.
     */
    @AfterEach
    void closeScreens() {
        GameTestHelper.run(() -> {
            for (BlockPos pos : PLACED) {
                // A container is emptied before its block is removed, so the removal finds nothing
                // left inside it.
                if (GameTestHelper.server().overworld().getBlockEntity(pos) instanceof Container c) c.clearContent();
                GameTestHelper.server().overworld().removeBlock(pos, false);
            }
            // Emptied once every position is handled, so the next test starts with no positions of
            // its own to clean up.
            PLACED.clear();
            // Later tests assert on screen() and some expect null, so any client screen a test
            // opened is closed here.
            Minecraft.getInstance().setScreen(null);
            ServerPlayer p = Minecraft.getInstance().getMirroredServerPlayer();
            // Only a menu other than the player's own inventory, such as the cooking pot menu,
            // needs closing.
            if (p != null && p.containerMenu != p.inventoryMenu) p.closeContainer();
            // Undoes the straight-down and straight-up pitch set by the washing test, so later
            // item uses are not aimed at the water.
            if (p != null) p.setXRot(0.0F);
        });
        // One tick lets the removals and closes take effect before the next test starts.
        GameTestHelper.tick(1);
    }

    /** The player the client mirrors (this class's own when it logs in first). */
    private static ServerPlayer clientPlayer() {
        // Logs a client in only when none is connected yet; otherwise whatever player the client
        // already mirrors is reused across tests.
        if (NetworkRegistry.getClientPlayerId() == null) GameTestHelper.login("ResClient", true);
        ServerPlayer p = GameTestHelper.call(() -> Minecraft.getInstance().getMirroredServerPlayer());
        // The inventory and the message log are wiped on every call, so count() and received() see
        // only the current test's effects.
        GameTestHelper.run(() -> p.getInventory().clearContent());
        GameTestHelper.clearMessages(p);
        return p;
    }

    private static Screen screen() {
        // Returns the client's current screen, which is null when none is open.
        return GameTestHelper.call(() -> Minecraft.getInstance().screen);
    }

    private static void clickButton(String label) {
        GameTestHelper.run(() -> {
            Screen s = Minecraft.getInstance().screen;
            // Picks the first visible widget whose label text equals label exactly, and throws an
            // AssertionError naming the label when none matches.
            AbstractWidget button = s.children().stream()
                    .filter(c -> c instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(label))
                    .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
            // Clicks the widget's centre with the left button (0): a 100 px wide button at x 50 is
            // clicked at x 100.0.
            s.mouseClicked(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0);
        });
        GameTestHelper.tick(1);
    }

    private static void rightClick(ServerPlayer p, BlockPos pos, boolean sneaking) {
        GameTestHelper.run(() -> {
            // Sneaking is held only for this one use and released at once, so it cannot change the
            // next interaction.
            p.setShiftKeyDown(sneaking);
            // Uses the main-hand item on the top face, aimed at the block's centre, just as a
            // player's right click would.
            p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            p.setShiftKeyDown(false);
        });
        // One tick lets the server finish handling the use and send back any screen or menu it
        // opens.
        GameTestHelper.tick(1);
    }

    private static void send(CustomPacketPayload payload) {
        // Sent from the client side to the server; the tick that follows lets the handler run.
        GameTestHelper.run(() -> PacketDistributor.sendToServer(payload));
        GameTestHelper.tick(1);
    }

    private static int count(ServerPlayer p, Item item) {
        // Counts the item across the player's whole inventory, not just the hand.
        return GameTestHelper.call(() -> p.getInventory().countItem(item));
    }

    private static boolean received(ServerPlayer p, String part) {
        // A substring match against every message received since clientPlayer() last cleared the
        // log.
        return GameTestHelper.messages(p).stream().anyMatch(m -> m.contains(part));
    }

    // ---- The start ----

    @Test
    void startRegistersEveryEntryAndPayload() throws Exception {
        // Each deferred register must be non-empty and every one of its holders must resolve to
        // the registry's own object.
        assertBound(ModBlocks.BLOCKS, BuiltInRegistries.BLOCK);
        assertBound(ModItems.ITEMS, BuiltInRegistries.ITEM);
        assertBound(ModBlockEntities.BLOCK_ENTITIES, BuiltInRegistries.BLOCK_ENTITY_TYPE);
        assertBound(ModMenus.REGISTRY, BuiltInRegistries.MENU);
        assertBound(InsecticideProjectile.ENTITY_TYPES, BuiltInRegistries.ENTITY_TYPE);
        // Three blocks are also checked by their plain ids, so a renamed registration fails here
        // as well.
        for (String id : List.of("cooking_pot", "crucible_forge", "chicken_farm")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(rl(id)), id);
        }

        // Every payload type of the network package is registered, so sending it does not fail.
        Path dir = Paths.get(HiveActionPayload.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve(HiveActionPayload.class.getPackageName().replace('.', '/'));
        List<String> missing = new ArrayList<>();
        int types = 0;
        // Lists the network package's compiled folder; Files.list needs the classes to sit in a
        // directory on disk.
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : files.toList()) {
                String name = f.getFileName().toString();
                // Skips anything that is not a class file, as well as nested and anonymous
                // classes, whose names contain '$'.
                if (!name.endsWith(".class") || name.contains("$")) continue;
                Class<?> c = Class.forName(HiveActionPayload.class.getPackageName() + "." + name.replace(".class", ""));
                // Classes in the package that are not payloads, such as handlers, are skipped.
                if (!CustomPacketPayload.class.isAssignableFrom(c)) continue;
                // Each payload must expose a public static TYPE field; a payload without one
                // throws here and fails the test.
                Field field = c.getField("TYPE");
                // The field is static, so it is read with a null receiver.
                CustomPacketPayload.Type<?> type = (CustomPacketPayload.Type<?>) field.get(null);
                types++;
                if (!NetworkRegistry.hasPayload(type.id())) missing.add(type.id().toString());
            }
        }
        // The lower bound keeps the test from passing with nothing checked, for example when the
        // scan finds no payload classes at all.
        assertTrue(types >= 20, "payload types found: " + types);
        assertTrue(missing.isEmpty(), "not registered: " + missing);
    }

    private static <T> void assertBound(DeferredRegister<T> register, Registry<T> registry) {
        // An empty register would pass the loop with nothing checked, so emptiness fails on its
        // own.
        assertFalse(register.getEntries().isEmpty());
        for (DeferredHolder<T, ? extends T> holder : register.getEntries()) {
            assertTrue(holder.isBound(), holder.getId().toString());
            // The registry lookup by the same id must return the very object the holder gives, not
            // just an equal one.
            assertSame(holder.get(), registry.get(holder.getId()), holder.getId().toString());
        }
    }

    private static ResourceLocation rl(String path) {
        // Builds an id in the mod's own namespace; rl("cooking_pot") is the cooking pot block's
        // id.
        return ResourceLocation.fromNamespaceAndPath(EryndorRPRessources.MODID, path);
    }

    /**
     * The player from clientPlayer() must have operator rights, while the guest logs in without
     * them.
     */
    @Test
    void depositInfoAnswersAndEryndorOpensTheHubForOperatorsOnly() {
        ServerPlayer op = clientPlayer();
        GameTestHelper.command(op, "/deposit info");
        assertTrue(received(op, "Bulletin Géologique"), GameTestHelper.messages(op).toString());

        GameTestHelper.command(op, "/eryndor");
        // An extra tick so the screen the command opens reaches the client before it is read.
        GameTestHelper.tick(1);
        assertInstanceOf(EryndorAdminHubScreen.class, screen());

        ServerPlayer guest = GameTestHelper.login("ResGuest", false);
        GameTestHelper.command(guest, "/eryndor");
        // A non-operator gets the game's unknown-command reply, so the command is hidden from them
        // instead of refused with its own message.
        assertTrue(received(guest, "Unknown or incomplete command"), GameTestHelper.messages(guest).toString());
        assertFalse(received(guest, "Ouverture du Centre"), GameTestHelper.messages(guest).toString());
    }

    // ---- Beekeeping: screen action -> server -> minigame -> result ----

    private static BlockPos hiveWithHoney(ServerPlayer p, int honey) {
        // The hive sits two blocks east and one south of the player; flag 3 updates neighbours and
        // sends the change to clients.
        BlockPos hive = p.blockPosition().offset(2, 0, 1);
        PLACED.add(hive);
        GameTestHelper.run(() -> p.serverLevel().setBlock(hive,
                Blocks.BEEHIVE.defaultBlockState().setValue(BeehiveBlock.HONEY_LEVEL, honey), 3));
        return hive;
    }

    private static int honey(ServerPlayer p, BlockPos hive) {
        // Reads the hive's honey level from its block state.
        return GameTestHelper.call(() -> p.serverLevel().getBlockState(hive).getValue(BeehiveBlock.HONEY_LEVEL));
    }

    /**
     * Walks the whole comb harvest: a sneaking right click, the screen button, the minigame, then
     * the result.
     */
    @Test
    void combHarvestGoesFromTheHiveScreenThroughTheMinigameToTheHoneycomb() {
        ServerPlayer p = clientPlayer();
        BlockPos hive = hiveWithHoney(p, 5);
        GameTestHelper.run(() -> p.getInventory().add(new ItemStack(Items.SHEARS)));

        // With sneaking the click opens the management screen instead of the hive's plain use.
        rightClick(p, hive, true);
        assertInstanceOf(BeehiveManagementScreen.class, screen());

        clickButton("Récolter Rayon");
        Screen minigame = screen();
        assertInstanceOf(BeehiveHarvestMinigameScreen.class, minigame);
        assertTrue(minigame.getTitle().getString().contains("RAYON"), minigame.getTitle().getString());

        // The result payload is sent directly instead of playing the minigame out; a success
        // yields one honeycomb and lowers the honey from 5 to 4.
        send(new HiveHarvestResultPayload(hive, HiveStartMinigamePayload.TYPE_COMB, true, false));
        assertEquals(1, count(p, Items.HONEYCOMB));
        assertEquals(4, honey(p, hive));
    }

    /**
     * Sends action payloads straight to the server, skipping the management screen, to check which
     * harvest each action id starts.
     */
    @Test
    void hiveActionIdsMapToTheManagersHarvestTypes() {
        ServerPlayer p = clientPlayer();
        BlockPos hive = hiveWithHoney(p, 5);
        GameTestHelper.run(() -> p.getInventory().add(new ItemStack(Items.GLASS_BOTTLE, 2)));

        // The bottle action asks for a bottle harvest: a glass bottle is enough.
        send(new HiveActionPayload(hive, HiveActionPayload.ACTION_HARVEST_BOTTLE));
        Screen minigame = screen();
        assertInstanceOf(BeehiveHarvestMinigameScreen.class, minigame);
        assertTrue(minigame.getTitle().getString().contains("FIOLE"), minigame.getTitle().getString());
        // Two bottles are given but one success yields exactly one honey bottle.
        send(new HiveHarvestResultPayload(hive, HiveStartMinigamePayload.TYPE_BOTTLE, true, false));
        assertEquals(1, count(p, Items.HONEY_BOTTLE));

        // The comb action asks for shears, which the player lacks.
        GameTestHelper.run(() -> Minecraft.getInstance().setScreen(null));
        send(new HiveActionPayload(hive, HiveActionPayload.ACTION_HARVEST_COMB));
        assertNull(screen());
        assertTrue(received(p, "cisailles"), GameTestHelper.messages(p).toString());
    }

    /**
     * Checks that a result counts only within a session the server started, and only once.
     */
    @Test
    void harvestResultNeedsItsSessionAndASuccess() {
        ServerPlayer p = clientPlayer();
        BlockPos hive = hiveWithHoney(p, 5);
        GameTestHelper.run(() -> {
            p.getInventory().add(new ItemStack(Items.SHEARS));
            // Full health before the minigame, so any loss below can only come from the stings.
            p.setHealth(p.getMaxHealth());
            // Hungry enough that natural regeneration cannot heal the stings before the check.
            p.getFoodData().setFoodLevel(10);
        });

        // A result with no minigame started gives nothing.
        send(new HiveHarvestResultPayload(hive, HiveStartMinigamePayload.TYPE_COMB, true, true));
        assertEquals(0, count(p, Items.HONEYCOMB));

        // A minigame left to time out (15 s) reports a failure: the bees sting and the honey stays.
        send(new HiveActionPayload(hive, HiveActionPayload.ACTION_HARVEST_COMB));
        assertInstanceOf(BeehiveHarvestMinigameScreen.class, screen());
        // 15 s is 300 ticks at 20 ticks a second; the extra tick lets the timeout's closing and
        // failure go through.
        GameTestHelper.tick(301);
        assertNull(screen());
        assertEquals(0, count(p, Items.HONEYCOMB));
        assertEquals(5, honey(p, hive));
        assertTrue(GameTestHelper.call(() -> p.getHealth() < p.getMaxHealth()));

        // The session is used up: resending a success gives nothing either.
        send(new HiveHarvestResultPayload(hive, HiveStartMinigamePayload.TYPE_COMB, true, false));
        assertEquals(0, count(p, Items.HONEYCOMB));
    }

    /** A hive with a poppy beside it and the bees a spawn egg puts in, one a click. */
    private static BeehiveBlockEntity hiveWithBees(ServerPlayer p, BlockPos hive, int bees) {
        // Both the hive and the poppy east of it are recorded for cleanup.
        PLACED.add(hive);
        PLACED.add(hive.east());
        GameTestHelper.run(() -> {
            p.serverLevel().setBlock(hive, Blocks.BEEHIVE.defaultBlockState(), 3);
            p.serverLevel().setBlock(hive.east(), Blocks.POPPY.defaultBlockState(), 3);
            // Selecting slot 0 makes the stack put in the main hand land in slot 0, and each right
            // click below spends one egg from it.
            p.getInventory().selected = 0;
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BEE_SPAWN_EGG, bees));
        });
        for (int i = 0; i < bees; i++) rightClick(p, hive, false);
        // Fetched on the server after all clicks, so the occupants stored by every egg are
        // counted.
        return GameTestHelper.call(() -> (BeehiveBlockEntity) p.serverLevel().getBlockEntity(hive));
    }

    private static EryndorTabPanel tabs(Screen s) {
        // The first tab panel among the screen's children; throws if the screen has none.
        return s.children().stream().filter(EryndorTabPanel.class::isInstance).map(EryndorTabPanel.class::cast).findFirst().orElseThrow();
    }

    /**
     * Two bees and three poppies: breeding should cost two flowers and add one bee.
     */
    @Test
    void breedingOnTheBeesTabTurnsTwoFlowersIntoALarva() {
        ServerPlayer p = clientPlayer();
        BlockPos hive = p.blockPosition().offset(3, 0, -2);
        BeehiveBlockEntity be = hiveWithBees(p, hive, 2);
        give(p, new ItemStack(Items.POPPY, 3));

        rightClick(p, hive, true);
        GameTestHelper.run(() -> {
            Screen s = Minecraft.getInstance().screen;
            // Clicks 5 px inside the second tab's header to switch to the bees tab before its
            // button can be found.
            s.mouseClicked(tabs(s).getTabX(1) + 5, tabs(s).getY() + 5, 0);
        });
        clickButton("+ Reproduire la colonie (2 Fleurs)");
        // Breeding adds one occupant, taking the hive from 2 bees to 3, and spends two of the
        // three poppies.
        assertEquals(3, GameTestHelper.call(be::getOccupantCount));
        assertEquals(1, count(p, Items.POPPY));
        assertTrue(received(p, "jeune larve"), GameTestHelper.messages(p).toString());
        // The tab label counts the occupants; 8 is the capacity shown after the slash.
        assertEquals("ABEILLES (3/8)", GameTestHelper.call(() -> tabs(screen()).getTabs().get(1).getString()));
    }

    /**
     * One bee beside a poppy should yield one honey level, and its stored age should grow with
     * time.
     */
    @Test
    void beesAgeEverySecondAndAHiveNearFlowersMakesHoney() {
        ServerPlayer p = clientPlayer();
        BlockPos hive = p.blockPosition().offset(-4, 0, 4);
        BeehiveBlockEntity be = hiveWithBees(p, hive, 1);
        assertEquals(0, honey(p, hive));

        // A level of honey every 13940 ticks; the bee ages by 20 ticks each second. The click that
        // stored the bee ticked once, so 14000 ticks have passed: exactly 700 seconds whatever the phase.
        GameTestHelper.tick(13999);
        assertEquals(1, honey(p, hive));
        // Reads the first stored bee's age from the hive's saved data; 10 is the compound tag
        // type, which the bees list holds.
        int age = GameTestHelper.call(() -> be.saveWithoutMetadata(p.registryAccess()).getList("bees", 10)
                .getCompound(0).getCompound("entity_data").getInt("EryndorAge"));
        // The window allows for the up-to-60 ticks of phase between the honey interval of 13940
        // ticks and the 14000 that have passed.
        assertTrue(age >= 13940 && age <= 14000, "age: " + age);
    }

    // ---- Farming ----

    @Test
    void aDirtyVegetableHeldOverWaterIsWashedClean() {
        // Water is put in place of the block under the player's feet, so looking straight down
        // aims at it.
        ServerPlayer p = clientPlayer();
        BlockPos water = p.blockPosition().below();
        PLACED.add(water);
        GameTestHelper.run(() -> {
            p.serverLevel().setBlock(water, Blocks.WATER.defaultBlockState(), 3);
            // A pitch of 90 looks straight down at the water.
            p.setXRot(90.0F);
            p.getInventory().selected = 0;
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DIRTY_CARROT.get(), 3));
            p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        });
        // Waits out the use so it completes: one of the three dirty carrots becomes a plain carrot
        // and two stay dirty.
        GameTestHelper.tick(23);
        assertEquals(1, count(p, Items.CARROT));
        assertEquals(2, count(p, ModItems.DIRTY_CARROT.get()));

        // Held anywhere else, it is eaten as it is.
        GameTestHelper.run(() -> {
            // Looking straight up misses the water, so the use falls through to eating.
            p.setXRot(-90.0F);
            // Food is set below full so the carrot can be eaten; it raises the level from 10 to 11
            // and leaves one dirty carrot.
            p.getFoodData().setFoodLevel(10);
            p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        });
        GameTestHelper.tick(23);
        assertEquals(1, count(p, ModItems.DIRTY_CARROT.get()));
        assertEquals(11, GameTestHelper.call(() -> p.getFoodData().getFoodLevel()));
        // Restores full food so later tests start fed.
        GameTestHelper.run(() -> p.getFoodData().setFoodLevel(20));
    }

    /**
     * Uses organic matter on farmland until the wheat above it leaves age 0, counting each use.
     */
    @Test
    void organicMatterIsSpentOnAYoungCropUntilItGrowsOneStage() {
        ServerPlayer p = clientPlayer();
        BlockPos crop = p.blockPosition().offset(-3, 0, -3);
        PLACED.add(crop);
        PLACED.add(crop.below());
        GameTestHelper.run(() -> {
            p.serverLevel().setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), 3);
            p.serverLevel().setBlock(crop, Blocks.WHEAT.defaultBlockState(), 3);
            p.getInventory().selected = 0;
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ORGANIC_MATTER.get(), 64));
        });
        // Used on the farmland, it feeds the crop above; each use costs one, 18 % of them grow it.
        int uses = 0;
        // The 64-use cap ends the loop even if the crop never grows; at an 18 % chance per use, 64
        // failures in a row happen about 3 times in a million runs.
        while (uses < 64 && GameTestHelper.call(() -> p.serverLevel().getBlockState(crop).getValue(CropBlock.AGE)) == 0) {
            rightClick(p, crop.below(), false);
            uses++;
        }
        // Exactly one stage of growth, from 0 to 1, for the use that succeeded.
        assertEquals(1, (int) GameTestHelper.call(() -> p.serverLevel().getBlockState(crop).getValue(CropBlock.AGE)));
        // Each use spent exactly one item, the successful one included.
        assertEquals(64 - uses, count(p, ModItems.ORGANIC_MATTER.get()));

        // A ripe crop takes none.
        GameTestHelper.run(() -> p.serverLevel().setBlock(crop, Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7), 3));
        rightClick(p, crop.below(), false);
        assertEquals(64 - uses, count(p, ModItems.ORGANIC_MATTER.get()));
    }

    // ---- Cooking pot ----

    private static BlockPos pot(ServerPlayer p) {
        // The pot goes two blocks west and one south of the player.
        BlockPos pos = p.blockPosition().offset(-2, 0, 1);
        PLACED.add(pos);
        GameTestHelper.run(() -> {
            // Setting air first makes the pot below a fresh placement with a new block entity,
            // even if a pot already stood there.
            p.serverLevel().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            p.serverLevel().setBlock(pos, ModBlocks.COOKING_POT.get().defaultBlockState(), 3);
        });
        return pos;
    }

    private static CookingPotBlockEntity potEntity(ServerPlayer p, BlockPos pos) {
        // The cast fails with a ClassCastException if the block at pos has no cooking pot entity.
        return GameTestHelper.call(() -> (CookingPotBlockEntity) p.serverLevel().getBlockEntity(pos));
    }

    private static void give(ServerPlayer p, ItemStack... stacks) {
        GameTestHelper.run(() -> {
            // Stacks go into the first free slots; the inventory was cleared by clientPlayer(), so
            // a handful of stacks fills slots 0 upward.
            for (ItemStack s : stacks) p.getInventory().add(s);
        });
    }

    private static void clickMenuButton(ServerPlayer p, int id) {
        // Sends the button id through the client using the server menu's container id, which
        // matches the client's own menu in this shared setup.
        GameTestHelper.run(() -> Minecraft.getInstance().gameMode.handleInventoryButtonClick(p.containerMenu.containerId, id));
        GameTestHelper.tick(1);
    }

    /**
     * Picks a recipe by clicking the book on screen, shift-clicks fuel in, then cooks for the full
     * time.
     */
    @Test
    void cookingPotCooksTheRecipePickedInTheBook() {
        ServerPlayer p = clientPlayer();
        BlockPos pos = pot(p);
        give(p, new ItemStack(Items.BEEF), new ItemStack(Items.POTATO, 2), new ItemStack(ModItems.SALT.get()),
                new ItemStack(ModItems.PLATE.get()), new ItemStack(Items.COAL));
        // Slot 8 is left empty by give(), so the right click below opens the pot instead of using
        // a held item.
        GameTestHelper.run(() -> p.getInventory().selected = 8);

        rightClick(p, pos, false);
        CookingPotScreen screen = assertInstanceOf(CookingPotScreen.class, screen());
        CookingPotMenu menu = assertInstanceOf(CookingPotMenu.class, GameTestHelper.call(() -> p.containerMenu));

        // First card of the recipe book (beef plate): the book sits at the 4 px margin when it
        // fits on neither side of the panel, its result icon 8 px in and 40 px below the panel top.
        int topPos = (screen.height - 202) / 2;
        // The panel is 202 px tall and centred: with a screen height of 480, topPos is 139 and the
        // click lands at (20, 187), the middle of the first card's 16 px icon.
        GameTestHelper.run(() -> screen.mouseClicked(4 + 8 + 8, topPos + 24 + 16 + 8, 0));
        GameTestHelper.tick(1);

        // Shift-click the coal from the inventory into the fuel slot.
        int coalSlot = GameTestHelper.call(() -> {
            // Menu slots below 11 belong to the pot, so the search starts at the player's
            // inventory; -1 means no coal was found.
            for (int i = 11; i < menu.slots.size(); i++) if (menu.slots.get(i).getItem().is(Items.COAL)) return i;
            return -1;
        });
        GameTestHelper.run(() -> Minecraft.getInstance().gameMode.handleInventoryMouseClick(menu.containerId, coalSlot, 0,
                ClickType.QUICK_MOVE, Minecraft.getInstance().player));

        CookingPotBlockEntity pot = potEntity(p, pos);
        // Picking the recipe placed beef in slot 1 and the plate in slot 4, and the shift-click
        // put the coal in fuel slot 0.
        assertTrue(GameTestHelper.call(() -> pot.getItem(1).is(Items.BEEF) && pot.getItem(4).is(ModItems.PLATE.get())
                && pot.getItem(0).is(Items.COAL)));

        // One tick beyond the total cook time so the dish is produced.
        GameTestHelper.tick(CookingPotBlockEntity.COOK_TIME_TOTAL + 1);
        ItemStack dish = GameTestHelper.call(() -> pot.getItem(5).copy());
        assertTrue(dish.is(ModItems.BEEF_PLATE.get()), dish.toString());
        // Cooking uses up the ingredients, the plate and the single coal.
        assertTrue(GameTestHelper.call(() -> pot.getItem(1).isEmpty() && pot.getItem(4).isEmpty() && pot.getItem(0).isEmpty()));
    }

    /**
     * Button 0 loads one batch of the first recipe, and BUTTON_SHIFT_OFFSET plus 0 loads as many
     * batches as the inventory allows.
     */
    @Test
    void recipeBookFillsOneBatchAllBatchesOrTheOtherLane() {
        ServerPlayer p = clientPlayer();
        BlockPos pos = pot(p);
        give(p, new ItemStack(Items.BEEF, 3), new ItemStack(Items.POTATO, 6), new ItemStack(ModItems.SALT.get(), 3),
                new ItemStack(ModItems.PLATE.get(), 3), new ItemStack(Items.EGG, 3));
        GameTestHelper.run(() -> p.getInventory().selected = 8);
        rightClick(p, pos, false);
        CookingPotBlockEntity pot = potEntity(p, pos);

        clickMenuButton(p, 0);
        assertEquals(1, GameTestHelper.call(() -> pot.getItem(1).getCount()));
        clickMenuButton(p, CookingPotMenu.BUTTON_SHIFT_OFFSET);
        // Three beef limit the fill to three batches: 3 beef, 6 potatoes at two a batch, 3 salt
        // and 3 plates.
        assertEquals(List.of(3, 6, 3, 3), GameTestHelper.call(() ->
                List.of(pot.getItem(1).getCount(), pot.getItem(2).getCount(), pot.getItem(3).getCount(), pot.getItem(4).getCount())));

        // Boiled eggs need a water bottle; any other potion does not count.
        ItemStack potion = new ItemStack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.AWKWARD));
        give(p, potion);
        // Button 5 picks a recipe whose ingredients go to slots 6 and 7, apart from the beef
        // plate's slots.
        clickMenuButton(p, 5);
        assertTrue(received(p, "Ingrédients manquants"), GameTestHelper.messages(p).toString());
        // With only an awkward potion the recipe is refused, and nothing reaches slot 6.
        assertTrue(GameTestHelper.call(() -> pot.getItem(6).isEmpty()));

        ItemStack water = new ItemStack(Items.POTION);
        water.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));
        give(p, water);
        clickMenuButton(p, 5);
        // With a water bottle the fill goes through: all three eggs land in slot 6 and a single
        // item in slot 7.
        assertEquals(List.of(3, 1), GameTestHelper.call(() -> List.of(pot.getItem(6).getCount(), pot.getItem(7).getCount())));
        assertTrue(GameTestHelper.call(() -> pot.getItem(6).is(Items.EGG)));
    }

    /**
     * Fills every pot slot directly except that only one of the two potatoes is given.
     */
    @Test
    void potLightsNoFuelWithoutAFullRecipe() {
        ServerPlayer p = clientPlayer();
        BlockPos pos = pot(p);
        CookingPotBlockEntity pot = potEntity(p, pos);
        GameTestHelper.run(() -> {
            pot.setItem(0, new ItemStack(Items.COAL, 2));
            pot.setItem(1, new ItemStack(Items.BEEF));
            pot.setItem(2, new ItemStack(Items.POTATO)); // the beef plate needs two
            pot.setItem(3, new ItemStack(ModItems.SALT.get()));
            pot.setItem(4, new ItemStack(ModItems.PLATE.get()));
        });
        GameTestHelper.tick(CookingPotBlockEntity.COOK_TIME_TOTAL + 1);
        // Both coal items remain after the full cook time, so none was burnt for the incomplete
        // recipe.
        assertEquals(2, GameTestHelper.call(() -> pot.getItem(0).getCount()));
        assertTrue(GameTestHelper.call(() -> pot.getItem(5).isEmpty()));
    }

    // ---- Forge recipes ----

    @Test
    void addedRecipeIsSavedAndSyncedToTheClientAndOnLogin() throws Exception {
        // The recipe file must already exist in the config folder before anything is added.
        Path file = FMLPaths.CONFIGDIR.get().resolve("eryndorrp_ressources_recipes.json");
        assertTrue(Files.exists(file), file.toString());
        ServerPlayer op = clientPlayer();

        send(new AddRecipeMessage(-1, "minecraft:golden_sword", 1,
                List.of(new ForgeRecipe.ForgeIngredient("minecraft:gold_ingot", 2)), 1, 700, "ResTest", 0, "", true));
        // The new recipe is found by its test-only category, since its assigned id is not known
        // ahead of time.
        ForgeRecipe added = GameTestHelper.call(() -> ForgeRecipeManager.getRecipes().stream()
                .filter(r -> "ResTest".equals(r.getCategory())).findFirst().orElse(null));
        assertNotNull(added);
        assertTrue(added.isChargedOnly());
        assertEquals("minecraft:gold_ingot", added.getInputs().get(0).getItemId());
        // The save is checked in the file on disk, not only in the manager's list.
        assertTrue(Files.readString(file).contains("ResTest"));

        try {
            // Client and server share the list in one process: the client's SyncRecipesMessage
            // handler replaces it with the decoded copies, so the recipe objects change on a sync.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(op));
            GameTestHelper.tick(1);
            ForgeRecipe synced = GameTestHelper.call(() -> ForgeRecipeManager.getRecipes().stream()
                    .filter(r -> r.getId() == added.getId()).findFirst().orElseThrow());
            // A different object with the same contents shows that the list came back through the
            // network codec.
            assertNotSame(added, synced);
            assertEquals("minecraft:golden_sword", synced.getOutputItem());
            assertEquals(2, synced.getInputs().get(0).getCount());
            assertTrue(synced.isChargedOnly());
        } finally {
            // Deleting in finally removes the test recipe from the shared file even when an
            // assertion above failed.
            send(new DeleteRecipeMessage(added.getId()));
        }
        assertFalse(Files.readString(file).contains("ResTest"));
    }

    /**
     * Removes the player's operator rights, sends an add, and checks that neither the list nor the
     * file changed.
     */
    @Test
    void recipeMessagesFromANonOperatorAreIgnored() throws Exception {
        ServerPlayer op = clientPlayer();
        Path file = FMLPaths.CONFIGDIR.get().resolve("eryndorrp_ressources_recipes.json");
        // The file's full text is kept so the check below can prove the file was not rewritten at
        // all.
        String before = Files.readString(file);
        // Operator rights start at permission level 2; the old state is kept so it can be restored
        // afterwards.
        boolean wasOp = op.hasPermissions(2);
        GameTestHelper.run(() -> GameTestHelper.server().getPlayerList().deop(op.getGameProfile()));
        try {
            send(new AddRecipeMessage(-1, "minecraft:golden_axe", 1, List.of(), 1, 700, "ResDenied", 0, "", false));
            assertTrue(GameTestHelper.call(() -> ForgeRecipeManager.getRecipes().stream().noneMatch(r -> "ResDenied".equals(r.getCategory()))));
            // The file must still match its earlier text exactly.
            assertEquals(before, Files.readString(file));
        } finally {
            // Operator rights are given back only if the player had them, so later tests that rely
            // on them, such as the /eryndor check, still pass.
            if (wasOp) GameTestHelper.run(() -> GameTestHelper.server().getPlayerList().op(op.getGameProfile()));
        }
    }
}
