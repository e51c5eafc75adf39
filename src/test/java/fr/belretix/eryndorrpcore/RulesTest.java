/*
 * Checks the rules and edge cases that the core server features rest on, driving the game through
 * GameTestHelper. The rules covered are permission levels for command nodes, temperature zone
 * bounds and time windows, the temperature command's checks, knockout behaviour, mob targeting and
 * character profile handling. Before any test runs, a client player named Dev is created, so the
 * client's operator exists whichever test class runs first. Tests act through run, call or
 * command, advance ticks where the game must react, then assert on state or on the messages a
 * player has received. Each test that changes the world restores it in a finally block, covering
 * zones, day time and profiles.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.knockout.KnockoutManager;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;
import fr.belretix.eryndorrpcore.profile.CharacterProfile;
import fr.belretix.eryndorrpcore.profile.ProfileService;
import fr.belretix.eryndorrpcore.temperature.TemperatureType;
import fr.belretix.eryndorrpcore.temperature.TemperatureZone;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import fr.belretix.eryndorrpcore.world.TemperatureWorldData;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths the core server jobs rest on. */
class RulesTest {
    @BeforeAll
    static void startWithClient() {
        GameTestHelper.player("Dev"); // the client's player (operator), whatever class runs first
    }

    /**
     * Searches every message recorded for the player, not only recent ones, so an absence check
     * like the one on creative players holds only if no earlier message matched.
     */
    static boolean got(ServerPlayer p, String text) {
        return GameTestHelper.messages(p).stream().anyMatch(m -> m.contains(text));
    }

    @Test
    void permissionNodesNeedTheirLevelAndUnknownNodesTheHighest() {
        // A server command source whose permission level is replaced in each assertion with
        // withPermission.
        CommandSourceStack source = GameTestHelper.call(() -> GameTestHelper.server().createCommandSourceStack());
        // An unknown node is refused at level 3 and allowed at level 4, so unknown nodes need the
        // highest level.
        assertFalse(CommandPermissionProcedure.hasPermission(source.withPermission(3), "eryndorrp.no_such_node"));
        assertTrue(CommandPermissionProcedure.hasPermission(source.withPermission(4), "eryndorrp.no_such_node"));
        // The temperature node passes at level 2, setname fails at level 1, and characterMenu is
        // open at level 0.
        assertTrue(CommandPermissionProcedure.hasPermission(source.withPermission(2), "temperature"));
        assertFalse(CommandPermissionProcedure.hasPermission(source.withPermission(1), "eryndorrp.setname"));
        assertTrue(CommandPermissionProcedure.hasPermission(source.withPermission(0), "characterMenu"));
    }

    @Test
    void temperatureZoneBoundsDimensionAndDayNightEdges() {
        ServerLevel level = GameTestHelper.call(() -> GameTestHelper.server().overworld());
        ResourceLocation overworld = level.dimension().location();
        // The corners are given high-then-low here and low-then-high in the nether zone, so the
        // test also covers corner order; this zone is expected to act only during the night window
        // checked below.
        TemperatureZone night = new TemperatureZone("n", TemperatureType.COLD, overworld, new BlockPos(3, 70, 3), new BlockPos(-3, 60, -3), " NUIT");
        TemperatureZone nether = new TemperatureZone("o", TemperatureType.HOT, ResourceLocation.withDefaultNamespace("the_nether"),
                new BlockPos(-3, 60, -3), new BlockPos(3, 70, 3), "toujours");
        try {
            // Day time 13000 is the first tick of the night window that the assertions below test.
            GameTestHelper.run(() -> level.setDayTime(13000L));
            // The corner blocks count whole: block x 3 spans 3.0 to 4.0 and block y 70 spans 70.0
            // to 71.0, so 3.99 and 70.99 are inside, and z -3.0 is the edge of block -3.
            assertTrue(night.contains(level, 3.99, 70.99, -3.0), "both corner blocks are inside");
            // x 4.0 is the first point past block 3, and y 59.99 lies below block 60.
            assertFalse(night.contains(level, 4.0, 65.0, 0.0));
            assertFalse(night.contains(level, 0.0, 59.99, 0.0));
            // The nether zone is checked against the overworld level, and the test expects it to
            // match nothing there.
            assertFalse(nether.contains(level, 0.0, 65.0, 0.0), "a zone only acts in its own dimension");
            // Together with 13000, 22999 and 23000, this shows the window runs from 13000 to 22999
            // inclusive.
            GameTestHelper.run(() -> level.setDayTime(12999L));
            assertFalse(night.contains(level, 0.0, 65.0, 0.0));
            GameTestHelper.run(() -> level.setDayTime(22999L));
            assertTrue(night.contains(level, 0.0, 65.0, 0.0));
            GameTestHelper.run(() -> level.setDayTime(23000L));
            assertFalse(night.contains(level, 0.0, 65.0, 0.0));
            // 24000 × 3 + 18000 = 90000, whose time of day is 18000, inside the window.
            GameTestHelper.run(() -> level.setDayTime(24000L * 3 + 18000L));
            assertTrue(night.contains(level, 0.0, 65.0, 0.0), "later days count the same");
        } finally {
            // Restores morning so later tests do not run at night.
            GameTestHelper.run(() -> level.setDayTime(1000L));
        }
    }

