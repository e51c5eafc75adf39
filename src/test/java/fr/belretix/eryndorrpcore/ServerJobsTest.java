/*
 * Drives the running game the way a player would and then reads the results back through the mod's
 * own services, the player's state and the messages recorded for each player. It types commands,
 * sends client payloads, presses keys and mouse buttons, attacks and ticks the server. All tests
 * share one server and the players GameTestHelper hands out by name. Tests that change the clock,
 * a config value, a zone or profiles restore them in a finally block. Time is counted in ticks at
 * 20 a second, so each claim about seconds below is traced as a tick count. placed() puts players
 * in a known survival state far from spawn before the knockout tests.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.client.gui.CharacterListScreen;
import fr.belretix.eryndorrpcore.config.RPKnockoutConfig;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModKeyMappings;
import fr.belretix.eryndorrpcore.knockout.KnockoutManager;
import fr.belretix.eryndorrpcore.network.profile.CreateCharacterRequestMessage;
import fr.belretix.eryndorrpcore.network.profile.LoadCharacterProfileRequestMessage;
import fr.belretix.eryndorrpcore.profile.CharacterProfile;
import fr.belretix.eryndorrpcore.profile.ProfileService;
import fr.belretix.eryndorrpcore.system.StaffSpyManager;
import fr.belretix.eryndorrpcore.temperature.TemperatureType;
import fr.belretix.eryndorrpcore.temperature.TemperatureZone;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import fr.belretix.eryndorrpcore.world.TemperatureWorldData;
import java.io.File;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's core server jobs, each typed or sent as the game would, then read back through the mod's own code. */
class ServerJobsTest {
    @BeforeAll
    static void startWithClient() {
        GameTestHelper.player("Dev"); // the client's player (operator), whatever class runs first
    }

    /**
     * True when any message recorded for p has this kind, such as "system" or "action_bar", and
     * contains text as a substring. It scans the whole record, so messages from earlier steps of
     * the same test also match.
     */
    static boolean got(ServerPlayer p, String kind, String text) {
        return GameTestHelper.received(p).stream().anyMatch(r -> r.kind().equals(kind) && r.text().contains(text));
    }

    @Test
    void setNameSetsAndResetsTheRoleplayName() {
        ServerPlayer p = GameTestHelper.player("SrvNamer", true);
        // The command takes the rest of the line, so both words become the roleplay name.
        GameTestHelper.command(p, "/setname Jean Dupont");
        assertEquals("Jean Dupont", GameTestHelper.call(() -> ProfileService.getRoleplayName(p)));
        // The reply must echo the new name. The recorded messages are the failure text, so a
        // failing run shows what the player actually got.
        assertTrue(got(p, "system", "Jean Dupont"), GameTestHelper.messages(p).toString());

        // "reset" is a keyword and not a name: afterwards the roleplay name falls back to the
        // account name, SrvNamer.
        GameTestHelper.command(p, "/setname reset");
        assertEquals("SrvNamer", GameTestHelper.call(() -> ProfileService.getRoleplayName(p)));
    }

    @Test
    void operatorCommandsAreRefusedToNonOperatorsButLevelZeroOnesAreNot() {
        ServerPlayer user = GameTestHelper.player("SrvUser", false);
        ServerPlayer op = GameTestHelper.player("SrvStaff", true);
        // The record is emptied first so the three refusals below are counted from nothing.
        GameTestHelper.clearMessages(user);

        // These three commands need operator rights. A non-operator gets the vanilla
        // unknown-command reply, as if they did not exist.
        GameTestHelper.command(user, "/staffspy");
        GameTestHelper.command(user, "/temperature list");
        GameTestHelper.command(user, "/playerfog enable SrvUser 2 10");
        List<ServerGamePacketListenerImpl.Received> refusals = GameTestHelper.received(user);
        // Exactly 3 replies start with the vanilla error text, one per command.
        assertEquals(3, refusals.stream().filter(r -> r.text().startsWith("Unknown or incomplete command")).count(), refusals.toString());
        // The refused /staffspy must not have switched spy mode on.
        assertFalse(GameTestHelper.call(() -> StaffSpyManager.isStaffSpyActive(user)));

        // /roll has no operator requirement, so the same non-operator gets a [ROLL] reply.
        GameTestHelper.command(user, "/roll 20");
        assertTrue(got(user, "system", "[ROLL]"), GameTestHelper.messages(user).toString());

        // The same commands from an operator run: spy mode turns on and /temperature list answers.
        GameTestHelper.command(op, "/staffspy");
        assertTrue(GameTestHelper.call(() -> StaffSpyManager.isStaffSpyActive(op)));
        GameTestHelper.command(op, "/temperature list");
        assertTrue(got(op, "system", "temperature"), GameTestHelper.messages(op).toString());
        GameTestHelper.command(op, "/staffspy");
    }

