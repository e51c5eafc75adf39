/*
 * Drives the medical items end to end through GameTestHelper. Each test resets its players with
 * fresh, gives one of them an item with hold and makes the other bleed with bleed. It then
 * triggers the item by a melee hit, an entity interaction, a click on the client's inspection
 * screen or a packet sent from the client. Finally it advances ticks and checks effects, health,
 * stack counts and chat text. All players stand at the same y and z, so their distance is only
 * their x difference, and each test keeps its own x range. Tests that need a screen act as the
 * player the client mirrors, found through client.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.client.gui.MedicalInspectionScreen;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.network.medical.ApplyMedicalTreatmentMessage;
import fr.belretix.eryndorrpcore.profile.ProfileService;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/**
 * Medical jobs: a band applied to another player by hitting them (SyringeEvents' timed application),
 * the hemostatic buff handed over to its debuff by MedicalEffectsHandler, and the stethoscope's
 * inspection screen with its quick treatment and its three-step protocol.
 */
class MedicalJobsTest {

    /** A logged-in player placed at x (all at the same y/z), healthy, empty-handed, without effects. */
    private static ServerPlayer fresh(String name, double x) {
        // player returns the logged-in player with this name. The reset below runs on the server
        // thread through run so that effects, items or chat left by earlier tests do not leak in.
        ServerPlayer p = GameTestHelper.player(name);
        GameTestHelper.run(() -> {
            // Only x varies between players: fresh at 100.5 and at 101.5 puts them exactly one
            // block apart.
            p.moveTo(x, 64.0, 0.5, 0.0F, 0.0F);
            p.removeAllEffects();
            p.getInventory().clearContent();
            p.setHealth(p.getMaxHealth());
            // Chat is cleared here so that received only sees messages produced by the current
            // test.
            GameTestHelper.clearMessages(p);
        });
        return p;
    }

    /** The player the client mirrors (the first one logged in this JVM). */
    private static ServerPlayer client(double x) {
        // Logging in MedDoctor makes sure a player exists. The player the client mirrors may still
        // be one logged in earlier under another name, so it is looked up by the client player id.
        GameTestHelper.player("MedDoctor");
        ServerPlayer p = GameTestHelper.call(() -> GameTestHelper.server().getPlayerList().getPlayer(NetworkRegistry.getClientPlayerId()));
        // The client player goes through fresh under its own name, so it gets the same reset and
        // position as every other player.
        return fresh(p.getGameProfile().getName(), x);
    }

