/*
 * Exercises the blood, trauma and mutation features end to end in a running game. Every step goes
 * through GameTestHelper.run or call, and GameTestHelper.tick advances the game so timed effects
 * can be checked at exact tick counts. Each test takes its own players at its own x coordinate,
 * usually ten blocks apart, so their bodies, stands and messages do not meet. Player state lives
 * on the balise's custom data, read through card and written back through editCard, and on the
 * active character profile; blood is read as one number so draws and refills compare as plain
 * sums. The trauma multiplier is shared by all players, so the test that changes it puts it back
 * to 3 in a finally block, which keeps the 60-point capacity the other tests assume.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.block.TransfusionStandBlock;
import fr.belretix.eryndorrpcore.events.SyringeEvents;
import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlocks;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.item.MutationUnlockItem;
import fr.belretix.eryndorrpcore.mutation.CharonXMutation;
import fr.belretix.eryndorrpcore.mutation.CharonXMutationEvents;
import fr.belretix.eryndorrpcore.mutation.CharonXMutationManager;
import fr.belretix.eryndorrpcore.profile.CharacterProfile;
import fr.belretix.eryndorrpcore.profile.ProfileService;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/**
 * Blood, trauma and mutations: the blood-type commands and blood syringes, the transfusion stand,
 * bleeding draining the balise, trauma from hits with its commands and care items, and the CharonX
 * mutation items with what each mutation does.
 */
class BloodJobsTest {
    private static final String[] TRAUMA_KEYS = {"HeadTraumaHits", "TorsoTraumaHits", "LeftArmTraumaHits",
            "RightArmTraumaHits", "LeftLegTraumaHits", "RightLegTraumaHits"};

    // ---- players ----

    /**
     * A logged-in player at x (all at y 64, z 0.5, facing south), healthy, empty-handed, without
     * effects, fed to 6: at 6 food the balise's slow blood regeneration is off, so blood only
     * moves through what a test does.
     */
    private static ServerPlayer fresh(String name, double x, boolean op) {
        // Gets the named player from the helper; op decides whether the player's commands pass the
        // operator checks exercised below.
        ServerPlayer p = GameTestHelper.player(name, op);
        GameTestHelper.run(() -> {
            // Yaw 0 faces south; the trauma tests rely on this facing to tell which side of the
            // body a blow lands on.
            p.moveTo(x, 64.0, 0.5, 0.0F, 0.0F);
            // Effects, items and damage are wiped so the state checked later comes only from the
            // actions of the test that asked for this player.
            p.removeAllEffects();
            p.getInventory().clearContent();
            p.setHealth(p.getMaxHealth());
            p.getFoodData().setFoodLevel(6);
            // Without clearing the hurt cooldown, a first attack or hurt call right after setup
            // could be swallowed by the invulnerability window.
            p.invulnerableTime = 0;
            // received scans every message the player got, so older ones are dropped to keep a
            // match from an earlier action out of the check.
            GameTestHelper.clearMessages(p);
        });
        return p;
    }

    /** A fresh player playing a character (it holds its balise) of the given blood type. */
    private static ServerPlayer patient(String name, double x, String bloodType) {
        ServerPlayer p = fresh(name, x, false);
        GameTestHelper.run(() -> {
            // The new profile becomes the active one and gives the player a balise; the tests
            // below read 800 blood right after this, and the blood type is then set on that active
            // profile.
            ProfileService.createNewProfile(p, name, name + " RP");
            ProfileService.setActiveProfileBloodType(p, bloodType);
        });
        return p;
    }

    /**
     * Returns the server-side player that belongs to the game client, found by the client player
     * id, so client actions such as opening a book reach the same player the server sees; it is
     * then reset through fresh under its own name and made op.
     */
    private static ServerPlayer clientPlayer(double x) {
        GameTestHelper.player("BldClient");
        ServerPlayer c = GameTestHelper.call(() -> GameTestHelper.server().getPlayerList().getPlayer(NetworkRegistry.getClientPlayerId()));
        return fresh(c.getGameProfile().getName(), x, true);
    }

    // ---- the balise ----

    private static CompoundTag card(ServerPlayer p) {
        // Each call looks the owned balise up again and reads its custom tag, so every read sees
        // the balise as it is at that moment.
        return GameTestHelper.call(() -> HeadTraumaTracker.getCustomTagCopy(HeadTraumaTracker.findOwnedBalise(p)));
    }