    @Test
    void temperatureCommandRefusesUnknownTypesReplacesByNameAndSkipsCreativePlayers() {
        ServerPlayer p = GameTestHelper.player("RuleTemp", true);
        try {
            // tiede is not an accepted type, so the command must report "Type invalide" and store
            // no zone.
            GameTestHelper.command(p, "/temperature add ruletiede tiede 0 60 0 1 61 1");
            assertTrue(got(p, "Type invalide"), GameTestHelper.messages(p).toString());
            assertNull(GameTestHelper.call(() -> TemperatureWorldData.get(GameTestHelper.server()).getZone("ruletiede")));

            GameTestHelper.run(() -> {
                p.setGameMode(GameType.CREATIVE);
                // Creative mode at the zone's centre, to show that the zone has no effect there.
                p.teleportTo(2000.5, 64.0, 2000.5);
            });
            GameTestHelper.command(p, "/temperature add RuleZone chaud 1998 60 1998 2002 70 2002");
            // The second add uses the same name in another case and replaces the first; the lookup
            // by RULEZONE then finds the COLD one, so zone names are case-insensitive.
            GameTestHelper.command(p, "/temperature add rulezone froid 1998 60 1998 2002 70 2002");
            assertEquals(TemperatureType.COLD,
                    GameTestHelper.call(() -> TemperatureWorldData.get(GameTestHelper.server()).getZone("RULEZONE").getType()));
            // 40 ticks in creative with no cold message, then 20 ticks in survival that produce
            // one.
            GameTestHelper.tick(40);
            assertFalse(got(p, "zone froide"), "creative players feel no zone");
            GameTestHelper.run(() -> p.setGameMode(GameType.SURVIVAL));
            GameTestHelper.tick(20);
            assertTrue(got(p, "zone froide"), GameTestHelper.messages(p).toString());
        } finally {
            // Removes the zone by its lowercase name, which also matches RuleZone.
            GameTestHelper.command(p, "/temperature remove rulezone");
        }
    }

