/*
 * Checks what a player keeps through death and respawn, and how the client's temperature and
 * blood-rain state follow a respawn or a dimension change, on a running server with its client.
 * Each test acts on the game thread through GameTestHelper.run, call or command, advances ticks so
 * the game processes the change, then reads server or client state back. The client helper puts
 * the mirrored client player in survival in the overworld at a given x, and toLevel moves it to
 * another dimension. Each test works at its own x (5000, 5100, 5200, 5300), which keeps its zones
 * apart from the others. Zones and weather created by a test are removed in finally blocks, so
 * later tests start without them.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.client.temperature.ClientTemperatureState;
import fr.belretix.eryndorrpcore.client.weather.ClientBloodRainState;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.knockout.KnockoutManager;
import fr.belretix.eryndorrpcore.mutation.CharonXMutation;
import fr.belretix.eryndorrpcore.mutation.CharonXMutationEvents;
import fr.belretix.eryndorrpcore.profile.ProfileService;
import fr.belretix.eryndorrpcore.temperature.TemperatureType;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import java.util.UUID;
import java.util.concurrent.Callable;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Death and respawn (what the mod carries to the new player) and dimension changes, as the game runs them. */
class RespawnJobsTest {
    /**
     * Wraps GameTestHelper.call so that game state is read through it; every read in this class
     * passes through this helper or GameTestHelper.run.
     */
    private static <T> T call(Callable<T> task) {
        return GameTestHelper.call(task);
    }

    /**
     * Looks the name up in the server's player list on each call, so after a respawn it returns
     * the new ServerPlayer object and not the one captured before death.
     */
    private static ServerPlayer byName(String name) {
        return call(() -> GameTestHelper.server().getPlayerList().getPlayerByName(name));
    }

    /** The player the client mirrors, in survival at (x, 64, 0.5) in the overworld. */
    private static ServerPlayer client(double x) {
        GameTestHelper.start();
        // The ServerPlayer behind the client is fetched through call, like every other game read
        // here.
        ServerPlayer c = call(() -> Minecraft.getInstance().getMirroredServerPlayer());
        GameTestHelper.run(() -> {
            c.setGameMode(GameType.SURVIVAL);
            c.teleportTo(c.server.overworld(), x, 64.0, 0.5, 0F, 0F);
        });
        // One tick lets the game mode change and the teleport take effect before the caller reads
        // anything.
        GameTestHelper.tick(1);
        return c;
    }

    /** Moves the player to (x, 64, 0.5) in another level, as a portal or /tp to another dimension does. */
    private static void toLevel(ServerPlayer p, ResourceKey<Level> level, double x) {
        // Passing a different ServerLevel to teleportTo moves the player across dimensions; the
        // tick afterwards lets the client receive the change.
        GameTestHelper.run(() -> p.teleportTo(p.server.getLevel(level), x, 64.0, 0.5, 0F, 0F));
        GameTestHelper.tick(1);
    }

