/*
 * Runs a timed, client-side woodcutting minigame in one of three modes and reports a single pass
 * flag and a critical flag to the server. The constructor clamps its inputs and derives each
 * mode's indicator speed from difficulty. tick advances the countdown, the active mode's moving
 * indicator and the particles, while the mouse and key handlers send input to that mode's strike
 * method. Every win, loss or timeout path goes through finishGame, which sets gameFinished, sends
 * one WoodcuttingResultPayload and closes the screen; onClose sends a failure only if no result
 * has gone out yet. render reads the same shared fields to draw the log, feedback badge, timer and
 * controls.
 */
package fr.belretix.eryndorrpressources.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.network.WoodcuttingResultPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds all state for one run; gameFinished is never set back to false here, so each attempt needs
 * a new instance.
 */
public class WoodcuttingMinigameScreen extends EryndorScreen {

    /**
     * Mode ids accepted by the constructor; other values are clamped into 0..2, so negatives
     * become notch and values above 2 become wedges.
     */
    public static final int MODE_NOTCH = 0;
    public static final int MODE_SAW = 1;
    public static final int MODE_WEDGES = 2;

    private final int gameMode;
    private final ItemStack logItem;
    private final int totalLogs;
    private final int difficulty;
    private final BlockPos treePos;

    private final Random random = new Random();
    /**
     * Countdown in client ticks; render divides by 20, so 240 shows as 12.0s, and reaching zero
     * fails the run in any mode.
     */
    private int ticksRemaining = 240;
    private boolean gameFinished = false;
    private int shakeTimer = 0;
    /**
     * Each action sets these tick counters and tick counts them down, so the badge and the screen
     * shake last that many ticks.
     */
    private int feedbackTimer = 0;
    private int lastHitFeedback = 0; // 1: Perfect, 2: Good, 3: Miss
    private int strikeCooldown = 0; // ticks before the next action is accepted

    // --- Mode Notch (Entaille) state ---
    private float notchNeedlePos = 0.5F;
    /**
     * The needle moves by direction times speed each tick between 0 and 1 and bounces at both
     * ends; strikes are graded by where it stands.
     */
    private float notchNeedleDir = 1.0F;
    private float notchNeedleSpeed;
    private int notchSuccessfulStrikes = 0;
    private int notchPerfectStrikes = 0;
    private int notchMissedStrikes = 0;
    /**
     * Rises by 0.35 on a perfect hit and 0.34 on a good one, falls by 0.15 on a miss, and is
     * clamped to 0..1; it drives the carved notch and the depth bar.
     */
    private float notchDepth = 0.0F; // 0.0 to 1.0
    /**
     * Three graded hits win and three misses lose, whichever comes first.
     */
    private static final int NOTCH_STRIKES_REQ = 3;
    private static final int NOTCH_MAX_MISSES = 3;

    // --- Mode Saw (Sciage) state ---
    private float sawMarkerPos = 0.5F;
    /**
     * The marker bounces like the notch needle but stops while sawJamTimer is above zero.
     */
    private float sawMarkerDir = 1.0F;
    private float sawMarkerSpeed;
    private int sawCyclesCompleted = 0;
    private static final int SAW_CYCLES_REQ = 6;
    /**
     * True when the next valid stroke is a pull in the left zone, false when it is a push in the
     * right zone; it flips on each valid stroke and also when the marker touches an end.
     */
    private boolean sawExpectingLeft = true; // checks alternating direction
    /**
     * Counts consecutive valid strokes and resets to zero on any saw miss, so reaching
     * SAW_CYCLES_REQ means the whole run had no miss.
     */
    private int sawCombo = 0;
    /**
     * Ticks left in a jam; while positive the marker freezes and stroke input is ignored.
     */
    private int sawJamTimer = 0;

    // --- Mode Wedges (Coins) state ---
    private int wedgeCurrentTarget = 0;
    /**
     * Shrinks from 1.0 toward 0 each tick with 0.25 as the hit target; every strike or timeout
     * resets it to 1.0 for the next wedge.
     */
    private float wedgeRingScale = 1.0F;
    private float wedgeRingSpeed;
    /**
     * Success counts perfect and good hits, perfect counts only perfect ones; at the end each is
     * compared against 2.
     */
    private int wedgeSuccessCount = 0;
    private int wedgePerfectCount = 0;
    private static final int WEDGE_TOTAL_TARGETS = 3;

    // --- Small particle effects ---
    private static class Particle2D {
        /**
         * Position and velocity are in screen pixels and pixels per tick; alpha fades from 1 and
         * the particle is removed once it reaches zero.
         */
        float x, y, vx, vy, alpha;
        int color;
    }
    /**
     * Shared by all modes: spawnParticles and spawnSawdust fill it, tick moves and prunes it,
     * render draws it.
     */
    private final List<Particle2D> particles = new ArrayList<>();