    @Test
    void coldZoneAddedByCommandReachesThePlayerOnlyAtNight() {
        ServerPlayer p = GameTestHelper.player("SrvTemp", true);
        ServerLevel level = GameTestHelper.call(p::serverLevel);
        try {
            GameTestHelper.run(() -> {
                // The player is placed inside the zone added below (x and z from 998 to 1002, y
                // from 60 to 70). Time of day 1000 is daytime.
                p.setGameMode(GameType.SURVIVAL);
                p.teleportTo(1000.5, 64.0, 1000.5);
                level.setDayTime(1000L);
            });
            // As used here, the arguments are the zone id, the type (froid), two opposite corners
            // and the time condition (nuit).
            GameTestHelper.command(p, "/temperature add srvnuit froid 1002 70 1002 998 60 998 nuit");
            GameTestHelper.tick(40);
            // After 40 daytime ticks, no "zone froide" action bar message may have been sent.
            assertFalse(got(p, "action_bar", "zone froide"), "a night zone must stay off by day");

            // Time 18000 is night. The 20 ticks that follow give the zone check time to reach the
            // action bar.
            GameTestHelper.run(() -> level.setDayTime(18000L));
            GameTestHelper.tick(20);
            assertTrue(got(p, "action_bar", "zone froide"), GameTestHelper.messages(p).toString());

            // x 1010.5 lies outside the 998 to 1002 range, so the player now reads as being in a
            // neutral zone.
            GameTestHelper.run(() -> p.teleportTo(1010.5, 64.0, 1000.5));
            GameTestHelper.tick(20);
            assertTrue(got(p, "action_bar", "zone neutre"), GameTestHelper.messages(p).toString());
        } finally {
            // Removes the zone and puts the clock back to day, so later tests do not meet a night
            // zone.
            GameTestHelper.command(p, "/temperature remove srvnuit");
            GameTestHelper.run(() -> level.setDayTime(1000L));
        }
    }

