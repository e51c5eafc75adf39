/*
 * Runs many separate gameplay features through the GameTestHelper harness. Each test changes
 * server state on the server thread with run or call, advances time with tick and issues commands
 * as players. It then reads results back from the server player, the level, item custom data or
 * client-side static state. Each test places its players at its own x coordinates, from 3000
 * upward, so the blocks and entities it creates stay apart from other tests. Tests that open
 * screens or read client state act as the player the client mirrors. Several tests that change the
 * world, the weather or game mode restore them in finally blocks.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.carry.CarryServerHandler;
import fr.belretix.eryndorrpcore.carry.CarryType;
import fr.belretix.eryndorrpcore.carry.client.CarryClientManager;
import fr.belretix.eryndorrpcore.client.fog.ClientFogState;
import fr.belretix.eryndorrpcore.client.temperature.ClientTemperatureState;
import fr.belretix.eryndorrpcore.client.weather.ClientBloodRainState;
import fr.belretix.eryndorrpcore.command.BloodRainCommand;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.system.MapScrambleManager;
import fr.belretix.eryndorrpcore.temperature.TemperatureType;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import fr.belretix.eryndorrpcore.world.BloodRainWorldData;
import fr.belretix.eryndorrpcore.world.MapScrambleWorldData;
import fr.belretix.eryndorrpcore.block.ArrowMarkPrintBlock;
import fr.belretix.eryndorrpcore.client.gui.FirstAidKitMinigameScreen;
import fr.belretix.eryndorrpcore.client.gui.boomboom.BoomBoomRechargeScreen;
import fr.belretix.eryndorrpcore.enchantment.BoomBoomEnchantmentHandler;
import fr.belretix.eryndorrpcore.enchantment.StaticEnchantmentHandler;
import fr.belretix.eryndorrpcore.entity.VampireHorseEntity;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlocks;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEnchantments;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.item.BlackDeviceItem;
import fr.belretix.eryndorrpcore.item.QuiverItem;
import fr.belretix.eryndorrpcore.menu.BoomBoomRechargeMenu;
import fr.belretix.eryndorrpcore.network.FirstAidKitCompleteMessage;
import fr.belretix.eryndorrpressources.init.ModItems;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import java.io.File;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Assorted jobs: carrying a player, blood rain, per-player fog, the daily map scramble, the sting
 * hallucination's clear request, temperature sync, and the mod's special items.
 */
class MiscJobsTest {

    @BeforeAll
    static void start() {
        // Logs in a player before any test, so that client() has a mirrored server player to
        // return.
        GameTestHelper.player("MiscClient");
    }

    /** A logged-in player placed at (x, 64, z), healthy, empty-handed, without effects or messages. */
    private static ServerPlayer fresh(String name, boolean op, double x, double z) {
        // The op flag gives the permission that /weather, /playerfog and /temperature need.
        ServerPlayer p = GameTestHelper.player(name, op);
        GameTestHelper.run(() -> {
            p.moveTo(x, 64.0, z, 0.0F, 0.0F);
            p.removeAllEffects();
            p.getInventory().clearContent();
            p.setHealth(p.getMaxHealth());
            // Releases sneak, because several helpers and handlers below behave differently when
            // the player is sneaking.
            p.setShiftKeyDown(false);
        });
        // Chat is cleared after the reset so that got only matches messages from the current test.
        GameTestHelper.clearMessages(p);
        return p;
    }

    /** The player the client mirrors. */
    private static ServerPlayer client() {
        // This may be a player logged in under any name, so tests read its profile name rather
        // than assuming one.
        return GameTestHelper.call(() -> Minecraft.getInstance().getMirroredServerPlayer());
    }

    private static boolean got(ServerPlayer p, String part) {
        return GameTestHelper.messages(p).stream().anyMatch(m -> m.contains(part));
    }

    private static <T> T call(java.util.concurrent.Callable<T> task) {
        // Short alias so assertions can read server state on the server thread.
        return GameTestHelper.call(task);
    }

    // ---- carry ----

    private static void sneakClick(ServerPlayer carrier, ServerPlayer target) {
        GameTestHelper.run(() -> {
            // Sneak is held only for the interaction and released at once, so the carrier does not
            // stay sneaking afterwards.
            carrier.setShiftKeyDown(true);
            carrier.interactOn(target, InteractionHand.MAIN_HAND);
            carrier.setShiftKeyDown(false);
        });
        // One tick lets the server handle what the interaction started before the test checks it.
        GameTestHelper.tick(1);
    }