    /**
     * Clamps mode to 0..2, difficulty to 1..3 and the log count to at least 1, then derives speeds
     * from the clamped difficulty; for example the notch needle moves 0.032 per tick at difficulty
     * 1 and 0.048 at difficulty 3.
     */
    public WoodcuttingMinigameScreen(int gameMode, ItemStack logItem, int totalLogs, int difficulty,
            BlockPos treePos) {
        super(getModeTitle(gameMode));
        this.gameMode = Math.max(0, Math.min(2, gameMode));
        this.logItem = logItem;
        this.totalLogs = Math.max(1, totalLogs);
        this.difficulty = Math.max(1, Math.min(3, difficulty));
        this.treePos = treePos;
        this.windowWidth = 380;
        this.windowHeight = 245;

        // Scale speeds based on difficulty (1 to 3)
        this.notchNeedleSpeed = 0.024F + (0.008F * this.difficulty);
        // Across difficulties 1 to 3 the saw marker gets 0.035 to 0.049 per tick and the wedge
        // ring 0.028 to 0.040 per tick.
        this.sawMarkerSpeed = 0.028F + (0.007F * this.difficulty);
        this.wedgeRingSpeed = 0.022F + (0.006F * this.difficulty);
    }

    /**
     * Any mode value other than saw or wedges gets the notch title.
     */
    private static Component getModeTitle(int mode) {
        return switch (mode) {
            case MODE_SAW -> Component.literal("SCIE PASSE-PARTOUT");
            case MODE_WEDGES -> Component.literal("COINS D'ABATTAGE");
            default -> Component.literal("ENTAILLE D'ABATTAGE");
        };
    }

    @Override
    protected void init() {
        // The size is assigned again so it is in place before the parent's init runs; clearWidgets
        // then drops any widgets the parent added, leaving all input to mouseClicked and
        // keyPressed.
        this.windowWidth = 380;
        this.windowHeight = 245;
        super.init();
        this.clearWidgets();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false; // The minigame cannot be left with Escape
    }

    @Override
    public void onClose() {
        // finishGame sets gameFinished before it calls onClose, so this branch sends a failure
        // only when the screen closes before any result was sent, and no second payload goes out.
        if (!gameFinished) {
            gameFinished = true;
            PacketDistributor.sendToServer(new WoodcuttingResultPayload(false, false));
        }
        super.onClose();
    }

    @Override
    public void tick() {
        super.tick();
        // Once a result is sent, nothing advances any more, particles included.
        if (gameFinished) return;

        ticksRemaining--;
        if (ticksRemaining <= 0) {
            finishGame(false, false);
            return;
        }

        // Cooldowns count down before the mode update; for example a 16-tick jam lets the saw
        // marker move again on the 16th tick after the miss.
        if (strikeCooldown > 0) strikeCooldown--;
        if (sawJamTimer > 0) sawJamTimer--;
        if (shakeTimer > 0) shakeTimer--;
        if (feedbackTimer > 0) feedbackTimer--;

        // Mode update
        switch (gameMode) {
            case MODE_NOTCH -> tickNotchMode();
            case MODE_SAW -> tickSawMode();
            case MODE_WEDGES -> tickWedgesMode();
        }

        // Particle tick
        Iterator<Particle2D> it = particles.iterator();
        // Each tick a particle moves, gains 0.3 downward speed and loses 0.035 alpha, so it lives
        // about 29 ticks before the iterator removes it.
        while (it.hasNext()) {
            Particle2D p = it.next();
            p.x += p.vx;
            p.y += p.vy;
            p.vy += 0.3F; // gravity
            p.alpha -= 0.035F;
            if (p.alpha <= 0.0F) it.remove();
        }
    }

    // -------------------------------------------------------------------------
    // MODE: NOTCH
    // -------------------------------------------------------------------------
    private void tickNotchMode() {
        // On passing an end the position is clamped to that end and the direction flips.
        notchNeedlePos += notchNeedleDir * notchNeedleSpeed;
        if (notchNeedlePos >= 1.0F) {
            notchNeedlePos = 1.0F;
            notchNeedleDir = -1.0F;
        } else if (notchNeedlePos <= 0.0F) {
            notchNeedlePos = 0.0F;
            notchNeedleDir = 1.0F;
        }
    }