    @Test
    void knockoutSwitchesCreativeToSurvivalBleedingDoublesTheTimerAndHealingEndsIt() {
        ServerPlayer p = GameTestHelper.player("RuleDowned", true);
        GameTestHelper.run(() -> {
            p.teleportTo(-3020.5, 64.0, 3000.5);
            // Starting in creative shows that the knockout switches the player to survival.
            p.setGameMode(GameType.CREATIVE);
            p.setHealth(p.getMaxHealth());
            p.getFoodData().setFoodLevel(17);
        });
        GameTestHelper.command(p, "/knockout");
        assertTrue(KnockoutManager.isKnockedOut(p));
        assertFalse(GameTestHelper.call(p::isCreative));

        GameTestHelper.run(() -> p.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.BLEEDING, 400)));
        // ticksRemaining is read directly, off the game thread, before and after 10 ticks.
        int before = KnockoutManager.getKnockoutData(p.getUUID()).ticksRemaining;
        GameTestHelper.tick(10);
        // With bleeding active, 10 ticks take 20 off the timer, twice the normal rate.
        assertEquals(before - 20, KnockoutManager.getKnockoutData(p.getUUID()).ticksRemaining);

        // Healing to 10 is above the 2 HP threshold the message names, so after one tick the
        // knockout must end.
        GameTestHelper.run(() -> p.setHealth(10.0f));
        GameTestHelper.tick(1);
        assertFalse(KnockoutManager.isKnockedOut(p), "healed above 2 HP, the player gets up");
        assertTrue(GameTestHelper.call(p::getHealth) >= 10.0f);
    }

    @Test
    void mobsDoNotTargetADownedPlayer() {
        ServerPlayer p = GameTestHelper.player("RuleMobBait", true);
        Zombie z = GameTestHelper.call(() -> {
            p.setGameMode(GameType.SURVIVAL);
            p.teleportTo(-3060.5, 64.0, 3000.5);
            // The zombie is created but never added to the level; it only serves as the damage
            // source and the would-be attacker.
            Zombie zombie = EntityType.ZOMBIE.create(p.level());
            // A 30-point hit in survival is expected to knock the player out instead of killing
            // them.
            p.hurt(p.damageSources().mobAttack(zombie), 30.0f);
            // The target is set after the knockout, and the assertion below expects it to be
            // refused or cleared so that getTarget returns null.
            zombie.setTarget(p);
            return zombie;
        });
        assertTrue(KnockoutManager.isKnockedOut(p));
        assertNull(GameTestHelper.call(z::getTarget));
    }

    @Test
    void profileRulesForNamesUnknownIdsZeroHealthAndDeletion() {
        ServerPlayer p = GameTestHelper.player("RuleChar", true);
        CharacterProfile profile = GameTestHelper.call(() -> ProfileService.createNewProfile(p, "Cedric", "Cedric Lorn"));
        UUID id = profile.profileId();
        try {
            // A multi-word name is taken whole as the roleplay name.
            GameTestHelper.command(p, "/setname Sir Cedric");
            assertEquals("Sir Cedric", GameTestHelper.call(() -> ProfileService.getPlayerProfiles(p).get(0).roleplayName()));
            // The reset keyword restores the character's own name, Cedric, instead of being stored
            // as a name.
            GameTestHelper.command(p, "/setname reset");
            assertEquals("Cedric", GameTestHelper.call(() -> ProfileService.getRoleplayName(p)), "reset goes back to the character's name");

            GameTestHelper.run(() -> {
                p.getInventory().items.set(0, new ItemStack(Items.APPLE, 3));
                // An apple is placed in slot 0 first, so the assertions can show that loading an
                // unknown id leaves both the active profile and the inventory untouched.
                ProfileService.loadProfile(p, UUID.randomUUID());
            });
            assertEquals(id, GameTestHelper.call(() -> ProfileService.getActiveProfileId(p)));
            assertTrue(GameTestHelper.call(() -> p.getInventory().items.get(0).is(Items.APPLE)), "an unknown id changes nothing");

            GameTestHelper.run(() -> {
                CharacterProfile c = ProfileService.getPlayerProfiles(p).get(0);
                // Rebuilds the record with every field copied except health, which is set to 0.
                ProfileService.updateProfile(p, new CharacterProfile(c.profileId(), c.characterName(), c.roleplayName(), c.sex(), c.age(),
                        c.height(), c.job(), c.iconKey(), 0.0f, c.lastPosition(), c.lastDimension(), c.inventory(), c.armor(),
                        c.offhand(), c.idCardData()));
                ProfileService.loadProfile(p, id);
            });
            assertEquals(1.0f, GameTestHelper.call(p::getHealth), "a profile saved at 0 health loads alive");
        } finally {
            // Deletes the character even if an assertion fails; the checks after the finally block
            // then cover what deletion does.
            GameTestHelper.run(() -> ProfileService.deleteProfile(p, id));
        }
        assertNull(GameTestHelper.call(() -> ProfileService.getActiveProfileId(p)));
        // Slot 8 is where the test expects the character's card to have been, and it must be empty
        // after deletion.
        assertTrue(GameTestHelper.call(() -> p.getInventory().items.get(8).isEmpty()), "the deleted character's card is taken back");
        // With no active character, the roleplay name falls back to the account name.
        assertEquals("RuleChar", GameTestHelper.call(() -> ProfileService.getRoleplayName(p)));
    }
}
