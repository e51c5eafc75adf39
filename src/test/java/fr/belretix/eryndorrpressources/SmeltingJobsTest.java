/*
 * Drives real furnace smelting through a player's right-click and menu clicks, then checks what
 * the result slot hands out. Each test gets the player named "Smelter" with an emptied inventory,
 * places a furnace beside them, loads input and fuel by cursor clicks, advances 201 ticks and
 * picks the result up from slot 2. Each placed position is recorded so cleanUp can empty and
 * remove the furnaces, close the open menu and switch meat preemption back on after every test.
 */
package fr.belretix.eryndorrpressources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.preemption.CropPreemption;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The resources module's smelting jobs, in a furnace opened by right-click: the water bowl's
 * recipe gives salt, and cooked food taken from the result slot gets its freshness dates.
 */
class SmeltingJobsTest {

    /**
     * Static and shared by all tests; openLoadedFurnace adds to it and cleanUp empties it after
     * each test.
     */
    private static final List<BlockPos> PLACED = new ArrayList<>();

    @BeforeAll
    static void start() {
        GameTestHelper.start();
    }

    @AfterEach
    void cleanUp() {
        GameTestHelper.run(() -> {
            ServerLevel level = GameTestHelper.server().overworld();
            // The last test switches meat preemption off, so it is turned back on here before the
            // next test runs.
            level.getGameRules().getRule(CropPreemption.RULE_DO_MEAT_PREEMPTION).set(true, GameTestHelper.server());
            ServerPlayer p = GameTestHelper.server().getPlayerList().getPlayerByName("Smelter");
            // Only a menu other than the player's own inventory is closed.
            if (p != null && p.containerMenu != p.inventoryMenu) p.closeContainer();
            for (BlockPos pos : PLACED) {
                // Contents are cleared before removal so the furnace's items are not dropped into
                // the world when the block goes.
                if (level.getBlockEntity(pos) instanceof Container c) c.clearContent();
                level.removeBlock(pos, false);
            }
            PLACED.clear();
        });
    }

    // ---- helpers ----

    private static ServerPlayer smelter() {
        ServerPlayer p = GameTestHelper.player("Smelter");
        // The same named player is reused across tests, so leftovers from an earlier test are
        // wiped first.
        GameTestHelper.run(() -> p.getInventory().clearContent());
        return p;
    }

    /** Places a furnace beside the player, right-clicks it and loads it through the opened menu. */
    private static FurnaceMenu openLoadedFurnace(ServerPlayer p, int dx, ItemStack input, ItemStack fuel) {
        // One block ahead and dx to the side; the third test uses dx 1 then -1 so its second
        // furnace does not replace the first.
        BlockPos pos = p.blockPosition().offset(dx, 0, 1);
        PLACED.add(pos);
        return GameTestHelper.call(() -> {
            p.serverLevel().setBlock(pos, Blocks.FURNACE.defaultBlockState(), 3);
            // With the inventory cleared the main hand is empty, so this right-click opens the
            // furnace through the normal use path.
            p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            // Fails the test at once if the right-click did not open a furnace menu.
            FurnaceMenu menu = assertInstanceOf(FurnaceMenu.class, p.containerMenu);
            place(menu, p, 0, input);
            place(menu, p, 1, fuel);
            return menu;
        });
    }

    private static void place(AbstractContainerMenu menu, ServerPlayer p, int slot, ItemStack stack) {
        menu.setCarried(stack);
        // A left pickup click with a stack on the cursor drops the carried stack into the slot (0
        // is input, 1 is fuel).
        menu.clicked(slot, 0, ClickType.PICKUP, p);
    }

    /** Takes the result as the player's cursor does. */
    private static ItemStack takeResult(AbstractContainerMenu menu, ServerPlayer p) {
        return GameTestHelper.call(() -> {
            // Clicking result slot 2 takes the stack through the slot rather than reading the
            // container, which is the path the freshness dates depend on.
            menu.clicked(2, 0, ClickType.PICKUP, p);
            ItemStack taken = menu.getCarried();
            // The cursor is emptied so the taken stack is not left carried in the menu.
            menu.setCarried(ItemStack.EMPTY);
            return taken;
        });
    }

    private static long lifetime(ItemStack stack) {
        return stack.get(CropPreemption.EXPIRY_TIME.get()) - stack.get(CropPreemption.HARVEST_TIME.get());
    }

    // ---- the jobs ----

    @Test
    void aWaterBowlSmeltsIntoSalt() {
        ServerPlayer p = smelter();
        // Two bowls are loaded, but 201 ticks leave time for one cooking cycle only, hence one
        // salt.
        FurnaceMenu menu = openLoadedFurnace(p, 1, new ItemStack(ModItems.WATER_BOWL.get(), 2), new ItemStack(Items.COAL));
        // A furnace cook takes 200 ticks by default; the extra tick lets the finished result reach
        // the output slot.
        GameTestHelper.tick(201);
        ItemStack salt = takeResult(menu, p);
        assertTrue(salt.is(ModItems.SALT.get()), salt.toString());
        assertEquals(1, salt.getCount());
    }

    @Test
    void cookedMeatTakenFromTheFurnaceGetsItsCookedLifetime() {
        ServerPlayer p = smelter();
        FurnaceMenu menu = openLoadedFurnace(p, 1, new ItemStack(Items.BEEF), new ItemStack(Items.COAL));
        GameTestHelper.tick(201);
        ItemStack cooked = takeResult(menu, p);
        assertTrue(cooked.is(Items.COOKED_BEEF), cooked.toString());
        // 15120 × 60 × 1000 = 907,200,000, the expected gap between the expiry and harvest dates.
        assertEquals(15120L * 60L * 1000L, lifetime(cooked));
    }

    // ---- the rules the tagging rests on ----

    @Test
    void onlyMeatIsTaggedAndOnlyWhileMeatPreemptionIsOn() {
        ServerPlayer p = smelter();
        // The rule is still on here (cleanUp set it), so the missing dates can only come from the
        // potato not being meat.
        FurnaceMenu potatoes = openLoadedFurnace(p, 1, new ItemStack(Items.POTATO), new ItemStack(Items.COAL));
        GameTestHelper.tick(201);
        ItemStack baked = takeResult(potatoes, p);
        assertTrue(baked.is(Items.BAKED_POTATO), baked.toString());
        assertFalse(baked.has(CropPreemption.HARVEST_TIME.get()), "a baked potato is not meat");

        // Switched off before the chicken cooks; cleanUp turns it back on.
        GameTestHelper.run(() -> p.serverLevel().getGameRules().getRule(CropPreemption.RULE_DO_MEAT_PREEMPTION)
                .set(false, GameTestHelper.server()));
        FurnaceMenu chicken = openLoadedFurnace(p, -1, new ItemStack(Items.CHICKEN), new ItemStack(Items.COAL));
        GameTestHelper.tick(201);
        ItemStack cooked = takeResult(chicken, p);
        assertTrue(cooked.is(Items.COOKED_CHICKEN), cooked.toString());
        assertFalse(cooked.has(CropPreemption.HARVEST_TIME.get()), "meat preemption is off");
    }
}
