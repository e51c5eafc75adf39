/*
 * Drives the lock features through a running game and checks what they change. The helpers build
 * doors and blocks in one row at y 64 and z Z, reset players to empty hands far from that row, and
 * act as a player would: right clicks go through the player's game mode, packets are sent from the
 * client, and each action is followed by a game tick so replies, chat lines and screens have
 * arrived before the asserts. Results are read back from LockManager, the LockId stored in key
 * items, a pouch's StoredKeys list, chat messages and the client's current screen. Tests that
 * place blocks each use x values of their own, and every placed block is unlocked first because
 * locks outlive a run.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import fr.belretix.eryndorrpcore.client.gui.DoorNamePromptScreen;
import fr.belretix.eryndorrpcore.client.gui.PadlockScreen;
import fr.belretix.eryndorrpcore.client.gui.keypouch.KeyPouchScreen;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlocks;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.menu.KeyPouchMenu;
import fr.belretix.eryndorrpcore.network.doorname.DoorNameSubmitMessage;
import fr.belretix.eryndorrpcore.network.keypouch.KeyPouchActionMessage;
import fr.belretix.eryndorrpcore.network.padlock.PadlockActionRequestMessage;
import fr.belretix.eryndorrpcore.system.LockManager;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Locks as players use them: the padlock on doors, trapdoors, chests and barrels, keys opening them,
 * the padlock screen, door names and the key pouch. Blocks stand in a row at z = 700.
 */
class LockJobsTest {
    /**
     * Every placed block stands at this z; reset puts players 20 blocks back from it, out of reach
     * of the whole row.
     */
    private static final int Z = 700;

    /**
     * Runs after every test and is also called inside tests to dismiss the name prompt that a
     * padlock click opens; a screen left open would make the next screen() check fail. The tick
     * lets the close take effect before the next test.
     */
    @AfterEach
    void closeScreen() {
        GameTestHelper.run(() -> {
            Screen open = Minecraft.getInstance().screen;
            if (open != null) open.onClose();
        });
        GameTestHelper.tick(1);
    }

    // ---- players, blocks and clicks ----

    /** The player the client mirrors, with an empty inventory. */
    private static ServerPlayer client() {
        // The result of this call is discarded; the player used is the server player the client
        // mirrors, so screen and packet tests act as that same player.
        GameTestHelper.player("LockClient");
        return reset(GameTestHelper.call(() -> Minecraft.getInstance().getMirroredServerPlayer()));
    }

    private static ServerPlayer player(String name) {
        return reset(GameTestHelper.player(name));
    }

    /** Empty hands and inventory, standing, looking up at nothing. */
    private static ServerPlayer reset(ServerPlayer p) {
        // Clears the inventory and custom slot 0, which the tests use as the key pouch slot, so
        // keys() and storedKeys() only see what the test hands out. Pitch -90 looks straight up,
        // so an in-air use aims at no block; the pouch behaves differently when aimed at a door.
        GameTestHelper.run(() -> {
            p.getInventory().clearContent();
            EryndorCustomSlots.setStack(p, 0, ItemStack.EMPTY);
            p.setShiftKeyDown(false);
            p.moveTo(0.5, 64.0, Z - 20 + 0.5, 0.0F, -90.0F);
        });
        // Drops earlier chat lines so said() only matches lines this test triggered.
        GameTestHelper.clearMessages(p);
        return p;
    }

    /** Stands the player two blocks south of pos, within reach of it. */
    private static void near(ServerPlayer p, BlockPos pos) {
        // Yaw 180 faces toward lower z, where the block stands two blocks away.
        GameTestHelper.run(() -> p.moveTo(pos.getX() + 0.5, 64.0, pos.getZ() + 2.5, 180.0F, 0.0F));
    }

    private static ServerLevel level() {
        return GameTestHelper.server().overworld();
    }

    /** A closed door at (x, 64, Z), unlocked (locks persist across runs in the world folder). */
    private static BlockPos door(int x, Block block, DoorHingeSide hinge) {
        BlockPos lower = new BlockPos(x, 64, Z);
        GameTestHelper.run(() -> {
            // Both halves face north with the given hinge; the upper half is the same state with
            // HALF set to UPPER.
            BlockState s = block.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH).setValue(DoorBlock.HINGE, hinge);
            level().setBlockAndUpdate(lower, s);
            level().setBlockAndUpdate(lower.above(), s.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
            // The lock is stored at the lower half, so unlocking there clears any lock an earlier
            // run left on this door.
            LockManager.unlockBlock(level(), lower);
        });
        return lower;
    }