    private static void hold(ServerPlayer p, Item item, int count) {
        // A new stack replaces the whole main hand, so the count checked later starts exactly at
        // count.
        GameTestHelper.run(() -> p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count)));
    }

    private static void bleed(ServerPlayer p, float health) {
        GameTestHelper.run(() -> {
            // 6000 ticks with amplifier 0 outlasts every test here. Health is lowered afterwards
            // so that a heal is visible as a rise above health.
            p.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.BLEEDING, 6000, 0));
            p.setHealth(health);
        });
    }

    private static void attack(ServerPlayer user, ServerPlayer target) {
        // Melee attack through the server player, the path a left click takes; with a medical item
        // in hand it starts a timed application instead of dealing damage.
        GameTestHelper.run(() -> user.attack(target));
    }

    private static void click(Screen screen, String label) {
        GameTestHelper.run(() -> {
            // Matches the first visible widget whose label equals label exactly; orElseThrow fails
            // the test if the button is hidden or absent.
            AbstractWidget w = screen.children().stream().filter(c -> c instanceof AbstractWidget a && a.visible
                    && a.getMessage().getString().equals(label)).map(c -> (AbstractWidget) c).findFirst().orElseThrow();
            // Clicks 2 px inside the widget's top-left corner with button 0, so the screen's own
            // hit testing picks the widget.
            screen.mouseClicked(w.getX() + 2, w.getY() + 2, 0);
        });
    }

    private static boolean received(ServerPlayer p, String part) {
        // Substring match over every message received since the last clearMessages.
        return GameTestHelper.messages(p).stream().anyMatch(m -> m.contains(part));
    }

    @Test
    void bandageHitOnAnotherPlayerStopsBleedingAfterItsUseDuration() {
        ServerPlayer medic = fresh("MedBandA", 100.5);
        ServerPlayer hurt = fresh("MedBandB", 101.5);
        hold(medic, EryndorrpCoreModItems.BANDAGE.get(), 2);
        bleed(hurt, 10.0F);

        attack(medic, hurt);
        // 39 ticks after the hit the bleeding must still be there; one more tick makes 40, when it
        // must be gone.
        GameTestHelper.tick(39);
        assertTrue(GameTestHelper.call(() -> hurt.hasEffect(EryndorrpCoreModMobEffects.BLEEDING)), "applied before the 40 ticks");
        // Bleeding itself may lower health, so this only checks that the hit did not raise it
        // above 10.
        assertTrue(GameTestHelper.call(hurt::getHealth) <= 10.0F, "a medical item hit must not heal or hurt at once");
        GameTestHelper.tick(1);

        assertFalse(GameTestHelper.call(() -> hurt.hasEffect(EryndorrpCoreModMobEffects.BLEEDING)));
        assertTrue(GameTestHelper.call(hurt::getHealth) > 10.0F, "the bandage heals");
        // The medic held 2 bandages, so one completed application leaves 1.
        assertEquals(1, GameTestHelper.call(() -> medic.getMainHandItem().getCount()), "one bandage used");
        assertTrue(received(hurt, "vous applique un bandage"), GameTestHelper.messages(hurt).toString());
    }

    @Test
    void hemostaticBandGivesBuffThenHandlerSwapsItForDebuff() {
        ServerPlayer medic = fresh("MedHemoA", 110.5);
        ServerPlayer hurt = fresh("MedHemoB", 111.5);
        hold(medic, EryndorrpCoreModItems.HEMOSTATIC_BAND.get(), 1);
        bleed(hurt, 10.0F);

        attack(medic, hurt);
        // After 60 ticks the debuff timer has counted down from at most 1200, which is why the
        // check below accepts 1101 to 1200.
        GameTestHelper.tick(60);
        assertFalse(GameTestHelper.call(() -> hurt.hasEffect(EryndorrpCoreModMobEffects.BLEEDING)));
        assertTrue(GameTestHelper.call(() -> hurt.hasEffect(EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF)));
        int timer = GameTestHelper.call(() -> hurt.getPersistentData().getInt("HemostaticDebuffTimer"));
        assertTrue(timer > 1100 && timer <= 1200, "timer " + timer);
        assertTrue(GameTestHelper.call(() -> medic.getMainHandItem().isEmpty()), "the band is used up");

        // 1220 ticks outlast a timer of at most 1200. By then the handler must have swapped the
        // buff for the debuff and removed the timer key.
        GameTestHelper.tick(1220);
        assertFalse(GameTestHelper.call(() -> hurt.hasEffect(EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF)));
        assertTrue(GameTestHelper.call(() -> hurt.hasEffect(EryndorrpCoreModMobEffects.HEMOSTATIC_DEBUFF)));
        assertFalse(GameTestHelper.call(() -> hurt.getPersistentData().contains("HemostaticDebuffTimer")));
    }

    @Test
    void stethoscopeOpensInspectionAndQuickCareTreatsThePatient() {
        ServerPlayer doctor = client(120.5);
        ServerPlayer patient = fresh("MedPatient", 121.5);
        // On the server every player plays a character: the stethoscope names the patient by it.
        GameTestHelper.run(() -> ProfileService.createNewProfile(patient, "Jean", "Jean Dupont"));
        GameTestHelper.run(() -> {
            // The bandages sit in slot 5 because the hand holds the stethoscope; quick care must
            // take its supply from the inventory, 3 down to 2.
            doctor.getInventory().setItem(5, new ItemStack(EryndorrpCoreModItems.BANDAGE.get(), 3));
            // Clears any screen left over, so the instance check below only passes if this
            // interaction opened the inspection screen.
            Minecraft.getInstance().setScreen(null);
        });
        hold(doctor, EryndorrpCoreModItems.STETHOSCOPE.get(), 1);
        bleed(patient, 8.0F);

        // interactOn is the right-click-on-entity path; one tick lets the opening reach the
        // client.
        GameTestHelper.run(() -> doctor.interactOn(patient, InteractionHand.MAIN_HAND));
        GameTestHelper.tick(1);
        Screen screen = GameTestHelper.call(() -> Minecraft.getInstance().screen);
        assertInstanceOf(MedicalInspectionScreen.class, screen);

        click(screen, "SOIN RAPIDE");
        GameTestHelper.tick(1);
        assertNull(GameTestHelper.call(() -> Minecraft.getInstance().screen), "the screen closes after quick care");
        assertFalse(GameTestHelper.call(() -> patient.hasEffect(EryndorrpCoreModMobEffects.BLEEDING)));
        // The patient started at 8, so quick care adds 6 health.
        assertEquals(14.0F, GameTestHelper.call(patient::getHealth), 0.01F);
        assertEquals(2, GameTestHelper.call(() -> doctor.getInventory().getItem(5).getCount()), "one bandage used");
        assertTrue(received(doctor, "Soin appliqué avec succès sur §eJean Dupont"), GameTestHelper.messages(doctor).toString());
        assertTrue(received(patient, "vous applique un soin"), GameTestHelper.messages(patient).toString());
    }

    @Test
    void inspectionProtocolStepsFillTheGaugeThenHealAndStopTheBleeding() {
        ServerPlayer doctor = client(130.5);
        ServerPlayer patient = fresh("MedSurgery", 131.5);
        GameTestHelper.run(() -> {
            // Two bandages: the BANDER step uses one, leaving 1.
            doctor.getInventory().setItem(5, new ItemStack(EryndorrpCoreModItems.BANDAGE.get(), 2));
            Minecraft.getInstance().setScreen(null);
        });
        hold(doctor, EryndorrpCoreModItems.STETHOSCOPE.get(), 1);
        bleed(patient, 8.0F);
        GameTestHelper.run(() -> doctor.interactOn(patient, InteractionHand.MAIN_HAND));
        GameTestHelper.tick(1);
        Screen screen = assertInstanceOf(MedicalInspectionScreen.class, GameTestHelper.call(() -> Minecraft.getInstance().screen));

        // A bleeding patient gets the surgical protocol; each step is started, then AGIR stops the
        // needle after 12 ticks at 48, inside the green zone, so every gesture succeeds.
        for (String step : new String[] { "DÉSINFECTER", "SUTURER", "BANDER" }) {
            click(screen, step);
            GameTestHelper.tick(12);
            click(screen, "AGIR");
            GameTestHelper.tick(1);
        }
        assertFalse(GameTestHelper.call(() -> patient.hasEffect(EryndorrpCoreModMobEffects.BLEEDING)));
        // From 8 to 16: the finished protocol adds 8 health, more than quick care's 6.
        assertEquals(16.0F, GameTestHelper.call(patient::getHealth), 0.01F);
        assertEquals(1, GameTestHelper.call(() -> doctor.getInventory().getItem(5).getCount()), "the bandage step uses one");
        assertTrue(received(doctor, "finalise l'intervention"), GameTestHelper.messages(doctor).toString());
        // The gauge key is removed from the patient once the protocol ends.
        assertFalse(GameTestHelper.call(() -> patient.getPersistentData().contains("MedicalTreatmentGauge")));
        // Closes the screen so later tests do not find it open.
        GameTestHelper.run(() -> Minecraft.getInstance().setScreen(null));
    }

    @Test
    void pendingApplicationIsOnePerUserAndCancelledWhenTargetLeavesOrItemChanges() {
        ServerPlayer medic = fresh("MedRuleA", 140.5);
        ServerPlayer hurt = fresh("MedRuleB", 141.5);
        hold(medic, EryndorrpCoreModItems.BANDAGE.get(), 2);
        bleed(hurt, 10.0F);

        attack(medic, hurt);
        // The second hit comes while the first application is pending, so the medic is told one is
        // already running.
        attack(medic, hurt);
        GameTestHelper.tick(1);
        assertTrue(received(medic, "déjà en train"), GameTestHelper.messages(medic).toString());
        // Health is still exactly 10 after two hits, so neither hit dealt damage.
        assertEquals(10.0F, GameTestHelper.call(hurt::getHealth), 0.01F, "a medical item deals no melee damage");

        GameTestHelper.tick(5);
        GameTestHelper.run(() -> hurt.moveTo(145.5, 64.0, 0.5)); // 5 blocks away: out of the 4-block reach
        GameTestHelper.tick(1);
        assertTrue(received(medic, "annulée"), GameTestHelper.messages(medic).toString());
        GameTestHelper.run(() -> hurt.moveTo(141.5, 64.0, 0.5));
        // 45 ticks pass the 40-tick duration, yet the bleeding stays: the cancelled application
        // never completes.
        GameTestHelper.tick(45);
        assertTrue(GameTestHelper.call(() -> hurt.hasEffect(EryndorrpCoreModMobEffects.BLEEDING)));

        attack(medic, hurt);
        GameTestHelper.tick(5);
        GameTestHelper.run(() -> medic.getInventory().selected = 1); // switches to an empty hand
        GameTestHelper.tick(45);
        assertTrue(GameTestHelper.call(() -> hurt.hasEffect(EryndorrpCoreModMobEffects.BLEEDING)));
        // hold wrote into the selected slot, read here as slot 0. Its count stays 2 because
        // switching slots cancelled the application before it used a bandage.
        assertEquals(2, GameTestHelper.call(() -> medic.getInventory().getItem(0).getCount()), "no bandage used");
    }

    @Test
    void quickCareIsRefusedWithoutSuppliesOutOfReachAndForAHealthyPatient() {
        ServerPlayer doctor = client(150.5);
        ServerPlayer patient = fresh("MedPatient2", 151.5);
        bleed(patient, 8.0F);
        // The message names the patient; sent from the client, it is handled on the server for the
        // client player, the doctor.
        ApplyMedicalTreatmentMessage care = new ApplyMedicalTreatmentMessage("MedPatient2");

        GameTestHelper.run(() -> PacketDistributor.sendToServer(care));
        GameTestHelper.tick(1);
        // The doctor holds nothing after fresh, so the first request is refused.
        assertTrue(received(doctor, "Conditions non remplies"), GameTestHelper.messages(doctor).toString());

        hold(doctor, EryndorrpCoreModItems.BANDAGE.get(), 1);
        GameTestHelper.run(() -> patient.moveTo(156.5, 64.0, 0.5)); // 6 blocks: beyond the 5-block reach
        GameTestHelper.run(() -> PacketDistributor.sendToServer(care));
        GameTestHelper.tick(1);
        assertTrue(received(doctor, "trop éloigné"), GameTestHelper.messages(doctor).toString());
        assertTrue(GameTestHelper.call(() -> patient.hasEffect(EryndorrpCoreModMobEffects.BLEEDING)));
        // The refused requests leave the patient at 8 health and still bleeding.
        assertEquals(8.0F, GameTestHelper.call(patient::getHealth), 0.01F);

        // Back within reach but at full health with no effects, the patient now has nothing to
        // treat.
        GameTestHelper.run(() -> {
            patient.moveTo(151.5, 64.0, 0.5);
            patient.removeAllEffects();
            patient.setHealth(patient.getMaxHealth());
        });
        GameTestHelper.run(() -> PacketDistributor.sendToServer(care));
        GameTestHelper.tick(1);
        assertTrue(received(doctor, "parfaite santé"), GameTestHelper.messages(doctor).toString());
        // Only the refusals happened, so the single bandage in hand is untouched.
        assertEquals(1, GameTestHelper.call(() -> doctor.getMainHandItem().getCount()), "no bandage used");
    }
}