    /** Edits the player's balise data (a state the game reaches through hits, draws and time). */
    private static void editCard(ServerPlayer p, Consumer<CompoundTag> edit) {
        GameTestHelper.run(() -> {
            ItemStack balise = HeadTraumaTracker.findOwnedBalise(p);
            // The tag is edited and then stored back as a new CUSTOM_DATA component; the item only
            // changes at the set call, so the edit must be complete before it.
            CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);
            edit.accept(tag);
            balise.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        });
    }

    /** Blood as liters * 100 + centiliters (centiliters run 1..100: full is 7 L 100 cL = 800). */
    private static int blood(ServerPlayer p) {
        CompoundTag tag = card(p);
        // Example: 4 L 20 cL reads 420 and 7 L 75 cL reads 775, so a 25 cL draw from a full balise
        // shows as 800 going to 775.
        return tag.getInt("BloodLiters") * 100 + tag.getInt("BloodCentiliters");
    }

    private static void setBlood(ServerPlayer p, int liters, int cl) {
        editCard(p, t -> {
            t.putInt("BloodLiters", liters);
            t.putInt("BloodCentiliters", cl);
        });
    }

    private static int trauma(ServerPlayer p, String key) {
        // Missing keys read as 0 through getInt, so an untouched zone counts as no trauma.
        return card(p).getInt(key);
    }

    private static String profileBloodType(ServerPlayer p) {
        return GameTestHelper.call(() -> ProfileService.getActiveProfileBloodType(p));
    }

    // ---- items and actions ----

    private static ItemStack typed(Item item, String bloodType) {
        ItemStack stack = new ItemStack(item);
        // Writes only the BloodType key into the stack's custom data, the same key bloodTypeOf
        // reads back.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putString("BloodType", bloodType));
        return stack;
    }

    private static String bloodTypeOf(ItemStack stack) {
        // A stack with no custom data or no BloodType key gives an empty string, as checked for
        // the refused empty syringe.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString("BloodType");
    }

    private static void hold(ServerPlayer p, ItemStack stack) {
        // Replaces whatever the main hand held; the old stack is not put back in the inventory, so
        // later counts only see what the game itself adds.
        GameTestHelper.run(() -> p.setItemInHand(InteractionHand.MAIN_HAND, stack));
    }

    /** Right click in the air with the main hand, as the game mode does it. */
    private static void use(ServerPlayer p) {
        // useItem runs the item's use at once, so for instant items the result is ready when this
        // returns, while items with a use time still need ticks, as the splint and medical kit
        // tests show.
        GameTestHelper.run(() -> p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND));
    }

    private static void useOn(ServerPlayer p, BlockPos pos) {
        // The hit points at the block's center on its top face, as a click from above would.
        GameTestHelper.run(() -> p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    private static void attack(ServerPlayer user, ServerPlayer target) {
        // A melee attack with whatever the user holds, so the empty syringe, the training sword or
        // a bare fist each go through the game's attack handling.
        GameTestHelper.run(() -> user.attack(target));
    }

    private static boolean has(ServerPlayer p, Holder<MobEffect> effect) {
        return GameTestHelper.call(() -> p.hasEffect(effect));
    }

    private static int count(ServerPlayer p, Item item) {
        // Only the main inventory list is summed, not the offhand or armor, so an item still held
        // in the offhand is not counted.
        return GameTestHelper.call(() -> p.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum());
    }

    private static ItemStack find(ServerPlayer p, Item item) {
        // Gives the first matching stack or an empty one, whose blood type then reads as an empty
        // string.
        return GameTestHelper.call(() -> p.getInventory().items.stream().filter(s -> s.is(item)).findFirst().orElse(ItemStack.EMPTY));
    }

    /** Whether the player got a message containing part (a tick first delivers what is pending). */
    private static boolean received(ServerPlayer p, String part) {
        GameTestHelper.tick(1);
        // Every caller passes the message list as the failure text, so a mismatch shows what
        // actually arrived.
        return GameTestHelper.messages(p).stream().anyMatch(m -> m.contains(part));
    }

    private static void hurt(ServerPlayer p, float amount) {
        GameTestHelper.run(() -> {
            // The cooldown is cleared before each call so back-to-back hurts all land; generic
            // damage has no attacker, which the trauma test uses to reach the default zone.
            p.invulnerableTime = 0;
            p.hurt(p.damageSources().generic(), amount);
        });
    }

    // ====================================================================
    // Blood type and level
    // ====================================================================

    @Test
    void setBloodTypeWritesTheProfileAndTheBaliseThenResetClearsIt() {
        // Only an op may set its own blood type, as the next test shows for a plain player.
        ServerPlayer p = fresh("BldTypeOp", 1000.5, true);
        GameTestHelper.run(() -> ProfileService.createNewProfile(p, "Anna", "Anna Kerr"));

        GameTestHelper.command(p, "/setbloodtype AB-");
        assertEquals("AB-", profileBloodType(p));
        assertEquals("AB-", card(p).getString("BloodType"));
        assertTrue(received(p, "Blood type set to 'AB-' for your active profile."), GameTestHelper.messages(p).toString());

        GameTestHelper.command(p, "/resetbloodtype");
        // Reset writes the same placeholder text to both the profile and the balise.
        assertEquals("Non renseigné", profileBloodType(p));
        assertEquals("Non renseigné", card(p).getString("BloodType"));

        GameTestHelper.command(p, "/setbloodtype RAND");
        // RAND picks one of the eight ABO and Rh types; any of them passes, but the balise must
        // hold the same pick as the profile.
        assertTrue(List.of("O+", "O-", "A+", "A-", "B+", "B-", "AB+", "AB-").contains(profileBloodType(p)), profileBloodType(p));
        assertEquals(profileBloodType(p), card(p).getString("BloodType"));
        assertTrue(received(p, "Blood type randomly set to '" + profileBloodType(p) + "'"), GameTestHelper.messages(p).toString());
    }

    /**
     * Covers who may set a type and what happens when the target has no character yet.
     */
    @Test
    void bloodTypeOfOthersNeedsAnOperatorAndATypeSetBeforeAnyProfileIsKept() {
        ServerPlayer op = fresh("BldTypeOp2", 1010.5, true);
        ServerPlayer user = patient("BldTypeUser", 1011.5, "A+");

        // Both commands come from a plain player and are expected to change nothing.
        GameTestHelper.command(user, "/setbloodtype O-");
        GameTestHelper.command(user, "/resetbloodtype");
        assertEquals("A+", profileBloodType(user), "a plain player cannot change their blood type");

        GameTestHelper.command(op, "/setbloodtype O- BldTypeUser");
        assertEquals("O-", profileBloodType(user));
        assertTrue(received(op, "Blood type set to 'O-' for BldTypeUser."), GameTestHelper.messages(op).toString());
        GameTestHelper.command(op, "/resetbloodtype BldTypeUser");
        assertEquals("Non renseigné", profileBloodType(user));

        // This player has no profile, so reset has nothing to act on and reports so.
        ServerPlayer newcomer = fresh("BldNoProfile", 1012.5, false);
        GameTestHelper.command(op, "/resetbloodtype BldNoProfile");
        assertTrue(received(op, "No active profile found or failed to reset for BldNoProfile."), GameTestHelper.messages(op).toString());
        // A type set before any profile exists is remembered and handed to the first profile
        // created, which the two asserts below read from the returned profile and from the balise.
        GameTestHelper.command(op, "/setbloodtype B- BldNoProfile");
        CharacterProfile created = GameTestHelper.call(() -> ProfileService.createNewProfile(newcomer, "Noa", "Noa Vale"));
        assertEquals("B-", created.idCardData().getString("BloodType"), "the type chosen before the first character is its type");
        assertEquals("B-", card(newcomer).getString("BloodType"));
    }

    /**
     * The command works on the held item only: a blood syringe gets the type in its data and a red
     * lore line, any other item is refused.
     */
    @Test
    void setItemBloodTypeMarksTheHeldBloodSyringeAndRefusesOtherItems() {
        ServerPlayer p = fresh("BldItemOp", 1020.5, true);
        hold(p, new ItemStack(EryndorrpCoreModItems.BLOOD_SYRINGE.get()));

        GameTestHelper.command(p, "/setitembloodtype A-");
        ItemStack syringe = GameTestHelper.call(p::getMainHandItem);
        assertEquals("A-", bloodTypeOf(syringe));
        // The lore check reads the first line with its formatting code, so the color prefix is
        // part of the expected text.
        assertEquals("§cGroupe sanguin: A-", syringe.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines().get(0).getString());

        hold(p, new ItemStack(EryndorrpCoreModItems.EMPTY_SYRINGE.get()));
        GameTestHelper.command(p, "/setitembloodtype A-");
        assertTrue(received(p, "Vous devez tenir une Seringue de Sang"), GameTestHelper.messages(p).toString());
        assertEquals("", bloodTypeOf(GameTestHelper.call(p::getMainHandItem)));
    }

    @Test
    void healBloodRefillsTheBaliseAndReportsPlayersWithoutOne() {
        ServerPlayer op = fresh("BldHealOp", 1030.5, true);
        ServerPlayer hurt = patient("BldHealUser", 1031.5, "O+");
        ServerPlayer noCard = fresh("BldHealNoCard", 1032.5, false);
        // 4 L 20 cL is 420; the heal must bring it to the full 800.
        setBlood(hurt, 4, 20);

        GameTestHelper.command(op, "/healblood BldHealUser");
        assertEquals(800, blood(hurt));
        assertTrue(received(op, "Blood restored for BldHealUser"), GameTestHelper.messages(op).toString());

        GameTestHelper.run(() -> noCard.getInventory().clearContent()); // the balise lock would mint one on its next tick
        GameTestHelper.command(op, "/healblood BldHealNoCard");
        // With an empty inventory the player has no balise to refill, so the op gets the no-IdCard
        // message instead.
        assertTrue(received(op, "BldHealNoCard does not have an active IdCard (Balise)."), GameTestHelper.messages(op).toString());
    }

    /**
     * Full round trip of a syringe: the hit that draws, then the hit that injects, with the blood
     * numbers checked on both balises.
     */
    @Test
    void emptySyringeHitDrawsTypedBloodThatTheSyringeThenGivesAnotherPlayer() {
        ServerPlayer medic = fresh("BldDrawMedic", 1040.5, false);
        ServerPlayer donor = patient("BldDrawDonor", 1041.5, "A+");
        ServerPlayer receiver = patient("BldDrawRecv", 1039.5, "AB+");
        // 650 leaves room below the cap, so the 25 cL gain shows as 675.
        setBlood(receiver, 6, 50);
        hold(medic, new ItemStack(EryndorrpCoreModItems.EMPTY_SYRINGE.get()));

        attack(medic, donor);
        GameTestHelper.tick(20);
        ItemStack drawn = GameTestHelper.call(medic::getMainHandItem);
        assertTrue(drawn.is(EryndorrpCoreModItems.BLOOD_SYRINGE.get()), drawn.toString());
        assertEquals("A+", bloodTypeOf(drawn));
        assertEquals(775, blood(donor), "25 cL drawn");
        // The draw also costs the donor exactly 1 health.
        assertEquals(GameTestHelper.call(donor::getMaxHealth) - 1.0F, GameTestHelper.call(donor::getHealth), 0.01F);

        attack(medic, receiver);
        GameTestHelper.tick(20);
        assertEquals(675, blood(receiver), "25 cL given");
        assertTrue(has(receiver, MobEffects.REGENERATION) && has(receiver, MobEffects.ABSORPTION), "A+ suits AB+");
        assertFalse(has(receiver, MobEffects.POISON));
        // Trauma capacity is 20 max health times the multiplier 3, so 60, and 10% of that puts 6
        // on the torso.
        assertEquals(6, trauma(receiver, "TorsoTraumaHits"), "an injection costs 10% of the 60 trauma capacity");
        assertEquals(1, count(medic, EryndorrpCoreModItems.EMPTY_SYRINGE.get()), "the used syringe comes back empty");
    }

    @Test
    void bloodSyringeInjectedIntoOneselfHelpsThenEndsInForcedRest() {
        ServerPlayer p = patient("BldSelfInject", 1050.5, "A+");
        // 7 L 50 cL is 750, low enough that the 25 cL injection reads as 775 instead of stopping
        // at the 800 cap.
        setBlood(p, 7, 50);
        hold(p, typed(EryndorrpCoreModItems.BLOOD_SYRINGE.get(), "O-"));

        use(p);
        assertEquals(775, blood(p));
        assertTrue(has(p, MobEffects.REGENERATION) && has(p, MobEffects.ABSORPTION), "O- suits everyone");
        assertFalse(has(p, MobEffects.POISON));
        assertTrue(GameTestHelper.call(() -> p.getMainHandItem().is(EryndorrpCoreModItems.EMPTY_SYRINGE.get())));

        // 580 ticks is 29 s and no forced rest yet; 40 more ticks bring the total to 31 s, so the
        // debuff must land in that window around 600 ticks.
        GameTestHelper.tick(580);
        assertFalse(has(p, EryndorrpCoreModMobEffects.FORCED_REST_DEBUFF));
        GameTestHelper.tick(40);
        assertTrue(has(p, EryndorrpCoreModMobEffects.FORCED_REST_DEBUFF), "30 s after the injection");
        assertTrue(received(p, "Vous devez vous reposer"), GameTestHelper.messages(p).toString());
    }

    @Test
    void bloodCompatibilityFollowsAboAndRhAndUntypedBloodPoisons() {
        // isBloodCompatible takes the donor type first and the receiver second, as the O- and AB
        // cases show.
        assertTrue(SyringeEvents.isBloodCompatible("O-", "AB-"), "O gives to all");
        assertTrue(SyringeEvents.isBloodCompatible("B-", "AB+"), "AB takes all");
        assertTrue(SyringeEvents.isBloodCompatible("A-", "A+"), "same group, negative to positive");
        assertFalse(SyringeEvents.isBloodCompatible("O+", "A-"), "positive never to negative");
        assertFalse(SyringeEvents.isBloodCompatible("B+", "A+"), "other group");
        // Placeholder and unknown types fail in either slot, so only real types can match.
        assertFalse(SyringeEvents.isBloodCompatible("A+", "Non renseigné"));
        assertFalse(SyringeEvents.isBloodCompatible("Unknown", "AB+"));
        assertFalse(SyringeEvents.isBloodCompatible("A-", ""), "a receiver with no type at all");

        // AB+ accepts every real type, so poisoning here can only come from the syringe having no
        // type at all.
        ServerPlayer p = patient("BldUntyped", 1060.5, "AB+");
        hold(p, new ItemStack(EryndorrpCoreModItems.BLOOD_SYRINGE.get()));
        use(p);
        assertTrue(has(p, MobEffects.POISON) && has(p, MobEffects.WITHER) && has(p, MobEffects.BLINDNESS),
                "blood of no known type is refused even by AB+");
        assertFalse(has(p, MobEffects.REGENERATION));
    }

    /**
     * Use is always from the main hand; in both halves the blood moves from the full item to the
     * empty one and keeps its B- type, while the emptied item lands in the main inventory.
     */
    @Test
    void bottleAndSyringeSwapBloodBothWaysKeepingItsType() {
        ServerPlayer p = fresh("BldSwap", 1070.5, false);
        GameTestHelper.run(() -> {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EryndorrpCoreModItems.EMPTY_BOTTLE.get()));
            p.setItemInHand(InteractionHand.OFF_HAND, typed(EryndorrpCoreModItems.BLOOD_SYRINGE.get(), "B-"));
        });

        use(p);
        assertEquals("B-", bloodTypeOf(find(p, EryndorrpCoreModItems.BLOOD_BOTTLE.get())));
        assertEquals(1, count(p, EryndorrpCoreModItems.EMPTY_SYRINGE.get()));
        assertEquals(0, count(p, EryndorrpCoreModItems.EMPTY_BOTTLE.get()));
        // The blood syringe held in the offhand is gone, and count only searches the main
        // inventory, so the empty syringe counted above is a new stack there.
        assertTrue(GameTestHelper.call(() -> p.getOffhandItem().isEmpty()));

        GameTestHelper.run(() -> {
            // Clearing first keeps the items from the first half out of the second half's counts.
            p.getInventory().clearContent();
            p.setItemInHand(InteractionHand.MAIN_HAND, typed(EryndorrpCoreModItems.BLOOD_BOTTLE.get(), "B-"));
            p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(EryndorrpCoreModItems.EMPTY_SYRINGE.get()));
        });
        use(p);
        assertEquals("B-", bloodTypeOf(find(p, EryndorrpCoreModItems.BLOOD_SYRINGE.get())));
        assertEquals(1, count(p, EryndorrpCoreModItems.EMPTY_BOTTLE.get()));
        assertEquals(0, count(p, EryndorrpCoreModItems.BLOOD_BOTTLE.get()));
    }

    /** Places a transfusion stand on stone at (x, 64, 0) through its item, as the player. */
    private static BlockPos placeStand(ServerPlayer p, int x) {
        // Stone below gives the placement a solid face to click; the click point is the top face
        // center, half a block above the ground block's center.
        BlockPos ground = new BlockPos(x, 63, 0);
        GameTestHelper.run(() -> p.level().setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState()));
        hold(p, new ItemStack(EryndorrpCoreModItems.TRANSFUSION_STAND.get()));
        GameTestHelper.run(() -> p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground).add(0, 0.5, 0), Direction.UP, ground, false)));
        // The stand goes on the block above the clicked face; the check here fails early if
        // placement was refused.
        BlockPos pos = ground.above();
        assertTrue(GameTestHelper.call(() -> p.level().getBlockState(pos).is(EryndorrpCoreModBlocks.TRANSFUSION_STAND.get())));
        return pos;
    }

    private static boolean filled(ServerPlayer p, BlockPos pos) {
        // Reads the FILLED block state property, which marks a stand loaded with a bottle.
        return GameTestHelper.call(() -> p.level().getBlockState(pos).getValue(TransfusionStandBlock.FILLED));
    }

    @Test
    void transfusionStandGivesCompatibleBloodEverySecondToTheConnectedPlayer() {
        ServerPlayer p = patient("BldStand", 1080.5, "A+");
        BlockPos stand = placeStand(p, 1081);
        // 5 L 50 cL is 550, the base for the one-per-second gain.
        setBlood(p, 5, 50);

        hold(p, typed(EryndorrpCoreModItems.BLOOD_BOTTLE.get(), "O-"));
        // A first click with a bottle loads the stand; a following click with an empty hand
        // connects the player to it.
        useOn(p, stand);
        assertTrue(filled(p, stand));
        assertEquals(1, count(p, EryndorrpCoreModItems.EMPTY_BOTTLE.get()), "the bottle comes back empty");
        hold(p, ItemStack.EMPTY);
        useOn(p, stand);
        assertTrue(received(p, "Transfusion connectée"), GameTestHelper.messages(p).toString());

        // 200 ticks are 10 s, so ten 1 cL gifts take 550 to 560.
        GameTestHelper.tick(200);
        assertEquals(560, blood(p), "1 cL a second");
        assertTrue(has(p, MobEffects.REGENERATION));

        GameTestHelper.run(() -> p.moveTo(1087.5, 64.0, 0.5)); // beyond 5 blocks: the line comes off
        // One second away is enough for the line to drop, and coming back afterwards does not
        // reconnect it.
        GameTestHelper.tick(20);
        GameTestHelper.run(() -> p.moveTo(1080.5, 64.0, 0.5));
        GameTestHelper.tick(40);
        assertEquals(560, blood(p), "disconnected when walking away");
    }

    @Test
    void transfusionStandHurtsWithIncompatibleBloodAndTogglesTheLine() {
        ServerPlayer p = patient("BldStandBad", 1090.5, "A+");
        BlockPos stand = placeStand(p, 1091);
        setBlood(p, 5, 50);
        // B+ does not suit A+, since the groups differ.
        hold(p, typed(EryndorrpCoreModItems.BLOOD_BOTTLE.get(), "B+"));
        useOn(p, stand);
        hold(p, ItemStack.EMPTY);
        useOn(p, stand);

        // After one second the incompatible gift has added no blood and has applied wither and
        // weakness instead.
        GameTestHelper.tick(20);
        assertTrue(has(p, MobEffects.WITHER) && has(p, MobEffects.WEAKNESS));
        assertEquals(550, blood(p));

        // A further empty-hand click on a connected stand disconnects it.
        useOn(p, stand);
        assertTrue(received(p, "Transfusion déconnectée"), GameTestHelper.messages(p).toString());
        // Effects are cleared so that any wither seen after the next 40 ticks would have to come
        // from a line still running.
        GameTestHelper.run(() -> p.removeAllEffects());
        GameTestHelper.tick(40);
        assertFalse(has(p, MobEffects.WITHER));
    }

    @Test
    void transfusionStandRunsDryAfterABottleAndSendsThePatientToRest() {
        ServerPlayer p = patient("BldStandDry", 1100.5, "O+");
        BlockPos stand = placeStand(p, 1101);
        // The patient is at full blood from the start, so the bottle runs down while the balise
        // stays at the cap.
        hold(p, typed(EryndorrpCoreModItems.BLOOD_BOTTLE.get(), "O+"));
        useOn(p, stand);
        hold(p, ItemStack.EMPTY);
        useOn(p, stand);

        // 5980 ticks is 299 s: still filled and no rest yet; the next 20 ticks reach 300 s, when
        // the stand empties, the rest debuff starts and the end message arrives.
        GameTestHelper.tick(5980);
        assertTrue(filled(p, stand));
        assertFalse(has(p, EryndorrpCoreModMobEffects.FORCED_REST_DEBUFF));
        GameTestHelper.tick(20);
        assertFalse(filled(p, stand), "one bottle lasts 300 s");
        assertTrue(has(p, EryndorrpCoreModMobEffects.FORCED_REST_DEBUFF));
        assertTrue(received(p, "Transfusion terminée"), GameTestHelper.messages(p).toString());
        assertEquals(800, blood(p), "never above 7 L 100 cL");
    }

    @Test
    void woundBleedingDrainsTheBaliseUntilTheVitalFloor() {
        ServerPlayer p = patient("BldWound", 1110.5, "O+");
        // Only the bleeding flag on the balise is set, with no bleeding effect, so the wound drain
        // is measured alone.
        editCard(p, t -> t.putBoolean("IsBleedingBlood", true));

        // Two 8-tick steps of 3 cL take 800 to 794.
        GameTestHelper.tick(16);
        assertEquals(794, blood(p), "3 cL every 8 ticks");
        assertTrue(received(p, "bleeding_warning"), GameTestHelper.messages(p).toString());

        // 4 L 2 cL is 402; one more 3 cL step would give 399, but the drain stops at 400 and
        // clears the bleeding flag.
        setBlood(p, 4, 2);
        GameTestHelper.tick(8);
        assertEquals(400, blood(p), "stops at 3 L 100 cL");
        assertFalse(card(p).getBoolean("IsBleedingBlood"));
        // Later ticks take nothing, since the wound flag is off.
        GameTestHelper.tick(16);
        assertEquals(400, blood(p));
    }

    @Test
    void bleedingEffectDrainsAloneAndStabilizerHemostaticOrEmptyBloodChangeIt() {
        ServerPlayer p = patient("BldEffect", 1120.5, "O+");
        editCard(p, t -> t.putBoolean("IsBleedingBlood", true));
        // The effect runs 200 ticks at amplifier 0 alongside the wound flag.
        GameTestHelper.run(() -> p.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.BLEEDING, 200, 0)));
        // 20 ticks at 1 cL every other tick is 10 cL, taking 800 to 790 while the wound's 3 cL
        // steps add nothing.
        GameTestHelper.tick(20);
        assertEquals(790, blood(p), "1 cL every other tick, the wound drain pausing meanwhile");

        // Slot 3 is a hotbar slot, not the held one, so the stabilizer works from the inventory;
        // its damage value rising by at least 1 shows it was used.
        GameTestHelper.run(() -> p.getInventory().setItem(3, new ItemStack(EryndorrpCoreModItems.BLOOD_STABILIZER.get())));
        GameTestHelper.tick(8);
        assertFalse(has(p, EryndorrpCoreModMobEffects.BLEEDING), "the stabilizer stops the bleeding");
        assertFalse(card(p).getBoolean("IsBleedingBlood"));
        assertTrue(GameTestHelper.call(() -> p.getInventory().getItem(3).getDamageValue()) >= 1);
        // The level after stopping is kept to prove no drain goes on over the next 16 ticks.
        int stopped = blood(p);
        GameTestHelper.tick(16);
        assertEquals(stopped, blood(p));

        GameTestHelper.run(() -> {
            // The stabilizer is taken away so that only the hemostatic buff can stop the fresh
            // wound flag set below.
            p.getInventory().setItem(3, ItemStack.EMPTY);
            p.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF, 200, 0));
        });
        editCard(p, t -> t.putBoolean("IsBleedingBlood", true));
        GameTestHelper.tick(8);
        assertFalse(card(p).getBoolean("IsBleedingBlood"), "the hemostatic buff stops a wound");
        assertEquals(stopped, blood(p));

        // With no effects and no blood, the only health change left is the empty-balise damage;
        // food at 6 keeps natural regeneration off, so 40 ticks must cost exactly 1 health.
        GameTestHelper.run(() -> p.removeAllEffects());
        setBlood(p, 0, 0);
        GameTestHelper.tick(40);
        assertEquals(GameTestHelper.call(p::getMaxHealth) - 1.0F, GameTestHelper.call(p::getHealth), 0.01F, "no blood: 1 damage every 2 s");
    }

    // ====================================================================
    // Trauma
    // ====================================================================

    @Test
    void aBlowToTheHeadRaisesHeadTraumaOnTheBaliseAndTheProfile() {
        ServerPlayer target = patient("BldHeadHit", 1130.5, "O+");
        ServerPlayer attacker = fresh("BldHeadHitter", 1131.5, false);
        GameTestHelper.run(() -> attacker.moveTo(1131.5, 64.0, 0.5, 90.0F, 0.0F)); // looks west, level

        attack(attacker, target);
        assertEquals(1, trauma(target, "HeadTraumaHits"), "1 damage: 1 trauma");
        // The profile's stored card data is found by matching the active profile id, so the check
        // covers the copy kept on the character and not only the balise.
        UUID profile = GameTestHelper.call(() -> ProfileService.getActiveProfileId(target));
        int onProfile = GameTestHelper.call(() -> ProfileService.getPlayerProfiles(target).stream()
                .filter(c -> c.profileId().equals(profile)).findFirst().orElseThrow().idCardData().getInt("HeadTraumaHits"));
        assertEquals(1, onProfile, "the active profile follows the balise");
    }

    /**
     * Each blow comes from a different spot and pitch, with 20 ticks between them so every blow
     * lands at full strength as a separate hit.
     */
    @Test
    void theBlowLandsOnTheZoneItHitsUnlessFromATrainingWeapon() {
        ServerPlayer target = patient("BldZones", 1140.5, "O+"); // faces south: east is on its left
        ServerPlayer attacker = fresh("BldZoneHitter", 1141.5, false);

        GameTestHelper.run(() -> attacker.moveTo(1141.5, 64.0, 0.5, 90.0F, 60.0F)); // from the east, low
        attack(attacker, target);
        GameTestHelper.tick(20);
        GameTestHelper.run(() -> attacker.moveTo(1141.5, 64.0, 0.5, 90.0F, 30.0F)); // from the east, chest high
        attack(attacker, target);
        GameTestHelper.tick(20);
        GameTestHelper.run(() -> attacker.moveTo(1140.5, 64.0, 1.5, 180.0F, 30.0F)); // from the front, chest high
        attack(attacker, target);
        GameTestHelper.tick(20);
        // Three blows, three zones, one trauma each: low from the east is the left leg, chest high
        // from the east the left arm, chest high from the front the torso.
        assertEquals(1, trauma(target, "LeftLegTraumaHits"), card(target).toString());
        assertEquals(1, trauma(target, "LeftArmTraumaHits"), card(target).toString());
        assertEquals(1, trauma(target, "TorsoTraumaHits"), card(target).toString());

        // The same chest-high frontal blow, now with a training sword, must leave the torso at 1.
        hold(attacker, new ItemStack(EryndorrpCoreModItems.TRAINING_SWORD.get()));
        attack(attacker, target);
        GameTestHelper.tick(20);
        assertEquals(1, trauma(target, "TorsoTraumaHits"), "training hits leave no trauma");

        hurt(target, 5.0F); // no attacker and no position: the torso, capped at the capacity
        // 5 damage on the 1 trauma already there gives 6.
        assertEquals(6, trauma(target, "TorsoTraumaHits"));
        // 58 plus another 5 would be 63, over the 60 capacity, so the zone stops at 60.
        editCard(target, t -> t.putInt("TorsoTraumaHits", 58));
        hurt(target, 5.0F);
        assertEquals(60, trauma(target, "TorsoTraumaHits"), "a zone holds at most the capacity");
    }

    /**
     * 10% of 60 is 6 points, taken one per injured zone per pass: two passes take head 10 to 8 and
     * left leg 2 to 0, then the last two points come off the head alone, ending at 6.
     */
    @Test
    void healTraumaHealsAPercentOfCapacitySpreadOverTheZones() {
        ServerPlayer op = fresh("BldTraumaOp", 1150.5, true);
        ServerPlayer p = patient("BldTraumaUser", 1151.5, "O+");
        editCard(p, t -> {
            t.putInt("HeadTraumaHits", 10);
            t.putInt("LeftLegTraumaHits", 2);
        });

        GameTestHelper.command(op, "/healtrauma 10 BldTraumaUser");
        assertEquals(6, trauma(p, "HeadTraumaHits"), "6 of 60 healed, one per zone and pass");
        assertEquals(0, trauma(p, "LeftLegTraumaHits"));
        assertTrue(received(op, "Trauma healed by 10% for BldTraumaUser!"), GameTestHelper.messages(op).toString());

        // The op's 0% request and the plain player's 100% request are both expected to change
        // nothing.
        GameTestHelper.command(op, "/healtrauma 0 BldTraumaUser");
        GameTestHelper.command(p, "/healtrauma 100");
        assertEquals(6, trauma(p, "HeadTraumaHits"), "0% is refused and plain players cannot heal themselves");
        // 100% is all 60 points, more than the 6 left.
        GameTestHelper.command(op, "/healtrauma 100 BldTraumaUser");
        assertEquals(0, trauma(p, "HeadTraumaHits"));
    }

    /**
     * The multiplier is global, so the value 3 that every other test assumes is set back in the
     * finally block even when an assertion fails.
     */
    @Test
    void traumaMultiplierScalesTheCapacityOfEveryone() {
        ServerPlayer op = fresh("BldMultOp", 1160.5, true);
        ServerPlayer p = patient("BldMultUser", 1161.5, "O+");
        try {
            GameTestHelper.command(op, "/settraumamultiplier 5");
            assertTrue(received(op, "Le multiplicateur de trauma est maintenant: 5"), GameTestHelper.messages(op).toString());
            // Capacity is recomputed on a later tick, so 20 ticks pass before it is read.
            GameTestHelper.tick(20);
            assertEquals(100, card(p).getInt("TraumaCapacity"), "20 health x 5");

            GameTestHelper.command(op, "/settraumamultiplier 21");
            GameTestHelper.command(p, "/settraumamultiplier 1");
            GameTestHelper.tick(20);
            assertEquals(100, card(p).getInt("TraumaCapacity"), "21 is out of range and plain players may not set it");
        } finally {
            GameTestHelper.command(op, "/settraumamultiplier 3");
        }
        // Back at 3, capacity is 20 × 3 = 60 again.
        GameTestHelper.tick(20);
        assertEquals(60, card(p).getInt("TraumaCapacity"));
    }

    /**
     * The percentages use the trauma summed over all zones against the 60 capacity, with the
     * debuff thresholds falling between the steps set here.
     */
    @Test
    void traumaNearCapacityBringsDebuffsThatGrowWithIt() {
        ServerPlayer p = patient("BldDebuffs", 1170.5, "O+");
        editCard(p, t -> t.putInt("HeadTraumaHits", 55)); // 91%
        GameTestHelper.tick(20);
        assertFalse(has(p, MobEffects.MOVEMENT_SLOWDOWN));

        editCard(p, t -> t.putInt("TorsoTraumaHits", 1)); // 93%
        GameTestHelper.tick(20);
        // At this level slowness appears at amplifier 0, while hunger is still absent.
        assertEquals(0, GameTestHelper.call(() -> p.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier()));
        assertFalse(has(p, MobEffects.HUNGER));

        editCard(p, t -> t.putInt("TorsoTraumaHits", 5)); // 100%
        GameTestHelper.tick(20);
        // At full capacity slowness rises to 2, mining fatigue and hunger come in at 1, and
        // darkness is added.
        assertEquals(2, GameTestHelper.call(() -> p.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier()));
        assertEquals(1, GameTestHelper.call(() -> p.getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier()));
        assertEquals(1, GameTestHelper.call(() -> p.getEffect(MobEffects.HUNGER).getAmplifier()));
        assertTrue(has(p, MobEffects.DARKNESS));
    }

    @Test
    void splintHealsAQuarterOfCapacityOverTheLimbsOnly() {
        ServerPlayer p = patient("BldSplint", 1180.5, "O+");
        editCard(p, t -> {
            t.putInt("HeadTraumaHits", 5);
            t.putInt("LeftArmTraumaHits", 10);
            t.putInt("RightLegTraumaHits", 10);
        });
        hold(p, new ItemStack(EryndorrpCoreModItems.SPLINT.get(), 2));

        // The splint needs 60 ticks of use: at 59 nothing has changed, at 60 the healing lands.
        use(p);
        GameTestHelper.tick(59);
        assertEquals(10, trauma(p, "LeftArmTraumaHits"), "not before the 3 s of use");
        GameTestHelper.tick(1);
        // A quarter of 60 is 15 points over the two hurt limbs: seven full passes take both to 3,
        // and the fifteenth point goes to the left arm, leaving it at 2 and the leg at 3.
        assertEquals(2, trauma(p, "LeftArmTraumaHits"), "15 healed, one per limb and pass");
        assertEquals(3, trauma(p, "RightLegTraumaHits"));
        // The head is not a limb, so it stays at 5, and one of the two splints is used up.
        assertEquals(5, trauma(p, "HeadTraumaHits"));
        assertEquals(1, GameTestHelper.call(() -> p.getMainHandItem().getCount()));
        assertTrue(received(p, "Vous posez une attelle"), GameTestHelper.messages(p).toString());

        // With no limb trauma left, a further use must give the refusal message and keep the
        // splint.
        editCard(p, t -> {
            t.putInt("LeftArmTraumaHits", 0);
            t.putInt("RightLegTraumaHits", 0);
        });
        use(p);
        GameTestHelper.tick(60);
        assertTrue(received(p, "Aucun membre blessé"), GameTestHelper.messages(p).toString());
        assertEquals(1, GameTestHelper.call(() -> p.getMainHandItem().getCount()), "kept without limb trauma");
    }

    @Test
    void medicalKitStopsBleedingAndPoisonAndHealsHealthAndTrauma() {
        ServerPlayer p = patient("BldKit", 1190.5, "O+");
        editCard(p, t -> {
            t.putInt("HeadTraumaHits", 20);
            t.putBoolean("IsBleedingBlood", true);
        });
        GameTestHelper.run(() -> {
            // Health 8 and a long bleeding effect give the kit something to heal and to stop.
            p.setHealth(8.0F);
            p.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.BLEEDING, 6000, 0));
        });
        hold(p, new ItemStack(EryndorrpCoreModItems.MEDICAL_KIT.get()));

        use(p);
        // Poison is added one tick before the 100-tick use ends, so its removal shows the kit
        // clears poison at the moment it finishes.
        GameTestHelper.tick(99);
        GameTestHelper.run(() -> p.addEffect(new MobEffectInstance(MobEffects.POISON, 210, 0)));
        GameTestHelper.tick(1);
        assertFalse(has(p, EryndorrpCoreModMobEffects.BLEEDING));
        assertFalse(has(p, MobEffects.POISON));
        assertFalse(card(p).getBoolean("IsBleedingBlood"));
        // Health goes from 8 to 16, and head trauma from 20 to 5, since a quarter of 60 is 15.
        assertEquals(16.0F, GameTestHelper.call(p::getHealth), 0.01F);
        assertEquals(5, trauma(p, "HeadTraumaHits"), "a quarter of 60 healed");
        assertTrue(GameTestHelper.call(() -> p.getMainHandItem().isEmpty()));
    }

    // ====================================================================
    // Mutations
    // ====================================================================

    private static int level(ServerPlayer p, CharonXMutation m) {
        // Reads the level from the mutation manager of the player's current character; 0 means the
        // mutation is absent, as the profile test shows.
        return GameTestHelper.call(() -> CharonXMutationEvents.getMutationManager(p).getMutationLevel(m));
    }

    private static double maxHealth(ServerPlayer p) {
        // Cast to double so the float health compares with the double expectations below.
        return GameTestHelper.call(() -> (double) p.getMaxHealth());
    }

    /** Gives the player the mutation at the level, through its unlock and upgrade items. */
    private static void mutate(ServerPlayer p, Item unlock, Item upgrade, int level) {
        // Level 1 comes from the unlock item alone, each further level from one upgrade item; if
        // the mutation is already owned, the unlock is refused and only the upgrades add levels.
        hold(p, new ItemStack(unlock));
        use(p);
        for (int i = 1; i < level; i++) {
            hold(p, new ItemStack(upgrade));
            use(p);
        }
        // The hand is emptied so the last mutation item is not left in it for later use calls.
        hold(p, ItemStack.EMPTY);
    }

    @Test
    void unlockItemGrantsItsMutationOnceWithItsBonus() {
        ServerPlayer p = patient("BldMutUnlock", 1200.5, "O+");
        hold(p, new ItemStack(EryndorrpCoreModItems.MUTATION_HEART_REINFORCED.get()));

        // Level 1 of the heart mutation takes max health from 20 to 22.
        use(p);
        assertEquals(1, level(p, CharonXMutation.COEUR_RENFORCE));
        assertEquals(22.0, maxHealth(p), 0.001, "+2 max health");
        assertTrue(GameTestHelper.call(() -> p.getMainHandItem().isEmpty()), "used up");
        // Tag type 8 is the NBT string tag id, so the balise list holds the mutation's string id.
        assertEquals("[\"heart_reinforced\"]", card(p).getList(MutationUnlockItem.BALISE_MUTATIONS_NBT_KEY, 8).toString());
        UUID profile = GameTestHelper.call(() -> ProfileService.getActiveProfileId(p));
        // Mutations are also kept in the player's persistent data under a compound keyed by the
        // profile UUID, which is what ties them to the character.
        assertTrue(GameTestHelper.call(() -> p.getPersistentData().getCompound(CharonXMutationEvents.MUTATIONS_BY_PROFILE_KEY)
                .getCompound(profile.toString()).contains(CharonXMutationManager.MUTATIONS_NBT_KEY)), "stored for this character");

        hold(p, new ItemStack(EryndorrpCoreModItems.MUTATION_HEART_REINFORCED.get()));
        use(p);
        assertTrue(received(p, "mutation_already_owned"), GameTestHelper.messages(p).toString());
        assertEquals(1, GameTestHelper.call(() -> p.getMainHandItem().getCount()), "kept when already owned");
        // Five ticks let the per-tick refresh run; max health must stay at 22 rather than gain a
        // second +2.
        GameTestHelper.tick(5);
        assertEquals(22.0, maxHealth(p), 0.001, "the tick keeps one bonus");
    }

    @Test
    void upgradeItemNeedsTheMutationAndStopsAtLevelFive() {
        ServerPlayer p = patient("BldMutUpgrade", 1210.5, "O+");
        // Without the base mutation the upgrade is refused and left in the hand.
        hold(p, new ItemStack(EryndorrpCoreModItems.MUTATION_UPGRADE_HEART_REINFORCED.get()));
        use(p);
        assertTrue(received(p, "upgrade_no_base"), GameTestHelper.messages(p).toString());
        assertEquals(1, GameTestHelper.call(() -> p.getMainHandItem().getCount()));

        // Unlock plus one upgrade gives level 2.
        mutate(p, EryndorrpCoreModItems.MUTATION_HEART_REINFORCED.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_HEART_REINFORCED.get(), 2);
        assertEquals(2, level(p, CharonXMutation.COEUR_RENFORCE));
        assertEquals(24.0, maxHealth(p), 0.001, "+4 at level 2, not stacked on the +2");
        // The mutation is already owned, so this call's unlock is refused and its three upgrades
        // take level 2 to 5; at 2 health a level, 20 + 10 = 30.
        mutate(p, EryndorrpCoreModItems.MUTATION_HEART_REINFORCED.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_HEART_REINFORCED.get(), 4);
        assertEquals(5, level(p, CharonXMutation.COEUR_RENFORCE));
        assertEquals(30.0, maxHealth(p), 0.001);

        // At level 5 a further upgrade is refused and stays in the hand.
        hold(p, new ItemStack(EryndorrpCoreModItems.MUTATION_UPGRADE_HEART_REINFORCED.get()));
        use(p);
        assertTrue(received(p, "upgrade_max_level"), GameTestHelper.messages(p).toString());
        assertEquals(1, GameTestHelper.call(() -> p.getMainHandItem().getCount()), "kept at level 5");
        assertEquals(5, level(p, CharonXMutation.COEUR_RENFORCE));
    }

    @Test
    void resetItemRemovesEveryMutationAndItsBonus() {
        ServerPlayer p = patient("BldMutReset", 1220.5, "O+");
        // Heart at level 1 and keratin carapace at level 2, so armor is 2 × 0.4 = 0.8.
        mutate(p, EryndorrpCoreModItems.MUTATION_HEART_REINFORCED.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_HEART_REINFORCED.get(), 1);
        mutate(p, EryndorrpCoreModItems.MUTATION_KERATIN_CARAPACE.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_KERATIN_CARAPACE.get(), 2);
        assertEquals(0.8, GameTestHelper.call(() -> p.getAttributeValue(Attributes.ARMOR)), 0.001, "+0.4 armor a level");

        hold(p, new ItemStack(EryndorrpCoreModItems.MUTATION_RESET.get()));
        use(p);
        assertTrue(received(p, "Toutes vos mutations ont été réinitialisées."), GameTestHelper.messages(p).toString());
        // After the reset the manager holds no mutation, max health is back at 20, and the balise
        // key is removed rather than left empty.
        assertTrue(GameTestHelper.call(() -> CharonXMutationEvents.getMutationManager(p).getMutations().isEmpty()));
        assertEquals(20.0, maxHealth(p), 0.001);
        assertEquals(0.0, GameTestHelper.call(() -> p.getAttributeValue(Attributes.ARMOR_TOUGHNESS)), 0.001);
        assertFalse(card(p).contains(MutationUnlockItem.BALISE_MUTATIONS_NBT_KEY));

        // A further reset with nothing to clear is refused and the item stays in the hand.
        hold(p, new ItemStack(EryndorrpCoreModItems.MUTATION_RESET.get()));
        use(p);
        assertTrue(received(p, "Vous n'avez aucune mutation à réinitialiser."), GameTestHelper.messages(p).toString());
        assertEquals(1, GameTestHelper.call(() -> p.getMainHandItem().getCount()));
    }

    @Test
    void mutationsBelongToTheCharacterPlayedAtTheTime() {
        ServerPlayer p = patient("BldMutProfiles", 1230.5, "O+");
        UUID first = GameTestHelper.call(() -> ProfileService.getActiveProfileId(p));
        mutate(p, EryndorrpCoreModItems.MUTATION_HEART_REINFORCED.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_HEART_REINFORCED.get(), 1);

        // Creating a second profile switches the active character; one tick later the mutation and
        // its bonus are gone.
        GameTestHelper.run(() -> ProfileService.createNewProfile(p, "Second", "Second RP"));
        GameTestHelper.tick(1);
        assertEquals(0, level(p, CharonXMutation.COEUR_RENFORCE));
        assertEquals(20.0, maxHealth(p), 0.001, "the new character has no bonus");

        // Loading the first profile restores both without waiting a tick.
        GameTestHelper.run(() -> ProfileService.loadProfile(p, first));
        assertEquals(1, level(p, CharonXMutation.COEUR_RENFORCE));
        assertEquals(22.0, maxHealth(p), 0.001, "back on the first character at once");
    }

    @Test
    void damageMutationsCutHitsAsTheySay() {
        ServerPlayer p = patient("BldMutSkin", 1240.5, "O+");
        // Thick skin at level 5 cuts 30%: 10 damage becomes 7, so 20 health falls to 13.
        mutate(p, EryndorrpCoreModItems.MUTATION_THICK_SKIN.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_THICK_SKIN.get(), 5);
        hurt(p, 10.0F);
        assertEquals(13.0F, GameTestHelper.call(p::getHealth), 0.01F, "-30% at level 5");

        ServerPlayer q = patient("BldMutHemo", 1241.5, "O+");
        mutate(q, EryndorrpCoreModItems.MUTATION_RAPID_HEMOSTASIS.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_RAPID_HEMOSTASIS.get(), 1);
        // Rapid hemostasis at level 1 cuts 15%: 10 becomes 8.5, leaving 11.5.
        hurt(q, 10.0F);
        assertEquals(11.5F, GameTestHelper.call(q::getHealth), 0.01F, "-15% on the first hit");
        // 100 ticks is 5 s, still inside the cooldown, so the next hit lands in full; 60 more
        // ticks make 8 s, after which the hit is cut again.
        GameTestHelper.tick(100);
        GameTestHelper.run(() -> q.setHealth(20.0F));
        hurt(q, 10.0F);
        assertEquals(10.0F, GameTestHelper.call(q::getHealth), 0.01F, "then 8 s of cooldown");
        GameTestHelper.tick(60);
        GameTestHelper.run(() -> q.setHealth(20.0F));
        hurt(q, 10.0F);
        assertEquals(11.5F, GameTestHelper.call(q::getHealth), 0.01F);

        ServerPlayer v = patient("BldMutBlast", 1243.5, "O+");
        mutate(v, EryndorrpCoreModItems.MUTATION_VESTIBULAR_RESONANCE.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_VESTIBULAR_RESONANCE.get(), 3);
        // explosion(null, null) is an explosion source with no entity; at level 3 the 10 damage
        // becomes 8.5.
        GameTestHelper.run(() -> v.hurt(v.damageSources().explosion(null, null), 10.0F));
        assertEquals(11.5F, GameTestHelper.call(v::getHealth), 0.01F, "-15% of explosions at level 3");
        // A generic hit of 5 then takes 11.5 to 6.5 untouched.
        hurt(v, 5.0F);
        assertEquals(6.5F, GameTestHelper.call(v::getHealth), 0.01F, "other hits in full");

        ServerPlayer r = patient("BldMutFire", 1242.5, "O+");
        mutate(r, EryndorrpCoreModItems.MUTATION_THERMAL_RESISTANCE.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_THERMAL_RESISTANCE.get(), 1);
        mutate(r, EryndorrpCoreModItems.MUTATION_DENSE_SKELETON.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_DENSE_SKELETON.get(), 1);
        // Thermal resistance at level 1 blocks the fire damage outright, leaving full health.
        GameTestHelper.run(() -> r.hurt(r.damageSources().inFire(), 6.0F));
        assertEquals(20.0F, GameTestHelper.call(r::getHealth), 0.01F, "no fire damage");
        GameTestHelper.run(() -> {
            // The hurt cooldown is cleared before the fall, as hurt does for its own calls.
            r.invulnerableTime = 0;
            // Vanilla fall damage is the distance past the first 3 blocks, rounded up: the dense
            // skeleton halves 13 to 6.5, 6.5 - 3 = 3.5 rounds up to 4, so 20 health falls to 16.
            r.causeFallDamage(13.0F, 1.0F, r.damageSources().fall());
        });
        assertEquals(16.0F, GameTestHelper.call(r::getHealth), 0.01F, "a 13-block fall counts as 6.5: 4 damage");
    }

    @Test
    void effectMutationsActEachTickAsTheySay() {
        ServerPlayer p = patient("BldMutToxic", 1250.5, "O+");
        // Toxic immunity at level 2 and adapted vision at level 1, each checked against the level
        // its next effect needs.
        mutate(p, EryndorrpCoreModItems.MUTATION_TOXIC_IMMUNITY.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_TOXIC_IMMUNITY.get(), 2);
        mutate(p, EryndorrpCoreModItems.MUTATION_ADAPTED_VISION.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_ADAPTED_VISION.get(), 1);
        GameTestHelper.run(() -> {
            p.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
            p.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 0));
            p.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200, 0));
        });
        // One tick is enough for the per-tick handling to strip poison and wither and to grant
        // night vision.
        GameTestHelper.tick(1);
        assertFalse(has(p, MobEffects.POISON));
        assertFalse(has(p, MobEffects.WITHER));
        assertTrue(has(p, MobEffects.CONFUSION), "nausea only from level 3");
        assertTrue(has(p, MobEffects.NIGHT_VISION));
        assertFalse(has(p, MobEffects.WATER_BREATHING), "water breathing only from level 2");

        ServerPlayer q = patient("BldMutRegen", 1251.5, "O+");
        mutate(q, EryndorrpCoreModItems.MUTATION_CELLULAR_REGENERATION.get(), EryndorrpCoreModItems.MUTATION_UPGRADE_CELLULAR_REGENERATION.get(), 5);
        // Food at 6 keeps natural regeneration off, so from 10 health the 4 gained in 40 ticks are
        // the mutation's 2 a second.
        GameTestHelper.run(() -> q.setHealth(10.0F));
        GameTestHelper.tick(40);
        assertEquals(14.0F, GameTestHelper.call(q::getHealth), 0.01F, "2 health a second at level 5");
    }

    @Test
    void modificationsBookOpensOnTheClient() {
        // The client's own player is needed, since the book screen opens on the game client.
        ServerPlayer p = clientPlayer(1260.5);
        hold(p, new ItemStack(EryndorrpCoreModItems.CHARONX_MODIFICATIONS_BOOK.get()));
        // Any open screen is closed first so the assertion below can only pass if the book use
        // opens one.
        GameTestHelper.run(() -> Minecraft.getInstance().setScreen(null));

        // The use goes through the client's game mode and local player, as a real right click
        // would.
        GameTestHelper.run(() -> Minecraft.getInstance().gameMode.useItem(Minecraft.getInstance().player, InteractionHand.MAIN_HAND));
        GameTestHelper.tick(1);
        assertInstanceOf(BookViewScreen.class, GameTestHelper.call(() -> Minecraft.getInstance().screen));
        // The screen is closed again so later client steps start without it.
        GameTestHelper.run(() -> Minecraft.getInstance().setScreen(null));
    }
}