    @Test
    void carryRequestAcceptedRidesTheCarrierUntilDropped() {
        ServerPlayer carrier = fresh("MiscCarrier", false, 3000.5, 0.5);
        ServerPlayer carried = fresh("MiscCarried", false, 3001.5, 0.5);
        // The speed is read before carrying; carrying must lower it and dropping must restore
        // exactly this value.
        double baseSpeed = call(() -> carrier.getAttributeValue(Attributes.MOVEMENT_SPEED));

        sneakClick(carrier, carried);
        assertTrue(got(carried, "souhaite vous porter"), GameTestHelper.messages(carried).toString());
        GameTestHelper.command(carried, "/carry accept MiscCarrier");
        // 15 ticks pass before the mount is checked.
        GameTestHelper.tick(15);

        assertSame(carrier, call(carried::getVehicle));
        assertTrue(call(() -> carrier.getAttributeValue(Attributes.MOVEMENT_SPEED)) < baseSpeed);
        // CarryClientManager holds client-side state, so this also shows the carry type reached
        // the client.
        assertEquals(CarryType.SAC_DE_PATATE, call(() -> CarryClientManager.getCarryType(carrier)));

        GameTestHelper.command(carrier, "/carry drop");
        GameTestHelper.tick(1);
        assertNull(call(carried::getVehicle));
        assertFalse(call(() -> CarryServerHandler.isCarrier(carrier.getUUID())));
        // Exact equality: the drop removes the slowdown entirely rather than leaving a remainder.
        assertEquals(baseSpeed, call(() -> carrier.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        assertEquals(CarryType.NONE, call(() -> CarryClientManager.getCarryType(carrier)));
    }

    @Test
    void carryRequestWrongNameDenyAndExpiry() {
        ServerPlayer carrier = fresh("MiscAsker", false, 3010.5, 0.5);
        ServerPlayer target = fresh("MiscAsked", false, 3011.5, 0.5);

        sneakClick(carrier, target);
        // A wrong name is rejected without consuming the request; the deny that follows still
        // finds it pending.
        GameTestHelper.command(target, "/carry accept Nobody");
        assertTrue(got(target, "ne provient pas de ce joueur"), GameTestHelper.messages(target).toString());
        GameTestHelper.command(target, "/carry deny");
        assertTrue(got(carrier, "a refusé votre demande"), GameTestHelper.messages(carrier).toString());
        // After the deny no request is left to accept.
        GameTestHelper.command(target, "/carry accept");
        assertTrue(got(target, "Aucune demande de portée en attente"), GameTestHelper.messages(target).toString());

        sneakClick(carrier, target);
        // 300 ticks outlast the request's lifetime, so the carrier is told it expired and nobody
        // mounts.
        GameTestHelper.tick(300);
        assertTrue(got(carrier, "La demande de portée a expiré"), GameTestHelper.messages(carrier).toString());
        assertNull(call(target::getVehicle));
    }

    @Test
    void incapacitatedTargetIsCarriedAtOnceAndSneakingFreesIt() {
        ServerPlayer carrier = fresh("MiscRescuer", false, 3020.5, 0.5);
        ServerPlayer wounded = fresh("MiscWounded", false, 3021.5, 0.5);
        ServerPlayer other = fresh("MiscBystander", false, 3020.5, 1.5);
        // At 5 health the target is carried at once on sneak-click, with no request to accept.
        GameTestHelper.run(() -> wounded.setHealth(5.0F));

        sneakClick(carrier, wounded);
        assertSame(carrier, call(wounded::getVehicle));
        assertTrue(got(carrier, "[Secours]"), GameTestHelper.messages(carrier).toString());

        // A carrier who already has a load is refused a second one.
        sneakClick(carrier, other);
        assertTrue(got(carrier, "Vous ne pouvez pas porter en ce moment"), GameTestHelper.messages(carrier).toString());
        assertNull(call(other::getVehicle));

        GameTestHelper.tick(12);
        // The load sneaks for one tick after 12 ticks of riding, which frees it.
        GameTestHelper.run(() -> wounded.setShiftKeyDown(true));
        GameTestHelper.tick(1);
        GameTestHelper.run(() -> wounded.setShiftKeyDown(false));
        assertNull(call(wounded::getVehicle));
        assertFalse(call(() -> CarryServerHandler.isCarried(wounded.getUUID())));
    }

    @Test
    void theClientsPlayerKeepsCarryingPastTheGraceTicks() {
        // Same rescue as the previous test, but the carrier is the client's player. It must still
        // hold its load 15 ticks later.
        ServerPlayer carrier = client();
        ServerPlayer wounded = fresh("MiscLoad", false, 3031.5, 0.5);
        GameTestHelper.run(() -> {
            carrier.moveTo(3030.5, 64.0, 0.5);
            wounded.setHealth(5.0F);
        });
        sneakClick(carrier, wounded);
        GameTestHelper.tick(15);
        assertSame(carrier, call(wounded::getVehicle));
        // Drops the load so the client player is not left carrying in later tests.
        GameTestHelper.command(carrier, "/carry drop");
    }

    // ---- weather, fog, map, sting, temperature ----

    @Test
    void bloodRainTintsTheClientRainAndSoaksPlayersOutside() {
        ServerPlayer op = fresh("MiscWeather", true, 3100.5, 0.5);
        ServerLevel level = call(op::serverLevel);
        try {
            // Starts blood rain for 1200 ticks; one tick later both the server rain and the client
            // tint must be on.
            GameTestHelper.command(op, "/weather blood 1200");
            GameTestHelper.tick(1);
            assertTrue(call(level::isRaining));
            assertTrue(call(ClientBloodRainState::isEnabled));
            // 22 ticks after the command a player under open sky carries BLOOD_SOAKED.
            GameTestHelper.tick(21);
            assertTrue(call(() -> op.hasEffect(EryndorrpCoreModMobEffects.BLOOD_SOAKED)));

            GameTestHelper.command(op, "/weather clear");
            GameTestHelper.tick(2);
            // The static flag is read directly, not through call; clearing the weather turns it
            // and the client tint off.
            assertFalse(BloodRainCommand.isBloodRainActive);
            assertFalse(call(ClientBloodRainState::isEnabled));
        } finally {
            // Clears the weather even if an assertion failed, so no rain reaches other tests.
            GameTestHelper.command(op, "/weather clear");
            GameTestHelper.tick(1);
        }
    }

    @Test
    void bloodRainIsSavedAndSparesShelteredPlayers() {
        ServerPlayer op = fresh("MiscSheltered", true, 3110.5, 0.5);
        ServerLevel level = call(op::serverLevel);
        // Stone three blocks over the player's head in its own column blocks the sky above the
        // player.
        BlockPos roof = new BlockPos(3110, 67, 0);
        try {
            GameTestHelper.run(() -> level.setBlockAndUpdate(roof, Blocks.STONE.defaultBlockState()));
            GameTestHelper.command(op, "/weather blood 1200");
            GameTestHelper.tick(21);
            assertFalse(call(() -> op.hasEffect(EryndorrpCoreModMobEffects.BLOOD_SOAKED)));

            BloodRainWorldData saved = call(() -> {
                // Writes the level's saved data to disk, then reads it through a new
                // DimensionDataStorage on the same data folder. The values checked below therefore
                // come from the file and not from the live instance.
                level.getDataStorage().save();
                File dataDir = GameTestHelper.server().getWorldPath(LevelResource.ROOT).resolve("data").toFile();
                return new DimensionDataStorage(dataDir, GameTestHelper.server().registryAccess()).get(
                        new SavedData.Factory<>(BloodRainWorldData::new, BloodRainWorldData::load, DataFixTypes.LEVEL), "eryndorrp_blood_rain");
            });
            assertTrue(saved.isBloodRainActive);
            assertEquals(Level.OVERWORLD.location(), saved.activeLevelKey.location());
        } finally {
            GameTestHelper.command(op, "/weather clear");
            // Removes the roof so the column is open again.
            GameTestHelper.run(() -> level.setBlockAndUpdate(roof, Blocks.AIR.defaultBlockState()));
            GameTestHelper.tick(1);
        }
    }

    private static ViewportEvent.RenderFog renderFog() {
        // Posts a fog event with a far plane of 192. post returns the event, so callers read what
        // the handlers changed on it.
        return call(() -> NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(1, 1.0, 0.0F, 192.0F)));
    }

    @Test
    void playerfogCommandSetsTheTargetsClientFog() {
        ServerPlayer op = fresh("MiscFogOp", true, 3200.5, 0.5);
        String target = client().getGameProfile().getName();
        try {
            // Arguments are start 4, end 24 and colour 255 0 0. The asserts below show 255
            // arriving as 1.0 red and 0 as 0.0 blue.
            GameTestHelper.command(op, "/playerfog " + target + " enable 4 24 255 0 0");
            GameTestHelper.tick(1);
            ViewportEvent.RenderFog fog = renderFog();
            // A cancelled event means the handler replaced the normal fog distances.
            assertTrue(fog.isCanceled());
            assertEquals(4.0F, fog.getNearPlaneDistance());
            assertEquals(24.0F, fog.getFarPlaneDistance());
            // Starts from red 0.7, green 0.8 and blue 1.0; the handler sets red to 1.0 and blue to
            // 0.0.
            ViewportEvent.ComputeFogColor color = call(() -> NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(1.0, 0.7F, 0.8F, 1.0F)));
            assertEquals(1.0F, color.getRed());
            assertEquals(0.0F, color.getBlue());

            GameTestHelper.command(op, "/playerfog " + target + " disable");
            GameTestHelper.tick(1);
            // Once disabled, the handler leaves the fog event as it was.
            assertFalse(renderFog().isCanceled());
        } finally {
            GameTestHelper.command(op, "/playerfog " + target + " disable");
            GameTestHelper.tick(1);
        }
    }