    @Test
    void temperatureZoneSurvivesTheWorldSave() {
        ServerPlayer p = GameTestHelper.player("SrvTemp", true);
        ServerLevel level = GameTestHelper.call(p::serverLevel);
        try {
            // The id is added in lower case and looked up below as SRVSAVED, so the test relies on
            // stored ids being upper-cased. The corners are given as 5 and -5, high corner first.
            GameTestHelper.command(p, "/temperature add srvsaved chaud 5 60 5 -5 70 -5 jour");
            TemperatureZone loaded = GameTestHelper.call(() -> {
                // The save is forced first; then a new DimensionDataStorage over the same data
                // folder reads the file back. The zone checked therefore comes from disk, not from
                // the live object, and its name key must match the one the mod saves under.
                level.getDataStorage().save();
                File dataDir = GameTestHelper.server().getWorldPath(LevelResource.ROOT).resolve("data").toFile();
                DimensionDataStorage reread = new DimensionDataStorage(dataDir, GameTestHelper.server().registryAccess());
                return reread.get(TemperatureWorldData.factory(), "eryndorrp_temperature_zones").getZone("SRVSAVED");
            });
            assertNotNull(loaded);
            // "chaud" maps to HOT, while the time condition keeps its raw text "jour".
            assertEquals(TemperatureType.HOT, loaded.getType());
            assertEquals("jour", loaded.getTimeCondition());
            GameTestHelper.run(() -> level.setDayTime(1000L));
            // By day, the point at x -4.5, y 69.9, z 5.9 is inside. z 5.9 counts, so the corner
            // block at 5 is covered up to 6.
            assertTrue(GameTestHelper.call(() -> loaded.contains(level, -4.5, 69.9, 5.9)));
            // x 6.0 is outside: the edge at 6 itself is excluded.
            assertFalse(GameTestHelper.call(() -> loaded.contains(level, 6.0, 65.0, 0.0)));
            GameTestHelper.run(() -> level.setDayTime(14000L));
            // At time 14000, which is night, the "jour" condition fails and even the centre of the
            // zone reports no containment.
            assertFalse(GameTestHelper.call(() -> loaded.contains(level, 0.0, 65.0, 0.0)));
        } finally {
            // Removes the zone and saves again, so the file on disk no longer holds it either.
            GameTestHelper.command(p, "/temperature remove srvsaved");
            GameTestHelper.run(() -> {
                level.setDayTime(1000L);
                level.getDataStorage().save();
            });
        }
    }

    @Test
    void characterProfilesKeepFieldsAndInventoryAcrossSwitches() {
        // Dev is the player the client controls, so payloads sent from the client below arrive as
        // Dev.
        ServerPlayer dev = GameTestHelper.player("Dev");
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        // Counted before and compared at the end: the profile switches must add no network errors.
        int errors = GameTestHelper.networkErrors().size();
        try {
            GameTestHelper.run(() -> {
                // Both creations are sent as the client's creation screen would send them. The
                // later one, b, ends up active.
                PacketDistributor.sendToServer(new CreateCharacterRequestMessage(a, "Aldric", "Aldric Voss", "Homme", "34 ans", "1m80", "Forgeron", "star"));
                PacketDistributor.sendToServer(new CreateCharacterRequestMessage(b, "Brune", "Brune Hal", "Femme", "27 ans", "1m65", "Herboriste", "moon"));
            });
            // Two ticks let the server handle both payloads and the client receive the reply that
            // opens the character list.
            GameTestHelper.tick(2);
            assertEquals(b, GameTestHelper.call(() -> ProfileService.getActiveProfileId(dev)));
            assertTrue(GameTestHelper.call(() -> Minecraft.getInstance().screen) instanceof CharacterListScreen);

            GameTestHelper.run(() -> PacketDistributor.sendToServer(new LoadCharacterProfileRequestMessage(a)));
            GameTestHelper.tick(2);
            // The diamonds are placed while a is active, so switching away must store them with
            // a's profile.
            GameTestHelper.run(() -> dev.getInventory().items.set(0, new ItemStack(Items.DIAMOND, 5)));
            GameTestHelper.run(() -> PacketDistributor.sendToServer(new LoadCharacterProfileRequestMessage(b)));
            GameTestHelper.tick(2);
            // Loading b swaps the inventory out, so slot 0 no longer holds a's diamonds.
            assertFalse(GameTestHelper.call(() -> dev.getInventory().items.get(0).is(Items.DIAMOND)), "B must not carry A's items");
            assertEquals("Brune Hal", GameTestHelper.call(() -> ProfileService.getRoleplayName(dev)));

            GameTestHelper.run(() -> PacketDistributor.sendToServer(new LoadCharacterProfileRequestMessage(a)));
            GameTestHelper.tick(2);
            // Back on a: its stored inventory returns with the same 5 diamonds. A copy is read so
            // later changes to the slot cannot alter the checked stack.
            ItemStack back = GameTestHelper.call(() -> dev.getInventory().items.get(0).copy());
            assertEquals(Items.DIAMOND, back.getItem());
            assertEquals(5, back.getCount());
            assertEquals("Aldric Voss", GameTestHelper.call(() -> ProfileService.getRoleplayName(dev)));
            // The stored record for a keeps every field given at creation, not only the roleplay
            // name.
            CharacterProfile stored = GameTestHelper.call(() -> ProfileService.getPlayerProfiles(dev).stream()
                    .filter(x -> x.profileId().equals(a)).findFirst().orElseThrow());
            assertEquals("Aldric", stored.characterName());
            assertEquals("Forgeron", stored.job());
            assertEquals("34 ans", stored.age());
            assertEquals("star", stored.iconKey());
            assertEquals(errors, GameTestHelper.networkErrors().size(), GameTestHelper.networkErrors().toString());
        } finally {
            // Deletes both profiles, empties slot 0 and closes the screen, since Dev is shared
            // with every other test.
            GameTestHelper.run(() -> {
                ProfileService.deleteProfile(dev, a);
                ProfileService.deleteProfile(dev, b);
                dev.getInventory().items.set(0, ItemStack.EMPTY);
                Minecraft.getInstance().setScreen(null);
            });
        }
    }