    private static BlockPos block(int x, BlockState state) {
        BlockPos pos = new BlockPos(x, 64, Z);
        // Same as door(): the state is placed and any lock left at the position by an earlier run
        // is removed.
        GameTestHelper.run(() -> {
            level().setBlockAndUpdate(pos, state);
            LockManager.unlockBlock(level(), pos);
        });
        return pos;
    }

    /** Right click on the block with the main hand, as the game mode does it; then packets are delivered. */
    private static InteractionResult click(ServerPlayer p, BlockPos pos, boolean sneaking) {
        // Shift is set only for this click and cleared in finally, so an exception in useItemOn
        // cannot leave the player sneaking for the next click. The hit is the block centre on its
        // south face, the face toward a player placed by near().
        InteractionResult result = GameTestHelper.call(() -> {
            p.setShiftKeyDown(sneaking);
            try {
                return p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false));
            } finally {
                p.setShiftKeyDown(false);
            }
        });
        // One tick delivers the packets and messages the click caused, so the caller can assert
        // right after it returns.
        GameTestHelper.tick(1);
        return result;
    }

    /** Right click in the air with the main hand. */
    private static void use(ServerPlayer p, boolean sneaking) {
        // Same sneak handling as click(), with no block hit, for in-air uses such as the key
        // pouch.
        GameTestHelper.run(() -> {
            p.setShiftKeyDown(sneaking);
            p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
            p.setShiftKeyDown(false);
        });
        GameTestHelper.tick(1);
    }

    private static void hold(ServerPlayer p, InteractionHand hand, ItemStack stack) {
        GameTestHelper.run(() -> p.setItemInHand(hand, stack));
    }

    /**
     * Sneak-clicks the block with padlocks (two, so the keys land outside the hand); returns the lock id at
     * the lock's position (the clicked position mapped).
     */
    private static String padlock(ServerPlayer p, BlockPos pos) {
        // Two padlocks, so after one is used the hand still holds a padlock and both keys must
        // land in other slots.
        hold(p, InteractionHand.MAIN_HAND, new ItemStack(EryndorrpCoreModItems.PADLOCK.get(), 2));
        click(p, pos, true);
        // Clicking a door's upper half or a right leaf stores the lock elsewhere; reading at the
        // canonical position finds it. Example: the right-hinge door at x 721 maps to the left
        // leaf at 720.
        return GameTestHelper.call(() -> LockManager.getLockId(level(), LockManager.getCanonicalPos(level(), pos)));
    }

    private static String lockIdOf(ItemStack key) {
        // A stack without custom data reads as an empty tag; a key without LockId, as made by
        // key(null), gives null.
        CompoundTag tag = key.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains("LockId") ? tag.getString("LockId") : null;
    }

    /**
     * Walks every slot of the player inventory and collects key items; keys stored inside a pouch
     * are not counted.
     */
    private static List<ItemStack> keys(ServerPlayer p) {
        return GameTestHelper.call(() -> {
            List<ItemStack> out = new ArrayList<>();
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                ItemStack s = p.getInventory().getItem(i);
                if (s.is(EryndorrpCoreModItems.KEY.get())) out.add(s);
            }
            return out;
        });
    }

    /**
     * With null, custom data is still set but holds no LockId, which is how a blank key is made.
     */
    private static ItemStack key(String lockId) {
        ItemStack key = new ItemStack(EryndorrpCoreModItems.KEY.get());
        CompoundTag tag = new CompoundTag();
        if (lockId != null) tag.putString("LockId", lockId);
        key.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return key;
    }

    /**
     * OPEN exists only on blocks such as doors and trapdoors, and only those are passed here.
     */
    private static boolean isOpen(BlockPos pos) {
        return GameTestHelper.call(() -> level().getBlockState(pos).getValue(BlockStateProperties.OPEN));
    }

    /**
     * A substring match, so part of a coloured line is enough.
     */
    private static boolean said(ServerPlayer p, String part) {
        return GameTestHelper.messages(p).stream().anyMatch(m -> m.contains(part));
    }

    private static Screen screen() {
        return GameTestHelper.call(() -> Minecraft.getInstance().screen);
    }

    /**
     * Button 0 is the left button; the tick lets a click that sends a packet get its answer.
     */
    private static void clickScreen(double x, double y) {
        GameTestHelper.run(() -> Minecraft.getInstance().screen.mouseClicked(x, y, 0));
        GameTestHelper.tick(1);
    }

    private static void type(String text) {
        GameTestHelper.run(() -> Minecraft.getInstance().keyboardHandler.type(text));
    }

    /**
     * 10 is the NBT compound tag type; a pouch with no StoredKeys list gives 0.
     */
    private static int storedKeys(ItemStack pouch) {
        CompoundTag tag = pouch.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.getList("StoredKeys", 10).size();
    }

    // ---- one test a job ----

    @Test
    void padlockOnDoorLocksItGivesTwoKeysAndAsksForAName() {
        // The client player is used so the prompt opened for the clicking player can be read from
        // the client's screen.
        ServerPlayer p = client();
        BlockPos lower = door(700, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        hold(p, InteractionHand.MAIN_HAND, new ItemStack(EryndorrpCoreModItems.PADLOCK.get(), 2));

        // The sneak click hits the upper half; the following asserts check the lock landed at the
        // lower half and one of the two padlocks was used.
        assertTrue(click(p, lower.above(), true).consumesAction());

        String lockId = GameTestHelper.call(() -> LockManager.getLockId(level(), lower));
        assertNotNull(lockId, "the lock is kept at the lower half");
        assertEquals(1, GameTestHelper.call(() -> p.getMainHandItem().getCount()), "one padlock used");
        List<ItemStack> keys = keys(p);
        assertEquals(2, keys.size());
        for (ItemStack k : keys) {
            assertEquals(lockId, lockIdOf(k));
            assertEquals("Clef | Porte", k.getHoverName().getString());
        }
        assertTrue(said(p, "Bloc verrouillé"), GameTestHelper.messages(p).toString());
        assertInstanceOf(DoorNamePromptScreen.class, screen());
    }

    @Test
    void lockedDoorRefusesPlayerWithoutKeyAndTogglesForKeyHolder() {
        ServerPlayer owner = player("LockOwner");
        ServerPlayer stranger = player("LockStranger");
        BlockPos lower = door(703, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        String lockId = padlock(owner, lower);

        // Without the key the click fails, the door stays shut and a refusal line is sent.
        assertEquals(InteractionResult.FAIL, click(stranger, lower, false));
        assertFalse(isOpen(lower));
        assertTrue(said(stranger, "Ce bloc est verrouillé"), GameTestHelper.messages(stranger).toString());

        hold(owner, InteractionHand.MAIN_HAND, keys(owner).get(0));
        // The key holder may click either half; both halves toggle together and the key stays in
        // hand.
        assertEquals(InteractionResult.CONSUME, click(owner, lower.above(), false));
        assertTrue(isOpen(lower) && isOpen(lower.above()), "both halves open");
        assertEquals(lockId, lockIdOf(owner.getMainHandItem()));
        click(owner, lower, false);
        assertFalse(isOpen(lower), "a second click closes it");
    }

    @Test
    void doorNamePromptValidateNamesTheDoorAndRenamesItsKeys() {
        ServerPlayer p = client();
        BlockPos lower = door(706, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        near(p, lower);
        String lockId = padlock(p, lower);
        DoorNamePromptScreen prompt = assertInstanceOf(DoorNamePromptScreen.class, screen());

        // Click points come from the prompt's own origin with 12 and 32 px content offsets: 5 px
        // into the row 22 px down, where the name is typed, then 5 px into the row 52 px down,
        // which closes the prompt.
        int contentX = prompt.getStartX() + 12;
        int contentY = prompt.getStartY() + 32;
        clickScreen(contentX + 10, contentY + 22 + 5);
        type("Cellier");
        clickScreen(contentX + 4 + 10, contentY + 52 + 5);

        assertNull(screen(), "the prompt closes");
        assertEquals("Cellier", GameTestHelper.call(() -> LockManager.getDoorName(lockId)));
        for (ItemStack k : keys(p)) assertEquals("Clef | Cellier", k.getHoverName().getString());
        assertTrue(said(p, "Nom enregistré: Cellier"), GameTestHelper.messages(p).toString());
    }

    @Test
    void sneakClickWithKeyOpensPadlockScreenThatRenamesAndCutsAKey() {
        ServerPlayer p = client();
        BlockPos lower = door(709, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        String lockId = padlock(p, lower);
        closeScreen();
        // The inventory now holds only a blank key in slot 5; the held key is set after the clear.
        // The two keys expected at the end are the held key and the blank one made into a copy.
        GameTestHelper.run(() -> {
            p.getInventory().clearContent();
            p.getInventory().setItem(5, key(null));
        });
        hold(p, InteractionHand.MAIN_HAND, key(lockId));

        // A sneak click with the lock's key opens the padlock screen instead of toggling the door.
        assertEquals(InteractionResult.CONSUME, click(p, lower, true));
        assertFalse(isOpen(lower), "the sneak click does not toggle the door");
        PadlockScreen screen = assertInstanceOf(PadlockScreen.class, screen());

        int contentX = screen.getStartX() + 12;
        int contentY = screen.getStartY() + 32;
        // Clicks into the name field before clearing it.
        clickScreen(contentX + 4 + 200, contentY + 22 + 5);
        for (int i = 0; i < "Porte".length(); i++) {
            // 259 is the GLFW key code for backspace; one press per letter of the default name
            // Porte empties the field before typing.
            GameTestHelper.run(() -> Minecraft.getInstance().keyboardHandler.press(259));
        }
        type("Coffre-fort");
        // CRÉER CLÉ is the right one of the two buttons under the field.
        clickScreen(contentX + 8 + 102 + 10, contentY + 52 + 5);

        assertNull(screen());
        assertEquals("Coffre-fort", GameTestHelper.call(() -> LockManager.getDoorName(lockId)));
        List<ItemStack> keys = keys(p);
        assertEquals(2, keys.size(), "the blank key became a copy");
        assertTrue(keys.stream().allMatch(k -> lockId.equals(lockIdOf(k))));
        assertTrue(keys.stream().anyMatch(k -> k.getHoverName().getString().equals("Clef | Coffre-fort")));
    }

    @Test
    void keyPouchDepositAndWithdrawButtonsMoveKeysBetweenInventoryAndPouch() {
        ServerPlayer p = client();
        ItemStack pouch = new ItemStack(EryndorrpCoreModItems.KEY_POUCH.get());
        GameTestHelper.run(() -> {
            p.getInventory().setItem(3, key("a"));
            p.getInventory().setItem(12, key("b"));
            p.getInventory().setItem(20, new ItemStack(Items.STONE));
        });
        hold(p, InteractionHand.MAIN_HAND, pouch);
        use(p, true);
        KeyPouchScreen screen = assertInstanceOf(KeyPouchScreen.class, screen());
        KeyPouchMenu menu = assertInstanceOf(KeyPouchMenu.class, p.containerMenu);
        // (width - 176) / 2 is the left edge of a centred 176 px panel and (height - 222) / 2 its
        // top; the buttons sit 4 + 6 + 10 px past its right edge, from 24 px below its top. The
        // clicks hit the rows 24 and 48 px further down, 10 px into each.
        int buttonX = (screen.width - 176) / 2 + 176 + 4 + 6 + 10;
        int buttonY = (screen.height - 222) / 2 + 24;

        clickScreen(buttonX, buttonY + 24 + 10);
        assertTrue(keys(p).isEmpty(), "TOUT DÉPOSER takes every key");
        assertEquals(2, storedKeys(pouch));
        // Only key items move; the stone in slot 20 stays.
        assertTrue(GameTestHelper.call(() -> p.getInventory().getItem(20).is(Items.STONE)), "other items stay");

        clickScreen(buttonX, buttonY + 48 + 10);
        assertEquals(2, keys(p).size(), "TOUT RETIRER gives them back");
        assertEquals(0, storedKeys(pouch));
        assertTrue(GameTestHelper.call(() -> menu.container.isEmpty()));
    }

    @Test
    void pouchRightClickStoresKeysAndAPouchInHandOrSlotOpensTheLock() {
        ServerPlayer p = player("LockPouchOwner");
        BlockPos lower = door(712, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        padlock(p, lower);
        ItemStack pouch = new ItemStack(EryndorrpCoreModItems.KEY_POUCH.get());
        hold(p, InteractionHand.MAIN_HAND, pouch);

        // A plain in-air use stores the two keys the padlock handed out and reports the count.
        use(p, false);
        assertTrue(said(p, "2 clef(s) rangée(s)"), GameTestHelper.messages(p).toString());
        assertTrue(keys(p).isEmpty());
        assertEquals(2, storedKeys(pouch));

        // With no key left in the inventory, a key stored in the held pouch still opens the door.
        assertEquals(InteractionResult.CONSUME, click(p, lower, false));
        assertTrue(isOpen(lower), "a key in the held pouch opens the door");

        GameTestHelper.run(() -> {
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            EryndorCustomSlots.setStack(p, 0, pouch);
        });
        // With the hand empty and the pouch in custom slot 0, the click closes the door again, so
        // a stored key works from that slot too.
        assertEquals(InteractionResult.CONSUME, click(p, lower, false));
        assertFalse(isOpen(lower), "a pouch in the key pouch slot opens it too");
    }

    // ---- rules, branches and error paths ----

    @Test
    void padlockRefusesUnlockableBlocksNeedsSneakAndDoesNotLockTwice() {
        ServerPlayer p = player("LockRules");
        BlockPos stone = block(715, Blocks.STONE.defaultBlockState());
        ItemStack padlocks = new ItemStack(EryndorrpCoreModItems.PADLOCK.get(), 4);
        hold(p, InteractionHand.MAIN_HAND, padlocks);

        // With padlocks in hand, a plain click on stone passes silently; only a sneak click tells
        // which blocks can be locked.
        assertEquals(InteractionResult.PASS, click(p, stone, false));
        assertTrue(GameTestHelper.messages(p).isEmpty(), "a plain click on other blocks says nothing");
        assertEquals(InteractionResult.PASS, click(p, stone, true));
        assertTrue(said(p, "ne pouvez verrouiller que"), GameTestHelper.messages(p).toString());

        // An iron door does not open by hand, so the plain click reaches the padlock.
        BlockPos iron = door(717, Blocks.IRON_DOOR, DoorHingeSide.LEFT);
        assertEquals(InteractionResult.PASS, click(p, iron, false));
        assertTrue(said(p, "Accroupissez-vous"), GameTestHelper.messages(p).toString());
        assertFalse(GameTestHelper.call(() -> LockManager.isLocked(level(), iron)));
        // The sneak click locks the iron door with one padlock, 4 down to 3.
        assertTrue(click(p, iron, true).consumesAction());
        // On a locked door the lock handler answers first: no key in hand, refused.
        assertEquals(InteractionResult.FAIL, click(p, iron.above(), true));
        assertEquals(3, padlocks.getCount(), "a locked door takes no second padlock");

        // A barrel whose key is in the pouch slot lets the click through to the padlock, which refuses.
        BlockPos barrel = block(719, Blocks.BARREL.defaultBlockState());
        // Locks the barrel with a third padlock, 3 down to 2, handing out two more keys.
        click(p, barrel, true);
        ItemStack pouch = new ItemStack(EryndorrpCoreModItems.KEY_POUCH.get());
        hold(p, InteractionHand.MAIN_HAND, pouch);
        // The player still looks straight up from reset, so this in-air use stores both door keys
        // and both barrel keys, 4 in all.
        use(p, false);
        GameTestHelper.run(() -> EryndorCustomSlots.setStack(p, 0, pouch));
        hold(p, InteractionHand.MAIN_HAND, padlocks);
        GameTestHelper.clearMessages(p);
        // The pouch in slot 0 holds the barrel's key, so the click reaches the padlock, which
        // refuses; the count stays 2 and the pouch still holds 4.
        assertEquals(InteractionResult.FAIL, click(p, barrel, true));
        assertTrue(said(p, "déjà verrouillé"), GameTestHelper.messages(p).toString());
        assertEquals(2, padlocks.getCount());
        assertEquals(4, storedKeys(pouch), "two keys a lock, no more");
    }

    @Test
    void doubleDoorAndDoubleChestShareOneLock() {
        ServerPlayer owner = player("LockDoubleOwner");
        ServerPlayer stranger = player("LockDoubleStranger");
        // A left-hinge door at 720 and a right-hinge door at 721 form a pair of leaves; the lock
        // taken on the right leaf's upper half is stored at the left leaf.
        BlockPos left = door(720, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        BlockPos right = door(721, Blocks.OAK_DOOR, DoorHingeSide.RIGHT);

        String lockId = padlock(owner, right.above());
        assertEquals(lockId, GameTestHelper.call(() -> LockManager.getLockId(level(), left)), "kept at the left leaf");
        assertEquals(InteractionResult.FAIL, click(stranger, right, false));
        hold(owner, InteractionHand.MAIN_HAND, keys(owner).get(0));
        click(owner, right, false);
        assertTrue(isOpen(left) && isOpen(right), "both leaves open together");

        // Two north-facing chest halves, LEFT at 723 and RIGHT at 724; padlocking the right half
        // locks the left half under the same id, and another player is refused there.
        BlockState chest = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH);
        BlockPos chestLeft = block(723, chest.setValue(ChestBlock.TYPE, ChestType.LEFT));
        BlockPos chestRight = block(724, chest.setValue(ChestBlock.TYPE, ChestType.RIGHT));
        String chestLock = padlock(stranger, chestRight);
        assertEquals(chestLock, GameTestHelper.call(() -> LockManager.getLockId(level(), chestLeft)));
        assertEquals(InteractionResult.FAIL, click(owner, chestLeft, false), "the other half is locked too");
    }

    @Test
    void barrelAndTrapdoorLockAndOnlyDoorsAndTrapdoorsAskForAName() {
        ServerPlayer p = client();
        ServerPlayer stranger = player("LockBarrelStranger");
        BlockPos barrel = block(726, Blocks.BARREL.defaultBlockState());
        assertNotNull(padlock(p, barrel));
        // p is the client player, so a prompt would show in screen(); a barrel opens none.
        assertNull(screen(), "no name prompt for a barrel");
        assertEquals(InteractionResult.FAIL, click(stranger, barrel, false));
        hold(p, InteractionHand.MAIN_HAND, keys(p).get(0));
        GameTestHelper.clearMessages(p);
        // The key holder is not refused and gets no locked line; what the barrel itself does with
        // the click is not checked.
        assertNotEquals(InteractionResult.FAIL, click(p, barrel, false), "the key holder is let through to the barrel");
        assertFalse(said(p, "verrouillé"), GameTestHelper.messages(p).toString());

        BlockPos trapdoor = block(728, Blocks.OAK_TRAPDOOR.defaultBlockState());
        // Removes the barrel keys before the trapdoor is padlocked.
        GameTestHelper.run(() -> p.getInventory().clearContent());
        assertNotNull(padlock(p, trapdoor));
        // Unlike the barrel, a trapdoor opens the name prompt.
        assertInstanceOf(DoorNamePromptScreen.class, screen());
        assertEquals(InteractionResult.FAIL, click(stranger, trapdoor, false));
        assertFalse(isOpen(trapdoor));
    }

    @Test
    void onlyTheMatchingKeyInEitherHandOpensAndACardReaderOverridesKeys() {
        ServerPlayer p = player("LockKeyRules");
        BlockPos lower = door(730, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        String lockId = padlock(p, lower);
        GameTestHelper.run(() -> p.getInventory().clearContent());

        // The key of another lock: the real id with one extra character.
        hold(p, InteractionHand.MAIN_HAND, key(lockId + "x"));
        assertEquals(InteractionResult.FAIL, click(p, lower, false), "another lock's key");
        hold(p, InteractionHand.MAIN_HAND, key(null));
        assertEquals(InteractionResult.FAIL, click(p, lower, false), "a blank key");
        assertFalse(isOpen(lower));

        // The main hand holds stone, so only the off-hand key can open the door.
        hold(p, InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        hold(p, InteractionHand.OFF_HAND, key(lockId));
        assertEquals(InteractionResult.CONSUME, click(p, lower, false));
        assertTrue(isOpen(lower), "the key in the off hand opens it");

        // Placing the reader beside it is a neighbour change: the locked door is shut again.
        block(731, EryndorrpCoreModBlocks.CARD_READER.get().defaultBlockState());
        // Two ticks cover the one-tick delay before a locked door is shut after a neighbour
        // change.
        GameTestHelper.tick(2);
        assertFalse(isOpen(lower));
        GameTestHelper.clearMessages(p);
        // Even with the matching key in the off hand, the door next to a card reader refuses and
        // names the reader as the reason.
        assertEquals(InteractionResult.FAIL, click(p, lower.above(), false));
        assertTrue(said(p, "sécurisée par un lecteur"), GameTestHelper.messages(p).toString());
        assertFalse(isOpen(lower), "the key no longer opens it");
    }

    @Test
    void breakingALockedBlockNeedsTheKeyAndRemovesTheLock() {
        ServerPlayer owner = player("LockBreakOwner");
        ServerPlayer stranger = player("LockBreakStranger");
        BlockPos lower = door(733, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        padlock(owner, lower);

        // Breaking the upper half fails for a player without the key; after the refusal line
        // arrives the door is still there.
        assertFalse(GameTestHelper.call(() -> stranger.gameMode.destroyBlock(lower.above())));
        GameTestHelper.tick(1);
        assertTrue(said(stranger, "casser un bloc verrouillé"), GameTestHelper.messages(stranger).toString());
        assertTrue(GameTestHelper.call(() -> level().getBlockState(lower.above()).getBlock() instanceof DoorBlock));

        hold(owner, InteractionHand.MAIN_HAND, keys(owner).get(0));
        // With a key in hand the owner breaks the upper half, and the lock at the lower half goes
        // with it.
        assertTrue(GameTestHelper.call(() -> owner.gameMode.destroyBlock(lower.above())));
        assertFalse(GameTestHelper.call(() -> LockManager.isLocked(level(), lower)), "the lock goes with the block");
    }

    @Test
    void lockedDoorOpenedByANeighbourChangeIsClosedOneTickLater() {
        ServerPlayer p = player("LockNeighbour");
        BlockPos locked = door(736, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        BlockPos free = door(739, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        padlock(p, locked);

        // As redstone does: the door opens without notifying, then the powered neighbour notifies.
        GameTestHelper.run(() -> {
            for (BlockPos pos : new BlockPos[] {locked, free}) {
                // Flag 2 only sends the change to clients, with no neighbour update, so nothing
                // reacts yet; only the lower half is set open.
                level().setBlock(pos, level().getBlockState(pos).setValue(DoorBlock.OPEN, true), 2);
                // A full update from the east neighbour notifies the door.
                level().setBlockAndUpdate(pos.east(), Blocks.STONE.defaultBlockState());
            }
        });
        // Right after the change the locked door is still open; the close is not immediate.
        assertTrue(isOpen(locked));
        GameTestHelper.tick(2);
        assertFalse(isOpen(locked) || isOpen(locked.above()), "the locked door is shut again");
        assertTrue(isOpen(free), "an unlocked door stays open");
    }

    @Test
    void doorNamesPendingBeforeLockTrimmedShownOnToggleAndBlankIgnored() {
        ServerPlayer p = client();
        BlockPos lower = door(742, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        near(p, lower);
        // The name is sent before any lock exists and padded with spaces; once the door is locked
        // it is stored trimmed and shown on the keys.
        GameTestHelper.run(() -> PacketDistributor.sendToServer(new DoorNameSubmitMessage(lower, "  Armurerie ")));
        GameTestHelper.tick(1);

        String lockId = padlock(p, lower);
        assertEquals("Armurerie", GameTestHelper.call(() -> LockManager.getDoorName(lockId)), "the name given before locking");
        assertTrue(keys(p).stream().allMatch(k -> k.getHoverName().getString().equals("Clef | Armurerie")));

        hold(p, InteractionHand.MAIN_HAND, keys(p).get(0));
        GameTestHelper.clearMessages(p);
        // Two clicks with a key open then close the door; both chat lines carry the stored name.
        click(p, lower, false);
        click(p, lower, false);
        assertTrue(said(p, "§aVous avez ouvert : Armurerie") && said(p, "§cVous avez fermé : Armurerie"),
                GameTestHelper.messages(p).toString());

        GameTestHelper.clearMessages(p);
        // A blank name is ignored: the stored name stays and no confirmation line is sent.
        GameTestHelper.run(() -> PacketDistributor.sendToServer(new DoorNameSubmitMessage(lower, "   ")));
        GameTestHelper.tick(1);
        assertEquals("Armurerie", GameTestHelper.call(() -> LockManager.getDoorName(lockId)));
        assertFalse(said(p, "Nom enregistré"), GameTestHelper.messages(p).toString());

        // Without a key of the lock, a name sent for the door changes nothing.
        GameTestHelper.run(() -> {
            // clearContent also empties the hands, so the player holds no key of this lock when
            // the new name arrives.
            p.getInventory().clearContent();
            PacketDistributor.sendToServer(new DoorNameSubmitMessage(lower, "Voleur"));
        });
        GameTestHelper.tick(1);
        assertEquals("Armurerie", GameTestHelper.call(() -> LockManager.getDoorName(lockId)));
    }

    @Test
    void padlockActionNeedsABlankKeyToCutAndAnEmptyNameResetsTheName() {
        ServerPlayer p = client();
        BlockPos lower = door(745, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        String lockId = padlock(p, lower);
        closeScreen();

        // true asks for a key to be cut; without a blank key the player is told so and keeps
        // exactly the two padlock keys, yet the name is saved.
        GameTestHelper.run(() -> PacketDistributor.sendToServer(new PadlockActionRequestMessage(lockId, "Grange", true)));
        GameTestHelper.tick(1);
        assertTrue(said(p, "clé vierge"), GameTestHelper.messages(p).toString());
        assertEquals(2, keys(p).size(), "no key without a blank one");
        assertEquals("Grange", GameTestHelper.call(() -> LockManager.getDoorName(lockId)), "the name is saved anyway");

        // An empty name with false puts the name back to Porte, the name keys carry by default.
        GameTestHelper.run(() -> PacketDistributor.sendToServer(new PadlockActionRequestMessage(lockId, "", false)));
        GameTestHelper.tick(1);
        assertEquals("Porte", GameTestHelper.call(() -> LockManager.getDoorName(lockId)));
    }

    @Test
    void locksAreSavedToTheWorldAndAWorldWithoutTheFileStartsWithNone() throws Exception {
        ServerPlayer p = player("LockSaver");
        BlockPos lower = door(748, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        String lockId = padlock(p, lower);
        // The lock file sits in the world folder at eryndorrp_core/locks.json and already holds
        // the new lock after the padlock click, keyed by dimension id and then by "x,y,z" of the
        // lower half.
        Path file = GameTestHelper.call(() -> GameTestHelper.server().getWorldPath(LevelResource.ROOT))
                .resolve("eryndorrp_core").resolve("locks.json");
        JsonObject saved = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
        assertEquals(lockId, saved.getAsJsonObject("minecraft:overworld").get("748,64," + Z).getAsString());

        // A lock written by hand into the file is read back on load; a world opened later without
        // the file keeps none of the locks loaded before it.
        String before = saved.toString();
        // A barrel with no lock at 750; only the hand-written entry can give it one.
        BlockPos other = block(750, Blocks.BARREL.defaultBlockState());
        saved.getAsJsonObject("minecraft:overworld").addProperty("750,64," + Z, "hand-written");
        Files.writeString(file, saved.toString(), StandardCharsets.UTF_8);
        GameTestHelper.run(() -> LockManager.loadLocks(GameTestHelper.server()));
        assertEquals("hand-written", GameTestHelper.call(() -> LockManager.getLockId(level(), other)));

        // With the file deleted, a reload must leave no lock in memory either.
        Files.delete(file);
        GameTestHelper.run(() -> LockManager.loadLocks(GameTestHelper.server()));
        assertNull(GameTestHelper.call(() -> LockManager.getLockId(level(), lower)));
        // Writes back the content read before the hand-written entry and reloads it, so the world
        // keeps the locks it had.
        Files.writeString(file, before, StandardCharsets.UTF_8);
        GameTestHelper.run(() -> LockManager.loadLocks(GameTestHelper.server()));
    }

    @Test
    void pouchCollectStopsAtFiftyFourAndSkipsWhenAimingAtADoor() {
        ServerPlayer p = player("LockPouchFull");
        ItemStack pouch = new ItemStack(EryndorrpCoreModItems.KEY_POUCH.get());
        hold(p, InteractionHand.MAIN_HAND, pouch);
        GameTestHelper.run(() -> {
            // Fills slots 1 to 35 with 35 keys, leaving slot 0 alone.
            for (int i = 1; i < 36; i++) p.getInventory().setItem(i, key("k" + i));
        });
        use(p, false);
        GameTestHelper.run(() -> {
            // The first use stored all 35, so slots 1 to 20 get 20 new keys; only 54 - 35 = 19
            // fit, leaving one key out.
            for (int i = 1; i <= 20; i++) p.getInventory().setItem(i, key("m" + i));
        });
        GameTestHelper.clearMessages(p);
        use(p, false);
        assertEquals(54, storedKeys(pouch));
        assertEquals(1, keys(p).size(), "the 55th key stays out");
        assertTrue(said(p, "19 clef(s)"), GameTestHelper.messages(p).toString());
        // With the pouch at 54, another use only reports it full.
        use(p, false);
        assertTrue(said(p, "pleine"), GameTestHelper.messages(p).toString());

        // Looking at a door two blocks away: the right click is left to the door.
        ItemStack empty = new ItemStack(EryndorrpCoreModItems.KEY_POUCH.get());
        BlockPos lower = door(752, Blocks.OAK_DOOR, DoorHingeSide.LEFT);
        GameTestHelper.run(() -> {
            p.setItemInHand(InteractionHand.MAIN_HAND, empty);
            // Yaw 0 faces toward higher z, so the player at z Z - 2 looks straight at the door two
            // blocks ahead.
            p.moveTo(752.5, 64.0, Z - 2 + 0.5, 0.0F, 0.0F);
        });
        GameTestHelper.clearMessages(p);
        // Aimed at the door, the use stores nothing, sends no line and does not open the door; the
        // one key left stays in the inventory.
        use(p, false);
        assertEquals(0, storedKeys(empty));
        assertEquals(1, keys(p).size());
        assertTrue(GameTestHelper.messages(p).isEmpty(), GameTestHelper.messages(p).toString());
        assertFalse(isOpen(lower));
    }

    @Test
    void withdrawIntoAFullInventoryLeavesKeysInThePouch() {
        ServerPlayer p = client();
        ItemStack pouch = new ItemStack(EryndorrpCoreModItems.KEY_POUCH.get());
        GameTestHelper.run(() -> {
            p.getInventory().setItem(1, key("x"));
            p.getInventory().setItem(2, key("y"));
        });
        hold(p, InteractionHand.MAIN_HAND, pouch);
        use(p, false);
        assertEquals(2, storedKeys(pouch));
        GameTestHelper.run(() -> {
            // With the two keys stored, slots 1 to 35 are filled with stone so no slot can take a
            // key.
            for (int i = 1; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.STONE));
        });
        use(p, true);
        assertInstanceOf(KeyPouchMenu.class, p.containerMenu);

        // The pouch action goes straight to the server; with no free slot both keys stay stored
        // and none appear in the inventory.
        GameTestHelper.run(() -> PacketDistributor.sendToServer(new KeyPouchActionMessage(2)));
        GameTestHelper.tick(1);
        assertEquals(2, storedKeys(pouch), "nothing is lost");
        assertTrue(keys(p).isEmpty());
    }

}