    @Test
    void deathAndRespawnKeepTheCharacterAndItsMutationAndEndTheKnockout() {
        ServerPlayer p = GameTestHelper.login("RspChar", true);
        UUID profile = call(() -> {
            // Moves the player to x 5000.5 before the profile is created.
            p.moveTo(5000.5, 64.0, 0.5);
            ProfileService.createNewProfile(p, "RspChar", "Rsp Char");
            // Using the mutation heart gives the character the COEUR_RENFORCE mutation, which the
            // end of the test expects at level 1 with its health bonus.
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EryndorrpCoreModItems.MUTATION_HEART_REINFORCED.get()));
            p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
            // The active profile id is captured now so it can be compared with the respawned
            // player's id.
            return ProfileService.getActiveProfileId(p);
        });
        GameTestHelper.command(p, "/ko");
        assertTrue(call(() -> KnockoutManager.isKnockedOut(p)));

        // Hit while downed: the survival timer runs out and the player is finished.
        GameTestHelper.run(() -> {
            // Clearing the hurt cooldown keeps the earlier damage's invulnerability window from
            // reducing or absorbing this hit.
            p.invulnerableTime = 0;
            p.hurt(p.damageSources().generic(), 700.0F);
        });
        assertTrue(call(p::isDeadOrDying));
        // Three ticks are given for the death and the respawn to complete.
        GameTestHelper.tick(3);

        ServerPlayer q = byName("RspChar");
        assertNotSame(p, q, "respawned as a new player");
        assertTrue(call(() -> p.isRemoved() && q.isAlive()));
        assertFalse(call(() -> KnockoutManager.isKnockedOut(q)));
        ServerLevel overworld = call(() -> q.server.overworld());
        assertSame(overworld, call(q::serverLevel));
        // The respawned player stands at the world spawn, not at x 5000 where it died.
        assertEquals(call(overworld::getSharedSpawnPos), call(q::blockPosition), "at the world spawn");
        assertEquals(profile, call(() -> ProfileService.getActiveProfileId(q)), "still playing the same character");
        // Still exactly one profile, so the respawn did not create a second character.
        assertEquals(1, call(() -> ProfileService.getPlayerProfiles(q).size()));
        assertEquals(1, call(() -> CharonXMutationEvents.getMutationManager(q).getMutationLevel(CharonXMutation.COEUR_RENFORCE)));
        // 22 is the vanilla maximum of 20 plus 2, which the test expects from the mutation's
        // bonus.
        assertEquals(22.0, call(() -> (double) q.getMaxHealth()), 0.001, "the mutation's bonus is applied again");
    }

    @Test
    void theClientFollowsItsRespawnedPlayerAndItsTemperatureResets() {
        ServerPlayer op = GameTestHelper.login("RspTempOp", true);
        ServerPlayer c = client(5100.5);
        try {
            // The zone's two corners, (5102, 70, 2) and (5098, 60, -2), enclose the client at
            // (5100.5, 64, 0.5).
            GameTestHelper.command(op, "/temperature add rspfroid froid 5102 70 2 5098 60 -2");
            // The 21-tick wait lets the zone be applied and the client's temperature state be
            // updated before it is read.
            GameTestHelper.tick(21);
            assertEquals(TemperatureType.COLD, call(ClientTemperatureState::getTemperature));

            GameTestHelper.run(() -> {
                c.invulnerableTime = 0;
                c.hurt(c.damageSources().genericKill(), 1000.0F);
            });
            GameTestHelper.tick(3);

            // The player is looked up by UUID because the respawned player is a different object
            // from c.
            ServerPlayer n = call(() -> GameTestHelper.server().getPlayerList().getPlayer(c.getUUID()));
            assertNotSame(c, n);
            assertSame(n, call(() -> Minecraft.getInstance().player.getServerPlayer()), "the client's player mirrors the new one");
            assertEquals(call(n::getMaxHealth), call(() -> Minecraft.getInstance().player.getHealth()));
            // The network connection must now point at the new player object.
            assertSame(n, call(() -> n.connection.player));
            assertEquals(TemperatureType.NONE, call(ClientTemperatureState::getTemperature), "reset on respawn");
        } finally {
            // Runs even when an assertion fails, so the zone does not leak into other tests.
            GameTestHelper.command(op, "/temperature remove rspfroid");
        }
    }

    @Test
    void changingDimensionTurnsTheClientsBloodRainTintOffAndBackOn() {
        ServerPlayer op = GameTestHelper.login("RspWeather", true);
        ServerPlayer c = client(5200.5);
        try {
            // Starts blood rain; the client's flag is checked one tick later.
            GameTestHelper.command(op, "/weather blood 1200");
            GameTestHelper.tick(1);
            assertTrue(call(ClientBloodRainState::isEnabled));

            toLevel(c, Level.NETHER, 5200.5);
            assertEquals(Level.NETHER, call(() -> Minecraft.getInstance().level.dimension()), "the client follows");
            // The same blood rain is expected to be off on the client while it is in the nether.
            assertFalse(call(ClientBloodRainState::isEnabled), "no blood rain in the nether");

            toLevel(c, Level.OVERWORLD, 5200.5);
            assertTrue(call(ClientBloodRainState::isEnabled), "back under the blood rain");
        } finally {
            // Returns the client player to the overworld before the weather is cleared, so later
            // tests find it there.
            GameTestHelper.run(() -> c.teleportTo(c.server.overworld(), 5200.5, 64.0, 0.5, 0F, 0F));
            GameTestHelper.command(op, "/weather clear");
            GameTestHelper.tick(2);
        }
    }

    @Test
    void leavingAColdZoneForAnotherDimensionClearsTheClientsCold() {
        ServerPlayer op = GameTestHelper.login("RspDimOp", true);
        ServerPlayer c = client(5300.5);
        try {
            // Same zone layout as the respawn test, centred on x 5300.
            GameTestHelper.command(op, "/temperature add rspdimfroid froid 5302 70 2 5298 60 -2");
            GameTestHelper.tick(21);
            assertEquals(TemperatureType.COLD, call(ClientTemperatureState::getTemperature));

            toLevel(c, Level.NETHER, 5300.5);
            // Another 21 ticks let the zone check run again in the nether before the client's
            // state is read.
            GameTestHelper.tick(21);
            assertEquals(TemperatureType.NONE, call(ClientTemperatureState::getTemperature), "no zone at this place in the nether");
        } finally {
            GameTestHelper.run(() -> c.teleportTo(c.server.overworld(), 5300.5, 64.0, 0.5, 0F, 0F));
            GameTestHelper.command(op, "/temperature remove rspdimfroid");
            GameTestHelper.tick(1);
        }
    }
}