    @Test
    void knockoutDownsThePlayerDamageEatsTheTimerReviveAndTimeoutKill() {
        ServerPlayer p = GameTestHelper.player("SrvDowned", true);
        // The config value is saved so the finally block can restore it after the test sets it to
        // 10 below.
        int oldTimer = RPKnockoutConfig.DOWNED_TIMER_SECONDS.get();
        try {
            GameTestHelper.run(() -> {
                p.setGameMode(GameType.SURVIVAL);
                p.teleportTo(-3000.5, 64.0, 3000.5); // away from the spawn, where others would pick up its drops
                p.setHealth(p.getMaxHealth());
                // The food level is set to 20 so the player is fed.
                p.getFoodData().setFoodLevel(20); // fed: the game rule the mod turns off keeps it from healing out of the knockout
            });
            // /knockout leaves the player at 1 health in the swimming pose.
            GameTestHelper.command(p, "/knockout");
            assertTrue(KnockoutManager.isKnockedOut(p));
            assertEquals(1.0f, GameTestHelper.call(p::getHealth));
            assertEquals(Pose.SWIMMING, GameTestHelper.call(p::getPose));

            GameTestHelper.tick(6);
            // After a few ticks the remaining timer is read as the baseline for the damage check.
            int before = KnockoutManager.getKnockoutData(p.getUUID()).ticksRemaining;
            // Damage taken while downed does not lower health below 1; it is taken off the timer
            // instead. 4 damage × 0.2 s = 0.8 s, which is 16 ticks at 20 a second.
            GameTestHelper.run(() -> p.hurt(p.damageSources().generic(), 4.0f));
            assertEquals(1.0f, GameTestHelper.call(p::getHealth));
            assertEquals(before - 16, KnockoutManager.getKnockoutData(p.getUUID()).ticksRemaining, "4 damage x 0.2 = 0.8 s");

            // /revive ends the knockout and restores full health.
            GameTestHelper.command(p, "/revive");
            assertFalse(KnockoutManager.isKnockedOut(p));
            assertEquals(p.getMaxHealth(), GameTestHelper.call(p::getHealth));

            // A 10 s timer is 200 ticks.
            GameTestHelper.run(() -> RPKnockoutConfig.DOWNED_TIMER_SECONDS.set(10));
            GameTestHelper.command(p, "/knockout");
            // After 190 ticks, which is under 200, the player must still be alive.
            GameTestHelper.tick(190);
            assertTrue(GameTestHelper.call(p::isAlive), "the 10 s timer must not run out early");
            // 15 more ticks make 205, past 200: the timer runs out, the player dies and the
            // knockout state ends with it.
            GameTestHelper.tick(15);
            assertFalse(GameTestHelper.call(p::isAlive));
            assertFalse(KnockoutManager.isKnockedOut(p));
        } finally {
            GameTestHelper.run(() -> RPKnockoutConfig.DOWNED_TIMER_SECONDS.set(oldTimer));
        }
    }