    /**
     * Grades one strike by needle position. A strike during cooldown plays a fail sound and counts
     * as nothing. Otherwise 0.42 to 0.58 is perfect, 0.28 to 0.72 good and anything else a miss;
     * for example a needle at 0.30 is good and adds 0.34 depth.
     */
    private void strikeNotch() {
        if (strikeCooldown > 0) {
            // Strike refused while on cooldown
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.playSound(SoundEvents.DISPENSER_FAIL, 0.4F, 1.8F);
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Sweet zone spans from 0.42 to 0.58 of the needle position
        if (notchNeedlePos >= 0.42F && notchNeedlePos <= 0.58F) {
            // Success!
            notchSuccessfulStrikes++;
            // A perfect hit counts both as a success and as a perfect; two perfects make the final
            // result critical.
            notchPerfectStrikes++;
            notchDepth = Math.min(1.0F, notchDepth + 0.35F);
            lastHitFeedback = 1;
            feedbackTimer = 22;
            shakeTimer = 8;
            strikeCooldown = 12;

            // Randomize needle path for the next strike
            notchNeedleDir = random.nextBoolean() ? 1.0F : -1.0F;
            notchNeedleSpeed = 0.026F + random.nextFloat() * 0.012F;

            spawnParticles(25, 0xFFE0B070, 75, 115);
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.WOOD_BREAK, 0.8F, 1.3F);
                mc.player.playSound(SoundEvents.ANVIL_USE, 0.4F, 1.8F);
            }
        } else if (notchNeedlePos >= 0.28F && notchNeedlePos <= 0.72F) {
            // Good hit (partial)
            notchSuccessfulStrikes++;
            // Slightly less than a perfect hit, but three good hits still total 1.02, clamped to
            // 1.
            notchDepth = Math.min(1.0F, notchDepth + 0.34F);
            lastHitFeedback = 2;
            feedbackTimer = 20;
            shakeTimer = 4;
            strikeCooldown = 10;
            notchNeedleDir = -notchNeedleDir; // reverse the needle

            spawnParticles(14, 0xFFB7894F, 75, 115);
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.AXE_STRIP, 0.9F, 1.2F);
                mc.player.playSound(SoundEvents.WOOD_HIT, 0.7F, 1.1F);
            }
        } else {
            // Complete miss (Bounce)
            notchMissedStrikes++;
            // A miss removes depth but not successes, so the depth bar can drop while the strike
            // boxes stay lit.
            notchDepth = Math.max(0.0F, notchDepth - 0.15F);
            lastHitFeedback = 3;
            feedbackTimer = 25;
            shakeTimer = 7;
            strikeCooldown = 18; // longest cooldown after a miss

            if (mc.player != null) {
                mc.player.playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.7F, 0.8F);
                mc.player.playSound(SoundEvents.ITEM_BREAK, 0.5F, 1.2F);
            }

            // The third miss fails the run at once, and the return skips the win check below.
            if (notchMissedStrikes >= NOTCH_MAX_MISSES) {
                finishGame(false, false);
                return;
            }
        }

        // Each hit adds at most 0.35, so depth cannot reach 1.0 before the third hit and the
        // strike count decides the win; critical needs at least two perfect strikes.
        if (notchSuccessfulStrikes >= NOTCH_STRIKES_REQ || notchDepth >= 1.0F) {
            finishGame(true, notchPerfectStrikes >= 2);
        }
    }

    // -------------------------------------------------------------------------
    // MODE: SAW (Scie)
    // -------------------------------------------------------------------------
    private void tickSawMode() {
        // Returning early also stops the sawdust stream for as long as the jam lasts.
        if (sawJamTimer > 0) return; // can't move while jammed

        sawMarkerPos += sawMarkerDir * sawMarkerSpeed;
        // Reaching an end is a deadline for the pending stroke: touching the right end while a
        // push is still expected counts as a miss and jams the saw.
        if (sawMarkerPos >= 1.0F) {
            sawMarkerPos = 1.0F;
            sawMarkerDir = -1.0F;
            if (!sawExpectingLeft) {
                // Reached the right end without the expected push
                handleSawMiss();
            }
            // Whether the push happened or was missed, the next stroke expected after the right
            // end is a pull.
            sawExpectingLeft = true;
        } else if (sawMarkerPos <= 0.0F) {
            sawMarkerPos = 0.0F;
            sawMarkerDir = 1.0F;
            if (sawExpectingLeft) {
                // Reached the left end without the expected pull
                handleSawMiss();
            }
            // Likewise, the next stroke expected after the left end is a push.
            sawExpectingLeft = false;
        }

        // Once sawing has begun, two sawdust particles are added every fourth tick, timed by the
        // countdown value.
        if (sawCyclesCompleted > 0 && ticksRemaining % 4 == 0) {
            spawnSawdust(2);
        }
    }

    /**
     * Checks one stroke against the expected direction and the marker zone: a pull at or below
     * 0.34 or a push at or above 0.66 completes a cycle, graded perfect at or beyond 0.12 or 0.88.
     * A wrong button, a wrong direction or an out-of-zone press jams the saw.
     */
    private void handleSawAction(boolean isPullLeft) {
        if (sawJamTimer > 0 || strikeCooldown > 0) return;

        Minecraft mc = Minecraft.getInstance();
        // The cooldown is set before grading, so misses start it as well.
        strikeCooldown = 8; // 400ms cooldown

        // Valid pulling left: marker must be in left zone (pos <= 0.34)
        if (isPullLeft && sawExpectingLeft && sawMarkerPos <= 0.34F) {
            sawExpectingLeft = false;
            sawCombo++;
            sawCyclesCompleted++;
            // This grade only changes the badge; the critical flag depends on sawCombo, not on
            // perfect strokes.
            lastHitFeedback = sawMarkerPos <= 0.12F ? 1 : 2;
            feedbackTimer = 16;
            shakeTimer = 3;
            spawnSawdust(12);
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.WOOD_HIT, 0.7F, 1.4F);
                mc.player.playSound(SoundEvents.SHEEP_SHEAR, 0.6F, 1.2F);
            }
        } else if (!isPullLeft && !sawExpectingLeft && sawMarkerPos >= 0.66F) {
            // Valid pushing right: marker must be in right zone (pos >= 0.66)
            sawExpectingLeft = true;
            sawCombo++;
            sawCyclesCompleted++;
            lastHitFeedback = sawMarkerPos >= 0.88F ? 1 : 2;
            feedbackTimer = 16;
            shakeTimer = 3;
            spawnSawdust(12);
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.WOOD_HIT, 0.7F, 1.1F);
                mc.player.playSound(SoundEvents.SHEEP_SHEAR, 0.6F, 1.5F);
            }
        } else {
            // Out of zone! Jammed saw
            handleSawMiss();
        }

        // Six valid strokes win; the result is critical only if sawCombo also reached six, meaning
        // no jam happened, including jams from missed end deadlines.
        if (sawCyclesCompleted >= SAW_CYCLES_REQ) {
            finishGame(true, sawCombo >= SAW_CYCLES_REQ);
        }
    }

    /**
     * Used both for out-of-zone presses and for missed end deadlines; it resets the combo but
     * leaves completed cycles and the expected direction as they are.
     */
    private void handleSawMiss() {
        Minecraft mc = Minecraft.getInstance();
        sawCombo = 0;
        sawJamTimer = 16; // locks saw up for 800ms recovery cooldown
        lastHitFeedback = 3;
        feedbackTimer = 20;
        shakeTimer = 6;
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.6F, 0.8F);
        }
    }

    /**
     * Scatters particles across a 40 by 10 pixel band around the cut point, with small sideways
     * speed and downward starting speed of 0 to 2.5.
     */
    private void spawnSawdust(int count) {
        int centerX = startX + 75;
        int centerY = startY + 110;
        for (int i = 0; i < count; i++) {
            Particle2D p = new Particle2D();
            p.x = centerX + (random.nextFloat() - 0.5F) * 40.0F;
            p.y = centerY + (random.nextFloat() - 0.5F) * 10.0F;
            p.vx = (random.nextFloat() - 0.5F) * 2.0F;
            p.vy = random.nextFloat() * 2.5F;
            p.alpha = 1.0F;
            p.color = 0xFFD8B078; // Sawdust color
            particles.add(p);
        }
    }

    // -------------------------------------------------------------------------
    // MODE: WEDGES (Coins)
    // -------------------------------------------------------------------------
    private void tickWedgesMode() {
        // If the ring reaches zero without a strike, that wedge is used up as a miss and a new
        // ring starts.
        wedgeRingScale -= wedgeRingSpeed;
        if (wedgeRingScale <= 0.0F) {
            wedgeRingScale = 1.0F;
            wedgeCurrentTarget++;
            lastHitFeedback = 3;
            feedbackTimer = 20;
            shakeTimer = 5;
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.6F, 0.8F);

            // Timeouts can end the run too; with three wedges two hits are enough, for example
            // hit, timeout, hit.
            if (wedgeCurrentTarget >= WEDGE_TOTAL_TARGETS) {
                finishGame(wedgeSuccessCount >= 2, wedgePerfectCount >= 2);
            }
        }
    }

    /**
     * Grades the ring by its distance from 0.25: within 0.10, a scale of 0.15 to 0.35, is perfect,
     * and within 0.22, a scale of 0.03 to 0.47, is good. At difficulty 2 the ring shrinks 0.034
     * per tick, so the perfect window lasts about six ticks.
     */
    private void strikeWedge() {
        // A press during cooldown is dropped with no sound and no penalty.
        if (strikeCooldown > 0) return;
        strikeCooldown = 10; // 0.5s anti-spam hammering delay

        Minecraft mc = Minecraft.getInstance();
        // Success distance from perfect scale ring (0.25)
        float diff = Math.abs(wedgeRingScale - 0.25F);

        if (diff <= 0.10F) {
            // Perfect hammer
            wedgeSuccessCount++;
            wedgePerfectCount++;
            lastHitFeedback = 1;
            feedbackTimer = 20;
            shakeTimer = 8;
            // The particle origin sits 35 pixels lower for each later wedge.
            spawnParticles(20, 0xFFFFFFFF, 75, 70 + (wedgeCurrentTarget * 35));
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.ANVIL_USE, 0.7F, 1.6F);
                mc.player.playSound(SoundEvents.WOOD_BREAK, 0.8F, 1.2F);
            }
        } else if (diff <= 0.22F) {
            // Good hammer
            wedgeSuccessCount++;
            lastHitFeedback = 2;
            feedbackTimer = 20;
            shakeTimer = 4;
            spawnParticles(12, 0xFFFFAA00, 75, 70 + (wedgeCurrentTarget * 35));
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.ANVIL_LAND, 0.5F, 1.4F);
                mc.player.playSound(SoundEvents.WOOD_HIT, 0.7F, 1.0F);
            }
        } else {
            // Miss!
            lastHitFeedback = 3;
            feedbackTimer = 20;
            shakeTimer = 6;
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.6F, 0.8F);
            }
        }

        // Every accepted strike, hit or miss, uses up the current wedge, so three early presses
        // end the run.
        wedgeCurrentTarget++;
        wedgeRingScale = 1.0F; // reset next ring scale
        if (wedgeCurrentTarget >= WEDGE_TOTAL_TARGETS) {
            finishGame(wedgeSuccessCount >= 2, wedgePerfectCount >= 2);
        }
    }

    // -------------------------------------------------------------------------
    // MOUSE HANDLING
    // -------------------------------------------------------------------------
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // After the result is sent, input goes to the parent unchanged.
        if (gameFinished) return super.mouseClicked(mouseX, mouseY, button);

        // Button 0 is the left mouse button and 1 the right; only the saw uses both, and any
        // unhandled button falls through to the parent.
        switch (gameMode) {
            case MODE_NOTCH -> {
                if (button == 0) {
                    strikeNotch();
                    return true;
                }
            }
            case MODE_SAW -> {
                if (button == 0) {
                    handleSawAction(true); // LMB = pull left
                    return true;
                } else if (button == 1) {
                    handleSawAction(false); // RMB = push right
                    return true;
                }
            }
            case MODE_WEDGES -> {
                if (button == 0) {
                    strikeWedge();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (gameFinished) return super.keyPressed(keyCode, scanCode, modifiers);

        // Support keyboard strikes
        if (gameMode == MODE_NOTCH) {
            if (keyCode == 32 || keyCode == 257) { // Space or Enter
                strikeNotch();
                return true;
            }
        } else if (gameMode == MODE_SAW) {
            if (keyCode == 81 || keyCode == 263 || keyCode == 65) { // Q, Left, or A
                handleSawAction(true);
                return true;
            } else if (keyCode == 68 || keyCode == 262) { // D or Right
                handleSawAction(false);
                return true;
            }
        } else if (gameMode == MODE_WEDGES) {
            if (keyCode == 32 || keyCode == 257) { // Space or Enter
                strikeWedge();
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // -------------------------------------------------------------------------
    // PARTICLE HELPERS
    // -------------------------------------------------------------------------
    private void spawnParticles(int count, int color, int cx, int cy) {
        int px = startX + cx;
        int py = startY + cy;
        for (int i = 0; i < count; i++) {
            Particle2D p = new Particle2D();
            p.x = px + (random.nextFloat() - 0.5F) * 20.0F;
            p.y = py + (random.nextFloat() - 0.5F) * 20.0F;
            p.vx = (random.nextFloat() - 0.5F) * 6.0F;
            p.vy = -(2.0F + random.nextFloat() * 5.0F);
            p.alpha = 1.0F;
            p.color = color;
            particles.add(p);
        }
    }

    /**
     * Guarded by gameFinished, which is set before onClose so that onClose sends nothing of its
     * own; each run sends at most one payload.
     */
    private void finishGame(boolean success, boolean isCritical) {
        if (gameFinished) return;
        gameFinished = true;

        Minecraft mc = Minecraft.getInstance();
        if (success && mc.player != null) {
            mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.7F, 1.4F);
            mc.player.playSound(SoundEvents.WOOD_BREAK, 1.0F, 0.8F); // Final crack
        }

        PacketDistributor.sendToServer(new WoodcuttingResultPayload(success, isCritical));
        this.onClose();
    }

    // -------------------------------------------------------------------------
    // RENDER
    // -------------------------------------------------------------------------
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Shake offset logic
        int shakeOffsetX = 0;
        int shakeOffsetY = 0;
        // While shaking, every frame picks a new offset of -2 to 2 pixels on each axis, so the
        // jitter follows frame rate, not ticks.
        if (shakeTimer > 0) {
            shakeOffsetX = random.nextInt(5) - 2;
            shakeOffsetY = random.nextInt(5) - 2;
        }

        // Everything drawn until popPose is offset by the shake, the parent's window and the
        // particles included.
        guiGraphics.pose().pushPose();
        // Translate shake on shake timer
        guiGraphics.pose().translate(shakeOffsetX, shakeOffsetY, 0.0F);

        // Draw backdrop & standard sections from EryndorScreen parent
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Draw Left Log visualization & Details
        int trunkX = startX + 22;
        int trunkY = startY + 36;
        int trunkW = 105;
        int trunkH = 154;
        RenderUtils.drawFlatRect(guiGraphics, trunkX, trunkY, trunkW, trunkH, -15921647, -14473423);

        // Draw fall status / trunk graphic
        renderLeftPanelVisual(guiGraphics, trunkX, trunkY, trunkW, trunkH);

        // Right Panel: Game Controls & Executors
        int rightX = trunkX + trunkW + 14;
        // With the 380-pixel window the right panel starts 141 pixels in and is 221 pixels wide.
        int rightW = windowWidth - (rightX - startX) - 18;

        RenderUtils.drawFlatRect(guiGraphics, rightX, trunkY, rightW, 38, -15460837, -14473423); // header
        renderFeedbackBadge(guiGraphics, rightX, trunkY);

        // Draw Timer at top
        float secondsLeft = ticksRemaining / 20.0F;
        String timerStr = String.format("%.1fs", secondsLeft);
        int timerW = font.width(timerStr);
        RenderUtils.drawTitleBody(guiGraphics, font, Component.literal(timerStr), rightX + rightW - timerW - 10, trunkY + 12, secondsLeft < 3.0F ? -52412 : -1);

        // Draw Minigame Specific Mechanics
        switch (gameMode) {
            case MODE_NOTCH -> renderNotchControls(guiGraphics, rightX, trunkY + 46, rightW);
            case MODE_SAW -> renderSawControls(guiGraphics, rightX, trunkY + 46, rightW);
            case MODE_WEDGES -> renderWedgesControls(guiGraphics, rightX, trunkY + 46, rightW);
        }

        // Render particles
        for (Particle2D p : particles) {
            // Alpha is clamped to 0..1, scaled to 0..255 and written over the top byte of the
            // stored colour; for example 0.5 gives 127.
            int alphaInt = (int)(Math.max(0.0F, Math.min(1.0F, p.alpha)) * 255.0F);
            int colorWithAlpha = (p.color & 0x00FFFFFF) | (alphaInt << 24);
            guiGraphics.fill((int)p.x, (int)p.y, (int)p.x + 3, (int)p.y + 3, colorWithAlpha);
        }

        guiGraphics.pose().popPose();
    }

    /**
     * Draws a 76-pixel square log cross-section, then a progress mark for the current mode, then
     * the log item and its count underneath.
     */
    private void renderLeftPanelVisual(GuiGraphics guiGraphics, int tx, int ty, int tw, int th) {
        int logCenterX = tx + tw / 2;
        int logCenterY = ty + 68;
        int logRadius = 38;

        // 1. Draw Cross-section of tree
        guiGraphics.fill(logCenterX - logRadius, logCenterY - logRadius, logCenterX + logRadius, logCenterY + logRadius, 0xFF4A331E); // bark edge
        RenderUtils.drawCustomBorder(guiGraphics, logCenterX - logRadius, logCenterY - logRadius, logRadius * 2, logRadius * 2, 0xFF352414);
        // Flat center rings
        guiGraphics.fill(logCenterX - logRadius + 6, logCenterY - logRadius + 6, logCenterX + logRadius - 6, logCenterY + logRadius - 6, 0xFFB7894F);
        RenderUtils.drawCustomBorder(guiGraphics, logCenterX - 18, logCenterY - 18, 36, 36, 0xFFA07641); // inner ring
        RenderUtils.drawCustomBorder(guiGraphics, logCenterX - 8, logCenterY - 8, 16, 16, 0xFF8A6233); // center

        // 2. Dynamic drawing depends on active minigame
        if (gameMode == MODE_NOTCH) {
            // Draw progress notch depth (how deep is cut)
            int notchPixels = Math.round(logRadius * 1.5F * notchDepth);
            if (notchPixels > 0) {
                // Carve a tapering notch from the right edge
                for (int i = 0; i < notchPixels; i++) {
                    int halfH = Math.max(1, (notchPixels - i) / 2);
                    int px = logCenterX + logRadius - i;
                    guiGraphics.fill(px, logCenterY - halfH, px + 1, logCenterY + halfH, 0xFF14161B); // dark cut
                }
            }
        } else if (gameMode == MODE_SAW) {
            // Saw progress line cut horizontal across log
            int cutWidth = Math.round((logRadius * 2 - 12) * ((float) sawCyclesCompleted / SAW_CYCLES_REQ));
            guiGraphics.fill(logCenterX - logRadius + 6, logCenterY - 2, logCenterX - logRadius + 6 + cutWidth, logCenterY + 2, 0xFF14161B);
        } else if (gameMode == MODE_WEDGES) {
            // Draw wedge points along side
            for (int i = 0; i < WEDGE_TOTAL_TARGETS; i++) {
                int wy = ty + 40 + (i * 30);
                // Rows light by success count, not by wedge index, so the first row lights for the
                // first success whichever wedge earned it.
                boolean isDone = i < wedgeSuccessCount;
                int wedgeColor = isDone ? 0xFF00FF66 : 0xFF8E9297; // green if done, gray if waiting
                // Draw little wedge peak stuck in log
                guiGraphics.fill(tx + tw - 24, wy - 4, tx + tw - 8, wy + 4, wedgeColor);
            }
        }

        // 3. Draw Item Stack
        int iconX = tx + (tw - 16) / 2;
        int iconY = ty + th - 32;
        guiGraphics.renderItem(logItem, iconX, iconY);
        String logLabel = totalLogs + " BUCHES";
        int labelW = font.width(logLabel);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(logLabel), tx + (tw - labelW) / 2, iconY + 18, 0xFF9DA1AA);
    }

    private void renderFeedbackBadge(GuiGraphics guiGraphics, int rx, int ry) {
        // Badge priority is a miss during cooldown, then any cooldown, then the short feedback
        // window, then the idle label for the mode. A saw jam from an end deadline sets no
        // cooldown, so it shows through the feedback branch.
        if (strikeCooldown > 0 && lastHitFeedback == 3) {
            RenderUtils.drawBadge(guiGraphics, font, "HACHE BLOQUEE (-RECUPERATION)", rx + 8, ry + 10, 0xFF2D0E0E, 0xFFFF3344);
        } else if (strikeCooldown > 0) {
            RenderUtils.drawBadge(guiGraphics, font, "RECUPERATION...", rx + 8, ry + 10, 0xFF1B202A, 0xFF00D4FF);
        } else if (feedbackTimer > 0) {
            if (lastHitFeedback == 1) {
                RenderUtils.drawBadge(guiGraphics, font, "IMPACT PARFAIT (+CRITIQUE)", rx + 8, ry + 10, 0xFF0E2816, 0xFF00FF66);
            } else if (lastHitFeedback == 2) {
                RenderUtils.drawBadge(guiGraphics, font, "BONNE ACTION", rx + 8, ry + 10, 0xFF2D230E, 0xFFFFB300);
            } else {
                RenderUtils.drawBadge(guiGraphics, font, "MANQUE (-PROGRESSION)", rx + 8, ry + 10, 0xFF2D0E0E, 0xFFFF3344);
            }
        } else {
            String modeBadge = switch (gameMode) {
                case MODE_SAW -> sawJamTimer > 0 ? "LAME COINCEE !" : "CADENCE DE SCIAGE";
                case MODE_WEDGES -> "ENFONCEMENT DES COINS";
                default -> "FRAPPE PRETE";
            };
            int badgeColor = sawJamTimer > 0 ? 0xFFFF3344 : 0xFF00FF66;
            RenderUtils.drawBadge(guiGraphics, font, modeBadge, rx + 8, ry + 10, 0xFF10141C, badgeColor);
        }
    }

    /**
     * Draws the needle track with good and perfect zones at the same fractions strikeNotch tests,
     * so the drawn needle matches its grade up to pixel rounding.
     */
    private void renderNotchControls(GuiGraphics guiGraphics, int rx, int gy, int rw) {
        int gh = 26;
        RenderUtils.drawFlatRect(guiGraphics, rx, gy, rw, gh, -16250612, -14473423);

        // Draw background sweet zone range indicators
        guiGraphics.fill(rx + Math.round(rw * 0.28F), gy + 2, rx + Math.round(rw * 0.72F), gy + gh - 2, 0x44FFB300); // Gold good zone
        int sweetX1 = rx + Math.round(rw * 0.42F);
        int sweetX2 = rx + Math.round(rw * 0.58F);
        guiGraphics.fill(sweetX1, gy + 2, sweetX2, gy + gh - 2, 0x8800FF66); // Green perfect zone
        RenderUtils.drawCustomBorder(guiGraphics, sweetX1, gy + 2, sweetX2 - sweetX1, gh - 4, 0xFF00FF66);

        // Needle render
        int needlePx = rx + Math.round(rw * notchNeedlePos);
        // The needle turns grey while strikes would be refused.
        int needleColor = strikeCooldown > 0 ? 0xFF8E9297 : 0xFF00D4FF;
        guiGraphics.fill(needlePx - 2, gy - 3, needlePx + 2, gy + gh + 3, 0xFFFFFFFF); // Base white outline
        guiGraphics.fill(needlePx - 1, gy - 2, needlePx + 1, gy + gh + 2, needleColor);

        // Depth progress bar
        int py = gy + gh + 10;
        RenderUtils.drawFlatRect(guiGraphics, rx, py, rw, 16, -16250612, -14473423);
        int fillW = Math.round((rw - 2) * notchDepth);
        if (fillW > 0) guiGraphics.fill(rx + 1, py + 1, rx + 1 + fillW, py + 15, 0xFF00FF66);
        String str = "PROFONDEUR D'ENTAILLE : " + (int)(notchDepth * 100.0F) + "%";
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(str), rx + (rw - font.width(str)) / 2, py + 4, 0xFFFFFFFF);

        // Successful strikes
        int sy = py + 24;
        // One box per required strike, 44 pixels apart, lit in order as successes are counted.
        for (int i = 0; i < NOTCH_STRIKES_REQ; i++) {
            int dx = rx + (i * 44);
            boolean done = i < notchSuccessfulStrikes;
            RenderUtils.drawFlatRect(guiGraphics, dx, sy, 38, 18, done ? 0xFF0E2816 : 0xFF14161B, done ? 0xFF00FF66 : 0xFF232731);
            String num = (i + 1) + (done ? " OK" : "");
            RenderUtils.drawLabel(guiGraphics, font, Component.literal(num), dx + 8, sy + 5, done ? 0xFF00FF66 : 0xFF9DA1AA);
        }

        // Misses tracking
        String missStr = "ERREURS : " + notchMissedStrikes + "/" + NOTCH_MAX_MISSES;
        // Turns to the warning colour at two misses, one short of failing.
        int missColor = notchMissedStrikes >= 2 ? 0xFFFF3344 : 0xFF9DA1AA;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(missStr), rx + rw - font.width(missStr) - 4, sy + 5, missColor);

        // Guides
        int guideY = sy + 28;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("COMMANDES :"), rx, guideY, 0xFF00FF66);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> [ESPACE] ou [CLIC GAUCHE] : Frapper l'entaille"), rx, guideY + 12, 0xFFFFFFFF);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> Ne spammez pas ! Un coup manque bloque la hache."), rx, guideY + 24, 0xFFFF9900);
    }

    private void renderSawControls(GuiGraphics guiGraphics, int rx, int gy, int rw) {
        int gh = 26;
        RenderUtils.drawFlatRect(guiGraphics, rx, gy, rw, gh, -16250612, sawJamTimer > 0 ? -52412 : -14473423);

        // Split mouse zones (left 34%, right 34%, and neutral center 32%)
        int leftEnd = rx + Math.round(rw * 0.34F);
        int rightStart = rx + Math.round(rw * 0.66F);

        // The zone for the expected stroke is highlighted, following sawExpectingLeft.
        guiGraphics.fill(rx + 2, gy + 2, leftEnd, gy + gh - 2, sawExpectingLeft ? 0x8800FF66 : 0x228E9297);
        guiGraphics.fill(rightStart, gy + 2, rx + rw - 2, gy + gh - 2, !sawExpectingLeft ? 0x8800FF66 : 0x228E9297);

        // Render mouse rectangles for visual clarity
        int mouseLeftX = rx + 6;
        int mouseLeftY = gy + (gh - 14) / 2;
        drawMouseIndicator(guiGraphics, mouseLeftX, mouseLeftY, sawExpectingLeft, false);
        String pullStr = "TIRER";
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(pullStr), mouseLeftX + 14, gy + 9, sawExpectingLeft ? 0xFF00FF66 : 0xFF8E9297);

        String pushStr = "POUSSER";
        int pushTextW = font.width(pushStr);
        int mouseRightX = rx + rw - 6 - 10;
        int mouseRightY = gy + (gh - 14) / 2;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(pushStr), mouseRightX - pushTextW - 4, gy + 9, !sawExpectingLeft ? 0xFF00FF66 : 0xFF8E9297);
        drawMouseIndicator(guiGraphics, mouseRightX, mouseRightY, false, !sawExpectingLeft);

        // Stylized saw blade marker
        int markerPx = rx + Math.round(rw * sawMarkerPos);
        guiGraphics.fill(markerPx - 3, gy - 2, markerPx + 3, gy + gh + 2, 0xFFFFFFFF);
        guiGraphics.fill(markerPx - 1, gy, markerPx + 1, gy + gh, 0xFFFFB300);

        // Progress bar
        int py = gy + gh + 10;
        RenderUtils.drawFlatRect(guiGraphics, rx, py, rw, 16, -16250612, -14473423);
        // Progress is completed cycles out of six; for example 2 cycles fill a third of the bar.
        float prog = (float) sawCyclesCompleted / SAW_CYCLES_REQ;
        int fillW = Math.round((rw - 2) * prog);
        if (fillW > 0) guiGraphics.fill(rx + 1, py + 1, rx + 1 + fillW, py + 15, 0xFF00D4FF);
        String str = "COURSES DE SCIE : " + sawCyclesCompleted + "/" + SAW_CYCLES_REQ;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(str), rx + (rw - font.width(str)) / 2, py + 4, 0xFFFFFFFF);

        // Guide text
        int guideY = py + 26;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("COMMANDES :"), rx, guideY, 0xFF00FF66);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> [CLIC GAUCHE] / [Q] : Tirer la lame a gauche"), rx, guideY + 12, 0xFFFFFFFF);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> [CLIC DROIT]  / [D] : Pousser la lame a droite"), rx, guideY + 24, 0xFFFFFFFF);
    }

    /**
     * Draws a 10 by 14 mouse icon; highlightLeft tints the left button and highlightRight the
     * right one, and each caller sets only one of them, tied to which stroke is expected.
     */
    private void drawMouseIndicator(GuiGraphics guiGraphics, int x, int y, boolean highlightLeft, boolean highlightRight) {
        int mw = 10;
        int mh = 14;
        guiGraphics.fill(x, y, x + mw, y + mh, 0xFF14161B); // dark body
        RenderUtils.drawCustomBorder(guiGraphics, x, y, mw, mh, 0xFF5A5F6A);
        // Left half
        int leftColor = highlightLeft ? 0xFF00FF66 : 0xFF2A2E38;
        guiGraphics.fill(x + 1, y + 1, x + 5, y + 6, leftColor);
        // Right half
        int rightColor = highlightRight ? 0xFFFFB300 : 0xFF2A2E38;
        guiGraphics.fill(x + 5, y + 1, x + mw - 1, y + 6, rightColor);
        // Divider
        guiGraphics.fill(x + 4, y + 1, x + 6, y + 6, 0xFF14161B);
        guiGraphics.fill(x + 4, y + 2, x + 6, y + 5, 0xFFFFFFFF);
        // Lower body
        guiGraphics.fill(x + 1, y + 7, x + mw - 1, y + mh - 1, 0xFF20242D);
    }

    private void renderWedgesControls(GuiGraphics guiGraphics, int rx, int gy, int rw) {
        int gh = 60;
        RenderUtils.drawFlatRect(guiGraphics, rx, gy, rw, gh, -16250612, -14473423);

        // Classic Target ring interface visual mapping
        int targetX = rx + rw / 2;
        int targetY = gy + gh / 2;
        int innerRadius = 14;

        // Target inner center ring rect (green zone)
        RenderUtils.drawCustomBorder(guiGraphics, targetX - innerRadius, targetY - innerRadius, innerRadius * 2, innerRadius * 2, 0xFF00FF66);

        // Scaling target ring square rect
        int outerRadius = Math.round(innerRadius + (wedgeRingScale * 40.0F));
        // Uses the same perfect test as strikeWedge, so the ring turns green exactly when a strike
        // would grade perfect.
        int ringColor = Math.abs(wedgeRingScale - 0.25F) <= 0.10F ? 0xFF00FF66 : 0xFF00D4FF;
        RenderUtils.drawCustomBorder(guiGraphics, targetX - outerRadius, targetY - outerRadius, outerRadius * 2, outerRadius * 2, ringColor);

        // Coin count design
        String coinStr = "COIN " + Math.min(WEDGE_TOTAL_TARGETS, wedgeCurrentTarget + 1) + "/3";
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(coinStr), rx + 8, gy + 8, 0xFF00FF66);

        // Completed targets list rect (below wedges)
        int py = gy + gh + 10;
        for (int i = 0; i < WEDGE_TOTAL_TARGETS; i++) {
            int dx = rx + (i * 44);
            // As in the left panel, boxes light by success count, not by which wedge succeeded.
            boolean done = i < wedgeSuccessCount;
            RenderUtils.drawFlatRect(guiGraphics, dx, py, 38, 18, done ? 0xFF0E2816 : 0xFF14161B, done ? 0xFF00FF66 : 0xFF232731);
            String num = "C" + (i + 1) + (done ? " OK" : "");
            RenderUtils.drawLabel(guiGraphics, font, Component.literal(num), dx + 6, py + 5, done ? 0xFF00FF66 : 0xFF9DA1AA);
        }

        // Hammer Guides
        int guideY = py + 26;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("COMMANDES :"), rx, guideY, 0xFF00FF66);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> [ESPACE] / [CLIC] : Frapper quand l'anneau touche la cible"), rx, guideY + 12, 0xFFFFFFFF);
    }
}