    @Test
    void playerfogRefusesAnEndNotBeyondTheStart() {
        ServerPlayer op = fresh("MiscFogOp", true, 3200.5, 0.5);
        // End 10 equal to start 10 is refused: the end must be strictly greater.
        GameTestHelper.command(op, "/playerfog " + client().getGameProfile().getName() + " enable 10 10 0 0 0");
        GameTestHelper.tick(1);
        assertTrue(got(op, "end_distance doit etre superieur"), GameTestHelper.messages(op).toString());
        // The refused command must not turn the client fog on.
        assertFalse(call(ClientFogState::isEnabled));
    }

    @Test
    void newDayRollsTheMapScrambleOnceAndTellsTheClient() {
        ServerLevel overworld = call(() -> GameTestHelper.server().overworld());
        // The index of the next day, whose first tick is day × 24000.
        long day = call(() -> overworld.getDayTime() / 24000L) + 1;
        GameTestHelper.run(() -> {
            // Sets the clock 10 ticks into that day, then runs one full server tick inline so the
            // scramble logic sees the new day.
            overworld.setDayTime(day * 24000L + 10);
            GameTestHelper.server().tickServer(() -> true);
            // The roll also writes the static on the server side; reset it so only the message can set it back.
            MapScrambleManager.isMapScrambledClient = !overworld.getGameRules().getBoolean(MapScrambleManager.RULE_MAP_SCRAMBLED);
        });
        // One harness tick lets the sync message reach the client and set the static back to the
        // rule's value.
        GameTestHelper.tick(1);
        boolean rolled = call(() -> overworld.getGameRules().getBoolean(MapScrambleManager.RULE_MAP_SCRAMBLED));
        assertEquals(rolled, MapScrambleManager.isMapScrambledClient);
        // Both the static and the saved data record the new day, so a reload does not roll it
        // again.
        assertEquals(day, MapScrambleManager.lastDayChecked);
        // computeIfAbsent returns the stored instance, which holds the day just checked.
        MapScrambleWorldData data = call(() -> overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MapScrambleWorldData::new, MapScrambleWorldData::load, DataFixTypes.LEVEL), "eryndorrp_map_scramble"));
        assertEquals(day, data.lastDayChecked);

        // Within the same day nothing rolls again.
        GameTestHelper.run(() -> overworld.getGameRules().getRule(MapScrambleManager.RULE_MAP_SCRAMBLED).set(!rolled, GameTestHelper.server()));
        GameTestHelper.tick(40);
        assertEquals(!rolled, call(() -> overworld.getGameRules().getBoolean(MapScrambleManager.RULE_MAP_SCRAMBLED)));
    }

    @Test
    void stingHallucinationAsksTheServerToClearTheSting() {
        ServerPlayer p = client();
        GameTestHelper.run(() -> {
            p.removeAllEffects();
            p.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.STING, 6000, 0));
        });
        // Polls up to 40 times, 10 ticks apart, that is 400 ticks, stopping as soon as the sting
        // is gone.
        for (int i = 0; i < 40 && call(() -> p.hasEffect(EryndorrpCoreModMobEffects.STING)); i++) {
            GameTestHelper.tick(10);
        }
        assertFalse(call(() -> p.hasEffect(EryndorrpCoreModMobEffects.STING)), "the sting is still on after 400 ticks");
    }

    @Test
    void temperatureZoneReachesTheClient() {
        ServerPlayer op = fresh("MiscTempOp", true, 3300.5, 10.5);
        ServerPlayer p = client();
        // Remembers the client player's game mode so the finally block can restore it.
        GameType mode = call(() -> p.gameMode.getGameModeForPlayer());
        try {
            GameTestHelper.run(() -> {
                // Forces survival and puts the player at (3300.5, 64, 0.5), inside the zone added
                // next.
                p.setGameMode(GameType.SURVIVAL);
                p.teleportTo(3300.5, 64.0, 0.5);
            });
            // Adds a box between (3302, 70, 2) and (3298, 60, -2), which holds the player's
            // position.
            GameTestHelper.command(op, "/temperature add miscfroid froid 3302 70 2 3298 60 -2");
            // 21 ticks let the zone check run and the temperature reach the client.
            GameTestHelper.tick(21);
            assertEquals(TemperatureType.COLD, call(ClientTemperatureState::getTemperature));
            // x 3310.5 lies outside the box's 3298 to 3302 range, so the client temperature falls
            // back to NONE.
            GameTestHelper.run(() -> p.teleportTo(3310.5, 64.0, 0.5));
            GameTestHelper.tick(21);
            assertEquals(TemperatureType.NONE, call(ClientTemperatureState::getTemperature));
        } finally {
            GameTestHelper.command(op, "/temperature remove miscfroid");
            GameTestHelper.run(() -> p.setGameMode(mode));
        }
    }

    // ---- items ----

    private static void hold(ServerPlayer p, ItemStack stack) {
        // Tests keep the stack they pass here and read it afterwards, expecting it to reflect what
        // happened to the stack in hand.
        GameTestHelper.run(() -> p.setItemInHand(InteractionHand.MAIN_HAND, stack));
    }

    private static void use(ServerPlayer p, boolean sneaking) {
        GameTestHelper.run(() -> {
            p.setShiftKeyDown(sneaking);
            // Calls the server's use-item path directly, with sneak set only for this call.
            p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
            p.setShiftKeyDown(false);
        });
        GameTestHelper.tick(1);
    }

    private static void useOn(ServerPlayer p, BlockPos pos, boolean sneaking) {
        useOn(p, pos, Direction.UP, sneaking);
    }

    private static void useOn(ServerPlayer p, BlockPos pos, Direction face, boolean sneaking) {
        GameTestHelper.run(() -> {
            p.setShiftKeyDown(sneaking);
            p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos).relative(face, 0.5), face, pos, false));
            p.setShiftKeyDown(false);
        });
        GameTestHelper.tick(1);
    }

    private static CompoundTag data(ItemStack stack) {
        // Returns a copy of the stack's custom data, or an empty tag when the stack has none.
        return call(() -> stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
    }

    @Test
    void silkBallPreparesThenWebsAndSlowsTheTargetItHits() {
        ServerPlayer thrower = fresh("MiscThrower", false, 3400.5, 0.5);
        // The target stands 6 blocks away along z.
        ServerPlayer target = fresh("MiscWebbed", false, 3400.5, 6.5);
        double baseSpeed = call(() -> target.getAttributeValue(Attributes.MOVEMENT_SPEED));
        ItemStack ball = new ItemStack(EryndorrpCoreModItems.SILK_BALL.get());
        hold(thrower, ball);

        // The first use starts preparing; after 600 ticks the ball is prepared.
        use(thrower, false);
        assertEquals("preparing", data(ball).getString("State"));
        GameTestHelper.tick(600);
        assertEquals("prepared", data(ball).getString("State"));

        // The second use throws it; after 10 ticks the target is webbed and slowed.
        use(thrower, false);
        GameTestHelper.tick(10);
        assertTrue(call(() -> target.hasEffect(EryndorrpCoreModMobEffects.SILK_SLOW)));
        // SILK_SLOW halves movement speed; the delta allows for floating-point error.
        assertEquals(baseSpeed * 0.5, call(() -> target.getAttributeValue(Attributes.MOVEMENT_SPEED)), 1e-6);
        assertTrue(call(() -> target.level().getBlockState(target.blockPosition()).is(Blocks.COBWEB)));
        assertTrue(call(thrower::getMainHandItem).isEmpty());
        // Removes the cobweb so it does not stay in the world.
        GameTestHelper.run(() -> target.level().setBlockAndUpdate(target.blockPosition(), Blocks.AIR.defaultBlockState()));
    }

    @Test
    void silkBallSplitsItsStackRefusesWhilePreparingAndDriesOut() {
        ServerPlayer p = fresh("MiscSpinner", false, 3410.5, 0.5);
        ItemStack balls = new ItemStack(EryndorrpCoreModItems.SILK_BALL.get(), 3);
        hold(p, balls);
        use(p, false);
        // Using a stack of 3 leaves 1 preparing in hand, while the inventory still counts 3, so
        // the other two moved to another slot.
        assertEquals(1, balls.getCount());
        assertEquals(3, call(() -> p.getInventory().countItem(EryndorrpCoreModItems.SILK_BALL.get())));

        use(p, false);
        // Using the preparing ball again is refused, and its state stays preparing.
        assertTrue(got(p, "still_preparing"), GameTestHelper.messages(p).toString());
        assertEquals("preparing", data(balls).getString("State"));

        // Forces the ball to prepared with 2 ticks left; 3 ticks later it has dried out back to
        // unprepared.
        GameTestHelper.run(() -> CustomData.update(DataComponents.CUSTOM_DATA, balls, t -> {
            t.putString("State", "prepared");
            t.putInt("TicksRemaining", 2);
        }));
        GameTestHelper.tick(3);
        assertEquals("unprepared", data(balls).getString("State"));
        assertTrue(got(p, "dried_out"), GameTestHelper.messages(p).toString());
    }

    /** The boom_boom enchantment, from the mod's data file. */
    private static Holder<Enchantment> boomBoom() {
        // Looks the enchantment up in the server's registries, where it is loaded from the data
        // file.
        return call(() -> GameTestHelper.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(EryndorrpCoreModEnchantments.BOOM_BOOM).orElseThrow());
    }

    private static ItemStack boomBoomSword() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        Holder<Enchantment> ench = boomBoom();
        GameTestHelper.run(() -> sword.enchant(ench, 1));
        return sword;
    }

    @Test
    void boomBoomRechargeScreenArmsTheWeapon() {
        // Resets the client player through fresh, since only that player's actions open a client
        // screen.
        ServerPlayer p = fresh(client().getGameProfile().getName(), false, 3500.5, 0.5);
        ItemStack sword = boomBoomSword();
        hold(p, sword);
        // Using the sword while sneaking opens the recharge screen and its menu.
        use(p, true);
        BoomBoomRechargeScreen screen = assertInstanceOf(BoomBoomRechargeScreen.class, call(() -> Minecraft.getInstance().screen));
        BoomBoomRechargeMenu menu = assertInstanceOf(BoomBoomRechargeMenu.class, call(() -> p.containerMenu));
        GameTestHelper.run(() -> {
            // Loads the three recharge slots: a glass shard, a red cobalt ingot and a water
            // potion.
            menu.container.setItem(0, new ItemStack(EryndorrpCoreModItems.GLASS_SHARD.get()));
            menu.container.setItem(1, new ItemStack(ModItems.RED_COBALT_INGOT.get()));
            menu.container.setItem(2, PotionContents.createItemStack(Items.POTION, Potions.WATER));
        });
        GameTestHelper.tick(1);

        // ARMER ! sits at (114, 35) inside the centred 176x202 panel.
        int left = (screen.width - 176) / 2;
        int top = (screen.height - 202) / 2;
        // (120, 40) from the panel corner lies inside the button that starts at (114, 35).
        GameTestHelper.run(() -> screen.mouseClicked(left + 120, top + 40, 0));
        GameTestHelper.tick(1);

        // The recharge gives 25 ammo, empties the menu and leaves one glass bottle from the
        // potion.
        assertEquals(25, call(() -> BoomBoomEnchantmentHandler.getAmmo(sword)));
        assertTrue(call(() -> menu.container.isEmpty()));
        assertEquals(1, call(() -> p.getInventory().countItem(Items.GLASS_BOTTLE)));

        // The BOOM-BOOM toggle (122x14 at (44, 83)) pauses the weapon.
        GameTestHelper.run(() -> screen.mouseClicked(left + 60, top + 88, 0));
        GameTestHelper.tick(1);
        assertFalse(call(() -> BoomBoomEnchantmentHandler.isEnabled(sword)));
        GameTestHelper.run(() -> {
            // Closes the screen and empties the inventory so the armed sword is not carried into
            // later tests.
            Minecraft.getInstance().screen.onClose();
            p.getInventory().clearContent();
        });
        GameTestHelper.tick(1);
    }

    private static void hit(ServerPlayer attacker, ServerPlayer target) {
        GameTestHelper.run(() -> {
            // The target is healed after every hit so repeated hits never kill it; 11 ticks
            // separate the hits.
            attacker.attack(target);
            target.setHealth(target.getMaxHealth());
        });
        GameTestHelper.tick(11);
    }

    @Test
    void boomBoomChargesEightHitsThenDetonatesOnTheNinth() {
        ServerPlayer attacker = fresh("MiscBoomer", false, 3520.5, 0.5);
        ServerPlayer target = fresh("MiscBoomTarget", false, 3521.5, 0.5);
        ItemStack sword = boomBoomSword();
        // Gives the sword the 25 ammo a recharge would.
        GameTestHelper.run(() -> BoomBoomEnchantmentHandler.setAmmo(sword, 25));
        hold(attacker, sword);

        // Eight hits fill the gauge to 8, and the attacker is told the weapon is ready.
        for (int i = 0; i < 8; i++) hit(attacker, target);
        assertEquals(8, call(() -> BoomBoomEnchantmentHandler.getKineticCharge(sword)));
        assertTrue(got(attacker, "PRÊT"), GameTestHelper.messages(attacker).toString());

        // The ninth hit at full charge detonates and spends all 25 ammo.
        GameTestHelper.run(() -> attacker.attack(target));
        GameTestHelper.tick(1);
        assertTrue(got(attacker, "DÉTONATION DÉCLENCHÉE"), GameTestHelper.messages(attacker).toString());
        assertTrue(call(() -> target.hasEffect(MobEffects.DARKNESS)), "the blast reaches the target");
        assertEquals(0, call(() -> BoomBoomEnchantmentHandler.getAmmo(sword)));
        // The gauge restarts; the blast's own hit on the target is no melee hit and charges nothing.
        assertEquals(0, call(() -> BoomBoomEnchantmentHandler.getKineticCharge(sword)));
        GameTestHelper.run(() -> target.setHealth(target.getMaxHealth()));
    }

    @Test
    void staticChargesOnEachHitThenChainsToTheNextTargetAtFullCharge() {
        ServerPlayer attacker = fresh("MiscStatic", false, 3540.5, 0.5);
        ServerPlayer first = fresh("MiscStaticA", false, 3541.5, 0.5);
        // The second target stands 4 blocks from the first and is never hit directly.
        ServerPlayer second = fresh("MiscStaticB", false, 3545.5, 0.5);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        GameTestHelper.run(() -> sword.enchant(GameTestHelper.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(EryndorrpCoreModEnchantments.STATIC).orElseThrow(), 3));
        hold(attacker, sword);

        hit(attacker, first);
        assertEquals(15, call(() -> StaticEnchantmentHandler.getCharge(sword)), "level 3 charges 15 a hit");
        // Seven hits at 15 each would make 105, but the charge stops at 100.
        for (int i = 0; i < 6; i++) hit(attacker, first);
        assertEquals(100, call(() -> StaticEnchantmentHandler.getCharge(sword)));
        assertEquals(20.0F, call(second::getHealth), 0.01F, "no chain while charging");

        // The hit made at full charge chains to the second target and resets the charge to 0.
        GameTestHelper.run(() -> attacker.attack(first));
        GameTestHelper.tick(1);
        assertEquals(0, call(() -> StaticEnchantmentHandler.getCharge(sword)));
        // Level 3 gives 4 + 2 × 3 = 10, so the untouched second target drops from 20 to 10.
        assertEquals(10.0F, call(second::getHealth), 0.01F, "the chain deals 4 + 2 x level");
        assertTrue(call(first::getHealth) < 10.0F, "the first target takes the 10 on top of the blow");
        assertTrue(call(() -> first.hasEffect(EryndorrpCoreModMobEffects.PARALYSIS) && second.hasEffect(EryndorrpCoreModMobEffects.PARALYSIS)));
        GameTestHelper.run(() -> second.setHealth(second.getMaxHealth()));
    }

    @Test
    void boomBoomPausesWhileDisabledAndWillNotFireWithoutAmmo() {
        ServerPlayer attacker = fresh("MiscBoomer", false, 3530.5, 0.5);
        ServerPlayer target = fresh("MiscBoomTarget", false, 3531.5, 0.5);
        ItemStack sword = boomBoomSword();
        GameTestHelper.run(() -> {
            // Charge 3 with the weapon disabled: the hit below leaves the charge at 3.
            BoomBoomEnchantmentHandler.setKineticCharge(sword, 3);
            BoomBoomEnchantmentHandler.setEnabled(sword, false);
        });
        hold(attacker, sword);
        hit(attacker, target);
        assertEquals(3, call(() -> BoomBoomEnchantmentHandler.getKineticCharge(sword)));

        GameTestHelper.run(() -> {
            BoomBoomEnchantmentHandler.setEnabled(sword, true);
            // Re-enabled at 8, the next hit would detonate. The sword never received ammo, so it
            // refuses and keeps 8.
            BoomBoomEnchantmentHandler.setKineticCharge(sword, 8);
        });
        hit(attacker, target);
        assertTrue(got(attacker, "Munition d'Artifice vide"), GameTestHelper.messages(attacker).toString());
        assertEquals(8, call(() -> BoomBoomEnchantmentHandler.getKineticCharge(sword)));
    }

    @Test
    void arrowMarkerPlacesAPrintWearsDownAndRotatesItOnSneak() {
        ServerPlayer p = fresh("MiscMarker", false, 3600.5, 0.5);
        ServerLevel level = call(p::serverLevel);
        // The wall is at z 3, so its north neighbour at z 2 is where a print on the north face
        // lands.
        BlockPos wall = new BlockPos(3600, 64, 3);
        BlockPos print = wall.north();
        ItemStack marker = new ItemStack(EryndorrpCoreModItems.ARROW_MARKER.get());
        try {
            GameTestHelper.run(() -> level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState()));
            hold(p, marker);
            // Using the marker on the top face leaves the block above as air.
            useOn(p, wall, Direction.UP, false);
            assertTrue(call(() -> level.getBlockState(wall.above()).isAir()), "a print goes on walls only");
            useOn(p, wall, Direction.NORTH, false);
            assertTrue(call(() -> level.getBlockState(print).is(EryndorrpCoreModBlocks.ARROW_MARK_PRINT.get())));
            ItemStack inHand = call(p::getMainHandItem);
            assertTrue(inHand.is(EryndorrpCoreModItems.ARROW_MARKER.get()));
            // Placing a print costs the marker one point of durability.
            assertEquals(1, inHand.getDamageValue());

            int before = call(() -> level.getBlockState(print).getValue(ArrowMarkPrintBlock.ROTATION));
            // Sneak-using the print turns it one step, wrapping 3 back to 0, without costing
            // durability.
            useOn(p, print, Direction.NORTH, true);
            assertEquals((before + 1) % 4, call(() -> level.getBlockState(print).getValue(ArrowMarkPrintBlock.ROTATION)));
            assertEquals(1, call(p::getMainHandItem).getDamageValue());
        } finally {
            GameTestHelper.run(() -> {
                level.setBlockAndUpdate(print, Blocks.AIR.defaultBlockState());
                level.setBlockAndUpdate(wall, Blocks.AIR.defaultBlockState());
            });
        }
    }

    @Test
    void blackDeviceLinksOnSneakAndSpendsDurabilityPerBeam() {
        ServerPlayer p = fresh("MiscBlack", false, 3700.5, 0.5);
        BlockPos linked = new BlockPos(3705, 64, 5);
        ItemStack device = new ItemStack(EryndorrpCoreModItems.BLACK_DEVICE.get());
        hold(p, device);

        // Sneak-using on a block links the device to that position and dimension.
        useOn(p, linked, true);
        assertTrue(got(p, "lié à: 3705,64,5 (minecraft:overworld)"), GameTestHelper.messages(p).toString());
        assertTrue(BlackDeviceItem.isLinked(device));

        // An unsneaked use fires a beam, costing one durability and storing the game time, within
        // 1 tick.
        use(p, false);
        assertEquals(1, device.getDamageValue());
        assertEquals(call(() -> p.level().getGameTime()), data(device).getLong("BLACK_LAST_USED"), 1);
    }

    @Test
    void blackDeviceWithoutLinkOrInAnotherDimensionDrawsNothing() {
        ServerPlayer p = fresh("MiscBlack", false, 3710.5, 0.5);
        ItemStack device = new ItemStack(EryndorrpCoreModItems.BLACK_DEVICE.get());
        hold(p, device);
        // With no link the use only sends a message.
        use(p, false);
        assertTrue(got(p, "aucun lien trouvé"), GameTestHelper.messages(p).toString());

        useOn(p, new BlockPos(3711, 64, 0), true);
        // Links first, then rewrites the stored dimension to the nether, so the player is now in
        // another dimension from the link.
        GameTestHelper.run(() -> CustomData.update(DataComponents.CUSTOM_DATA, device, t -> t.putString("BLACK_DIM", "minecraft:the_nether")));
        use(p, false);
        assertTrue(got(p, "autre dimension: minecraft:the_nether"), GameTestHelper.messages(p).toString());
        // Neither refused use cost durability.
        assertEquals(0, device.getDamageValue());
    }

    /** Shift-right-clicks the held container item and returns the chest menu it opened. */
    private static ChestMenu openHeld(ServerPlayer p) {
        // A sneak-use opens the held item's menu; the test fails if it is not a chest menu.
        use(p, true);
        return assertInstanceOf(ChestMenu.class, call(() -> p.containerMenu));
    }

    /** Shift-clicks the hotbar slot into the open 9x1 menu (hotbar slot i is menu slot 36 + i). */
    private static void shiftClickHotbar(ServerPlayer p, int hotbarSlot) {
        GameTestHelper.run(() -> p.containerMenu.clicked(36 + hotbarSlot, 0, ClickType.QUICK_MOVE, p));
    }

    @Test
    void quiverKeepsOnlyArrowsAndReloadsThem() {
        ServerPlayer p = fresh("MiscArcher", false, 3800.5, 0.5);
        ItemStack quiver = new ItemStack(EryndorrpCoreModItems.QUIVER.get());
        GameTestHelper.run(() -> {
            // The quiver sits in slot 0, the selected slot, so openHeld opens it.
            p.getInventory().setItem(0, quiver);
            p.getInventory().setItem(1, new ItemStack(Items.ARROW, 16));
            p.getInventory().setItem(2, new ItemStack(Items.STONE, 5));
        });
        openHeld(p);
        // Arrows go into the quiver; the stone is refused and stays as 5 in slot 2.
        shiftClickHotbar(p, 1);
        shiftClickHotbar(p, 2);
        assertEquals(5, call(() -> p.getInventory().getItem(2).getCount()));
        GameTestHelper.run(p::closeContainer);

        // The search finds all 16 arrows inside the quiver, while the inventory itself holds none.
        QuiverItem.ArrowSearchResult found = call(() -> QuiverItem.findArrow(p, null));
        assertEquals(16, found.arrowStack().getCount());
        assertEquals(0, call(() -> p.getInventory().countItem(Items.ARROW)));
        ChestMenu reopened = openHeld(p);
        // Reopening shows the arrows kept in the quiver's first slot.
        assertEquals(16, call(() -> reopened.getSlot(0).getItem().getCount()));
        GameTestHelper.run(p::closeContainer);
    }

    @Test
    void bowShootsAnArrowFromTheQuiver() {
        ServerPlayer p = fresh("MiscBowman", false, 3805.5, 0.5);
        GameTestHelper.run(() -> {
            p.getInventory().setItem(0, new ItemStack(EryndorrpCoreModItems.QUIVER.get()));
            p.getInventory().setItem(1, new ItemStack(Items.ARROW, 4));
        });
        openHeld(p);
        shiftClickHotbar(p, 1);
        GameTestHelper.run(() -> {
            p.closeContainer();
            // The bow goes into slot 1 and is selected; the quiver stays in slot 0 with the 4
            // arrows.
            p.getInventory().setItem(1, new ItemStack(Items.BOW));
            p.getInventory().selected = 1;
        });
        use(p, false);
        // Draws for 20 ticks before release, then checks that exactly one arrow owned by the
        // player is within 2 blocks.
        GameTestHelper.tick(20);
        GameTestHelper.run(p::releaseUsingItem);
        assertEquals(1, call(() -> p.level().getEntitiesOfClass(Arrow.class, p.getBoundingBox().inflate(2), a -> a.getOwner() == p).size()));
    }

    @Test
    void backpackStoresItemsButRefusesContainersAndItself() {
        ServerPlayer p = fresh("MiscHiker", false, 3810.5, 0.5);
        ItemStack backpack = new ItemStack(EryndorrpCoreModItems.ERYNDOR_BACKPACK.get());
        GameTestHelper.run(() -> {
            p.getInventory().setItem(0, backpack);
            p.getInventory().setItem(1, new ItemStack(Items.BREAD, 4));
            p.getInventory().setItem(2, new ItemStack(EryndorrpCoreModItems.QUIVER.get()));
        });
        ChestMenu menu = openHeld(p);
        // The bread is moved in; the quiver is refused and stays in slot 2.
        shiftClickHotbar(p, 1);
        shiftClickHotbar(p, 2);
        // Menu slot 36 is hotbar slot 0, the open backpack itself; clicking it must leave the
        // cursor empty.
        GameTestHelper.run(() -> menu.clicked(36, 0, ClickType.PICKUP, p));

        assertTrue(call(menu::getCarried).isEmpty(), "the open backpack cannot be picked up");
        assertTrue(call(() -> p.getInventory().getItem(2).is(EryndorrpCoreModItems.QUIVER.get())));
        CompoundTag stored = data(backpack);
        // 10 is the NBT compound type: the stored list holds one entry, the bread.
        assertEquals(1, stored.getList("Inventory", 10).size());
        assertTrue(stored.toString().contains("bread"), stored.toString());
        GameTestHelper.run(p::closeContainer);
    }

    /** Clicks the minigame's action button (120x24, centred, 156 px below the 340x220 window's top). */
    private static void pressKitButton(FirstAidKitMinigameScreen screen, boolean release) {
        // (340 − 120) / 2 = 110 plus half of 120 gives 170 = 12 + 158, the button's horizontal
        // centre.
        int x = (screen.width - 340) / 2 + 12 + 158;
        // The button's top is 156 px below the window's top, and 12 more is half its 24 px height.
        int y = (screen.height - 220) / 2 + 32 + 124 + 12;
        GameTestHelper.run(() -> {
            if (release) screen.mouseReleased(x, y, 0); else screen.mouseClicked(x, y, 0);
        });
    }

    @Test
    void firstAidKitMinigameWonHealsAndUsesUpTheKit() {
        ServerPlayer p = fresh(client().getGameProfile().getName(), false, 3900.5, 0.5);
        GameTestHelper.run(() -> {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EryndorrpCoreModItems.FIRST_AID_KIT.get()));
            p.setHealth(10.0F);
            // Food is lowered to 17 and set back to 20 at the end of the test.
            p.getFoodData().setFoodLevel(17);
            p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600, 0));
            Minecraft mc = Minecraft.getInstance();
            // Uses the kit through the client's game mode, which starts the long use leading to
            // the minigame.
            mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        });
        FirstAidKitMinigameScreen screen = null;
        // Waits up to 150 ticks for the screen to appear.
        for (int i = 0; i < 150 && screen == null; i++) {
            GameTestHelper.tick(1);
            if (call(() -> Minecraft.getInstance().screen) instanceof FirstAidKitMinigameScreen s) screen = s;
        }
        assertTrue(screen != null, "the minigame did not open after the 140-tick use");

        // Stage 1: the needle moves 4 per tick over 0..100 and back; click while it is in 40..60 (about ticks 12, 37, 62).
        GameTestHelper.tick(11);
        pressKitButton(screen, false);
        GameTestHelper.tick(25);
        pressKitButton(screen, false);
        GameTestHelper.tick(25);
        pressKitButton(screen, false);
        // Stage 2: ten quick pumps; stage 3: hold until the tension is in 75..85 (1.5 per tick), then release.
        for (int i = 0; i < 10; i++) pressKitButton(screen, false);
        // This press starts the hold; 53 ticks at 1.5 give 79.5, inside 75 to 85, when the release
        // comes.
        pressKitButton(screen, false);
        GameTestHelper.tick(53);
        pressKitButton(screen, true);
        GameTestHelper.tick(1);

        assertTrue(call(p::getMainHandItem).isEmpty(), "the kit is used up");
        // From 10 to 14, with weakness removed and the hemostatic buff added.
        assertEquals(14.0F, call(p::getHealth));
        assertFalse(call(() -> p.hasEffect(MobEffects.WEAKNESS)));
        assertTrue(call(() -> p.hasEffect(EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF)));
        // 45 ticks later the minigame screen has closed on its own.
        GameTestHelper.tick(45);
        assertNull(call(() -> Minecraft.getInstance().screen));
        GameTestHelper.run(() -> p.getFoodData().setFoodLevel(20));
    }

    @Test
    void firstAidKitHealsNothingWhenTheMinigameTimesOutOrNoKitIsHeld() {
        ServerPlayer p = fresh(client().getGameProfile().getName(), false, 3910.5, 0.5);
        GameTestHelper.run(() -> {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EryndorrpCoreModItems.FIRST_AID_KIT.get()));
            p.setHealth(10.0F);
            p.getFoodData().setFoodLevel(17);
            // Opens the minigame directly and never plays it.
            FirstAidKitMinigameScreen.open();
        });
        // After 345 ticks the screen has closed with no heal and the kit still in hand.
        GameTestHelper.tick(345);
        assertNull(call(() -> Minecraft.getInstance().screen));
        assertFalse(call(p::getMainHandItem).isEmpty());
        assertEquals(10.0F, call(p::getHealth));

        // Sends the completion message with an empty inventory; with no kit the server heals
        // nothing and adds no buff.
        GameTestHelper.run(() -> {
            p.getInventory().clearContent();
            PacketDistributor.sendToServer(new FirstAidKitCompleteMessage());
        });
        GameTestHelper.tick(1);
        assertEquals(10.0F, call(p::getHealth));
        assertFalse(call(() -> p.hasEffect(EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF)));
        GameTestHelper.run(() -> p.getFoodData().setFoodLevel(20));
    }

    @Test
    void vampireHorseFromItsEggDiesToOneStakeButOthersDoNot() {
        ServerPlayer hunter = fresh("MiscHunter", false, 4000.5, 0.5);
        ServerPlayer bystander = fresh("MiscStaked", false, 4001.5, 0.5);
        ServerLevel level = call(hunter::serverLevel);
        // Stone at y 63 gives the spawn egg a floor to spawn the horse on.
        BlockPos ground = new BlockPos(4000, 63, 2);
        try {
            GameTestHelper.run(() -> level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState()));
            hold(hunter, new ItemStack(EryndorrpCoreModItems.VAMPIRE_HORSE_SPAWN_EGG.get()));
            useOn(hunter, ground, false);
            // Takes the first vampire horse within 2 blocks of that floor.
            VampireHorseEntity horse = call(() -> level.getEntitiesOfClass(VampireHorseEntity.class, new AABB(ground).inflate(2)).get(0));
            assertEquals(30.0F, call(horse::getMaxHealth));

            ItemStack stakes = new ItemStack(EryndorrpCoreModItems.VAMPIRE_STAKE.get(), 2);
            hold(hunter, stakes);
            // A stake hit on a player neither kills them nor uses a stake.
            GameTestHelper.run(() -> hunter.attack(bystander));
            assertTrue(call(bystander::isAlive));
            assertEquals(2, stakes.getCount());

            // One stake hit kills the horse and uses one of the two stakes.
            GameTestHelper.run(() -> hunter.attack(horse));
            GameTestHelper.tick(1);
            assertFalse(call(horse::isAlive));
            assertEquals(1, stakes.getCount());
            assertTrue(got(hunter, "Le pieu transperce"), GameTestHelper.messages(hunter).toString());
        } finally {
            GameTestHelper.run(() -> level.setBlockAndUpdate(ground, Blocks.AIR.defaultBlockState()));
        }
    }

    @Test
    void mushroomsOnPodzolSpreadToFreePodzolNearPlayers() {
        ServerPlayer p = fresh("MiscForager", false, 4100.5, 0.5);
        ServerLevel level = call(p::serverLevel);
        BlockPos source = new BlockPos(4102, 64, 2);
        BlockPos lone = new BlockPos(4096, 64, 0);
        java.util.List<BlockPos> placed = new java.util.ArrayList<>();
        try {
            GameTestHelper.run(() -> {
                // A 5×5 podzol patch under the red mushroom; each air cell above it is recorded
                // for counting and cleanup.
                for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                    BlockPos pod = source.offset(dx, -1, dz);
                    level.setBlockAndUpdate(pod, Blocks.PODZOL.defaultBlockState());
                    placed.add(pod);
                    placed.add(pod.above());
                }
                level.setBlockAndUpdate(source, Blocks.RED_MUSHROOM.defaultBlockState());
                // The brown mushroom sits on stone, away from the podzol.
                level.setBlockAndUpdate(lone.below(), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(lone, Blocks.BROWN_MUSHROOM.defaultBlockState());
                placed.add(lone);
                placed.add(lone.below());
            });
            // Counts red mushrooms only among the recorded positions.
            java.util.function.Supplier<Long> mushrooms = () -> call(() -> placed.stream().filter(b -> level.getBlockState(b).is(Blocks.RED_MUSHROOM)).count());
            // Each 600-tick cycle spreads with a 1-in-4 chance; jump the clock from cycle to cycle.
            for (int cycle = 0; cycle < 60 && mushrooms.get() < 2; cycle++) {
                GameTestHelper.run(() -> {
                    ServerLevelData data = (ServerLevelData) level.getLevelData();
                    // Moves the clock to the last tick of the current 600-tick cycle. For example,
                    // time 1234 becomes (2 + 1) × 600 − 1 = 1799, so the next tick starts a new
                    // cycle.
                    data.setGameTime((data.getGameTime() / 600 + 1) * 600 - 1);
                    // Keeps the player at the same spot beside the patch on every cycle.
                    p.moveTo(4100.5, 64.0, 0.5, 0.0F, 0.0F);
                });
                GameTestHelper.tick(1);
            }
            // The loop stops once a second red mushroom appears: the source plus one spread onto
            // free podzol.
            assertEquals(2L, mushrooms.get());
            // The brown mushroom on stone is still the only one; it did not spread.
            assertEquals(1L, call(() -> placed.stream().filter(b -> level.getBlockState(b).is(Blocks.BROWN_MUSHROOM)).count()));
        } finally {
            // Resets every recorded position to air, including the podzol and stone.
            GameTestHelper.run(() -> placed.forEach(b -> level.setBlockAndUpdate(b, Blocks.AIR.defaultBlockState())));
        }
    }
}