    @Test
    void aLethalHitDownsThePlayerAndKillStillKills() {
        ServerPlayer p = GameTestHelper.player("SrvLethal", true);
        ServerPlayer hitter = GameTestHelper.player("SrvHitter", true);
        GameTestHelper.run(() -> {
            p.setGameMode(GameType.SURVIVAL);
            p.teleportTo(-3040.5, 64.0, 3000.5);
            // At 0.5 health any hit from another player is lethal. Instead of dying, the player is
            // downed at 1 health.
            p.setHealth(0.5f);
            hitter.attack(p);
        });
        assertTrue(KnockoutManager.isKnockedOut(p));
        assertEquals(1.0f, GameTestHelper.call(p::getHealth));
        // kill() is not caught by the knockout: the player dies.
        GameTestHelper.run(p::kill);
        assertFalse(GameTestHelper.call(p::isAlive));
    }

    /** The player at (x, 64, z) facing +z, in survival, healthy and fed, knocked out when asked. */
    static ServerPlayer placed(ServerPlayer p, double x, double z, boolean down) {
        GameTestHelper.run(() -> {
            p.setGameMode(GameType.SURVIVAL);
            // Yaw 0 faces +z and pitch 30 looks down. The tests below place the other player two
            // blocks further along +z, in front of this one.
            p.moveTo(x, 64.0, z, 0.0f, 30.0f);
            p.setHealth(p.getMaxHealth());
            p.getFoodData().setFoodLevel(20);
            // Clears effects such as glowing left by earlier steps, since glowing is what the
            // call-for-help test checks.
            p.removeAllEffects();
            // The screen is closed so key and mouse input go to the game rather than to a menu.
            Minecraft.getInstance().setScreen(null);
        });
        if (down) {
            GameTestHelper.command(p, "/knockout");
        }
        return p;
    }

    @Test
    void theDownedClientCallsForHelpWithACooldownAndGivesUpByHoldingItsKey() {
        // The mirrored server player is the one the client's keys act on, so the presses below
        // affect c.
        ServerPlayer c = placed(GameTestHelper.call(() -> Minecraft.getInstance().getMirroredServerPlayer()), -3080.5, 3000.5, true);
        KeyboardHandler keys = Minecraft.getInstance().keyboardHandler;
        int giveUp = EryndorrpCoreModKeyMappings.GIVE_UP.getKey().getValue();
        // Each call presses the key once and ticks once, so the request reaches the server before
        // the check.
        Runnable callForHelp = () -> {
            GameTestHelper.run(() -> keys.press(EryndorrpCoreModKeyMappings.CALL_FOR_HELP.getKey().getValue()));
            GameTestHelper.tick(1);
        };
        callForHelp.run();
        assertTrue(GameTestHelper.call(() -> c.hasEffect(MobEffects.GLOWING)));
        // By the second call, 1 + 70 + 1 = 72 ticks have passed. That is past the 60-tick glow but
        // inside the 120-tick cooldown, so no new glow starts.
        GameTestHelper.tick(70);
        callForHelp.run();
        assertFalse(GameTestHelper.call(() -> c.hasEffect(MobEffects.GLOWING)), "the 3 s glow is over and the 6 s cooldown is not");
        // 50 more ticks bring the total since the first call to about 123, past the 120-tick
        // cooldown, so the call works again.
        GameTestHelper.tick(50);
        callForHelp.run();
        assertTrue(GameTestHelper.call(() -> c.hasEffect(MobEffects.GLOWING)));

        try {
            // A raw press with no release keeps the give-up key held down.
            GameTestHelper.run(() -> keys.keyPress(0L, giveUp, 0, KeyboardHandler.PRESS, 0));
            // After 35 ticks of holding, which is short of 40 (2 s), the player is still down.
            GameTestHelper.tick(35);
            assertTrue(KnockoutManager.isKnockedOut(c), "2 s of holding are needed");
            // 7 more ticks make 42, past 40: the player gives up and dies.
            GameTestHelper.tick(7);
            assertFalse(KnockoutManager.isKnockedOut(c));
            // Respawning replaces the server player, so the old object c is marked removed.
            assertTrue(GameTestHelper.call(c::isRemoved), "dead, then respawned");
        } finally {
            // The key is released in finally so it is not left held for later tests.
            GameTestHelper.run(() -> keys.keyPress(0L, giveUp, 0, KeyboardHandler.RELEASE, 0));
        }
    }

    @Test
    void holdingUseOnADownedPlayerRevivesHimAndCostsTheRescuerFood() {
        ServerPlayer c = placed(GameTestHelper.call(() -> Minecraft.getInstance().getMirroredServerPlayer()), -3100.5, 3000.5, false);
        // The downed player stands two blocks along +z from the rescuer, in front of where
        // placed() aims the rescuer's view.
        ServerPlayer down = placed(GameTestHelper.player("SrvCollapsed", true), -3100.5, 3002.5, true);
        try {
            // Button 1 is pressed with action 1 and no release, so the use button stays held.
            GameTestHelper.run(() -> Minecraft.getInstance().mouseHandler.onPress(0L, 1, 1, 0));
            GameTestHelper.tick(150);
            // After 150 ticks, short of 160 (8 s), the player is still down.
            assertTrue(KnockoutManager.isKnockedOut(down), "8 s of care are needed");
            // 15 more ticks make 165, past 160, and the revive completes.
            GameTestHelper.tick(15);
            assertFalse(KnockoutManager.isKnockedOut(down));
            // A revive by care leaves 6 health, unlike /revive, which restores full health.
            assertEquals(6.0f, GameTestHelper.call(down::getHealth));
            // The rescuer's food drops from 20 to 16.
            assertEquals(16, GameTestHelper.call(() -> c.getFoodData().getFoodLevel()));
        } finally {
            // Action 0 releases the button.
            GameTestHelper.run(() -> Minecraft.getInstance().mouseHandler.onPress(0L, 1, 0, 0));
        }
    }

    @Test
    void aFinisherNeedsThreeSecondsCrouchedBeforeTheHitKills() {
        ServerPlayer killer = placed(GameTestHelper.player("SrvExecutioner", true), -3120.5, 3000.5, false);
        ServerPlayer down = placed(GameTestHelper.player("SrvExecuted", true), -3120.5, 3002.5, true);
        // Each hit is followed by a tick so the action bar reply is recorded.
        Runnable hit = () -> {
            GameTestHelper.run(() -> killer.attack(down));
            GameTestHelper.tick(1);
        };
        hit.run();
        // A standing hit only tells the killer to crouch, and the victim stays down.
        assertTrue(got(killer, "action_bar", "Accroupissez-vous"), GameTestHelper.messages(killer).toString());

        GameTestHelper.run(() -> killer.setShiftKeyDown(true));
        // 40 ticks crouched (2 s) is short of 60 (3 s), so this hit only reports the time left.
        GameTestHelper.tick(40);
        hit.run();
        assertTrue(got(killer, "action_bar", "Restez accroupi encore"), GameTestHelper.messages(killer).toString());
        assertTrue(KnockoutManager.isKnockedOut(down));
        // 20 more ticks make 60 crouched ticks, so this hit is the finishing blow.
        GameTestHelper.tick(20);
        hit.run();
        GameTestHelper.run(() -> killer.setShiftKeyDown(false));
        assertTrue(got(killer, "action_bar", "Coup de grâce"), GameTestHelper.messages(killer).toString());
        // The victim is no longer downed; it died and respawned, so its old object is removed.
        assertFalse(KnockoutManager.isKnockedOut(down));
        assertTrue(GameTestHelper.call(down::isRemoved), "dead, then respawned");
    }
}
