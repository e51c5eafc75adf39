/*
 * Runs a client-side beehive harvesting minigame in one of three modes, fixed at construction. The
 * mouse and key handlers either register a strike or set a hold state. tick() then moves the
 * needle, ring or target zone, counts misses and detects a win, a loss or a timeout. Each of these
 * paths ends in finishGame, which sends one HiveHarvestResultPayload with success and critical
 * flags to the server and closes the screen. The gameFinished flag is shared by every path, so
 * exactly one result is sent, and input stops once it is set.
 */
package fr.belretix.eryndorrpressources.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.network.HiveHarvestResultPayload;
import fr.belretix.eryndorrpressources.network.HiveStartMinigamePayload;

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
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * GUI Minigame screen for beehive harvesting.
 * Modes:
 * - 0: ENFUMAGE (Smoker: calm the bees, 3 stable hits before time runs out)
 * - 1: DESOPERCULATION (Uncapping: 3 rhythm-based honeycomb cuts)
 * - 2: EXTRACTEUR (Centrifuge: keep speed in the moving target zone until extraction completes)
 */
public class BeehiveHarvestMinigameScreen extends EryndorScreen {

    /**
     * Values matched against gameMode. The constructor clamps any other value into 0..2, so -1
     * plays as smoker and 7 plays as centrifuge.
     */
    public static final int MODE_SMOKER = 0;
    public static final int MODE_UNCAPPING = 1;
    public static final int MODE_CENTRIFUGE = 2;

    private final BlockPos hivePos;
    private final int harvestType; // 0 = Rayon (Honeycomb), otherwise Fiole (Honey Bottle)
    private final int gameMode;

    private final Random random = new Random();
    /**
     * Decremented once per tick and shown as ticksRemaining / 20 seconds. Reaching zero fails the
     * harvest in every mode, even a centrifuge run with partial progress.
     */
    private int ticksRemaining = 300; // 15 seconds
    /**
     * Set only by finishGame or onClose. It blocks tick logic and strikes, and it stops a second
     * result payload from being sent.
     */
    private boolean gameFinished = false;
    /**
     * Each of these counters drops by one per tick in tick(). shakeTimer makes render jitter,
     * feedbackTimer shows the hit badge, and strikeCooldown makes strikes be ignored.
     */
    private int shakeTimer = 0;
    private int feedbackTimer = 0;
    private int lastHitFeedback = 0; // 1 = Perfect, 2 = Good, 3 = Missed
    private int strikeCooldown = 0;

    // Smoker Mode state (Enfumage)
    private float needlePos = 0.5f; // 0.0 to 1.0
    /**
     * Always +1 or -1. It is multiplied by needleSpeed to step the needle each tick.
     */
    private float needleDir = 1.0f;
    /**
     * Fraction of the gauge the needle moves per tick. At 0.026 a full sweep from 0 to 1 takes
     * about 39 ticks.
     */
    private float needleSpeed = 0.026f;
    private int smokerStrikes = 0;
    private int smokerPerfects = 0;
    private static final int SMOKER_REQ = 3; // Must have 3 safe strikes before time runs out


    // Uncapping Mode state (Désoperculation)
    private int uncappingTarget = 0;
    private static final int UNCAPPING_TOTAL = 3;
    /**
     * Shrinks by uncappingRingSpeed per tick. From 1.0 it reaches the ideal 0.25 after about 31
     * ticks and expires at 0 after about 42.
     */
    private float uncappingRingScale = 1.0f; // starts big, shrinks to small
    private float uncappingRingSpeed = 0.024f;
    private int uncappingSuccesses = 0;
    private int uncappingPerfects = 0;

    // Centrifuge Mode state (Extracteur)
    private float centrifugeSpeed = 0.2f; // 0.0 to 1.0
    /**
     * Bounces between 0.35 and 0.75 at targetZoneSpeed per tick, so one leg of the trip takes 40
     * ticks.
     */
    private float targetZoneCenter = 0.5f; // 0.35 to 0.75
    private float targetZoneDir = 1.0f;
    private float targetZoneSpeed = 0.01f;
    /**
     * Gains 0.009 per in-zone tick, so 112 in-zone ticks (5.6 seconds) complete the extraction.
     */
    private float extractionProgress = 0.0f; // 0.0 to 1.0 progress
    /**
     * True between a press and a release of left click, Space or Enter in centrifuge mode. While
     * true the speed climbs; otherwise it decays.
     */
    private boolean isPressing = false;
    private int centrifugePerfectTicks = 0;
    private int centrifugeTotalTicks = 0;
    /**
     * Counts ticks spent at or above 0.92 speed. It drains by one per tick below that speed
     * instead of resetting.
     */
    private int centrifugeOverheatTimer = 0;

    // General Honey Bees Agitation
    private int missedStrikes = 0;
    private static final int MAX_MISSES = 3; // Reaching this, the bees are too agitated and the harvest fails



    // Particle
    private static class Particle2D {
        float x, y;
        float vx, vy;
        float alpha;
        int color;
    }
    private final List<Particle2D> particles = new ArrayList<>();

    public BeehiveHarvestMinigameScreen(BlockPos hivePos, int harvestType, int gameMode) {
        super(getModeTitle(gameMode, harvestType));
        this.hivePos = hivePos;
        this.harvestType = harvestType;
        this.gameMode = Math.max(0, Math.min(2, gameMode));
        
        // Compact window
        this.windowWidth = 380;
        this.windowHeight = 245;
    }

    /**
     * Static because it is evaluated as the super constructor argument. Any harvest type other
     * than TYPE_COMB is labelled as a bottle.
     */
    private static Component getModeTitle(int mode, int harvestType) {
        String typeStr = harvestType == HiveStartMinigamePayload.TYPE_COMB ? "RAYON" : "FIOLE";
        return switch (mode) {
            case MODE_SMOKER -> Component.literal("ENFUMOIR D'APICULTURE (" + typeStr + ")");
            case MODE_UNCAPPING -> Component.literal("DÉSOPERCULATION DU RAYON (" + typeStr + ")");
            case MODE_CENTRIFUGE -> Component.literal("EXTRACTEUR (" + typeStr + ")");
            default -> Component.literal("ENFUMOIR D'APICULTURE (" + typeStr + ")");
        };
    }

    @Override
    protected void init() {
        // Restores the compact size and clears widgets added during init, so input reaches only
        // this class's overridden mouse and key handlers.
        this.windowWidth = 380;
        this.windowHeight = 245;
        super.init();
        this.clearWidgets();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape is ignored, so the game can only end through a timeout, a win or loss, or another
        // close path.
        return false;
    }

    @Override
    public void onClose() {
        // Closing before a result reports failure. finishGame sets gameFinished before calling
        // onClose, so its own close does not send a second payload.
        if (!gameFinished) {
            gameFinished = true;
            // Send failure result
            PacketDistributor.sendToServer(new HiveHarvestResultPayload(hivePos, harvestType, false, false));
        }
        super.onClose();
    }

    @Override
    public void tick() {
        super.tick();
        if (gameFinished) return;

        // The timeout is checked before any mode logic, so the final tick moves nothing and cannot
        // score.
        ticksRemaining--;
        if (ticksRemaining <= 0) {
            // Timed out without finishing!
            finishGame(false, false);
            return;
        }

        if (strikeCooldown > 0) strikeCooldown--;
        if (shakeTimer > 0) shakeTimer--;
        if (feedbackTimer > 0) feedbackTimer--;

        // Only the active mode's state advances. The other modes' fields stay at their initial
        // values.
        switch (gameMode) {
            case MODE_SMOKER -> tickSmokerMode();
            case MODE_UNCAPPING -> tickUncappingMode();
            case MODE_CENTRIFUGE -> tickCentrifugeMode();
        }

        // Update 2D particles
        Iterator<Particle2D> it = particles.iterator();
        while (it.hasNext()) {
            Particle2D p = it.next();
            p.x += p.vx;
            p.y += p.vy;
            p.vy += 0.2f; // gravity
            p.alpha -= 0.03f;
            if (p.alpha <= 0.0f) {
                it.remove();
            }
        }
    }

    private void tickSmokerMode() {
        // The needle is clamped at the ends and its direction flipped, so it never leaves the 0..1
        // range.
        needlePos += needleDir * needleSpeed;
        if (needlePos >= 1.0f) {
            needlePos = 1.0f;
            needleDir = -1.0f;
        } else if (needlePos <= 0.0f) {
            needlePos = 0.0f;
            needleDir = 1.0f;
        }
    }

    /**
     * Scores the needle position. For example, 0.50 is perfect, 0.65 is good and 0.80 is a miss.
     * Only perfect and good count toward SMOKER_REQ, and only a perfect randomizes direction and
     * raises speed to 0.028–0.040.
     */
    private void strikeSmoker() {
        if (strikeCooldown > 0 || gameFinished) return;

        Minecraft mc = Minecraft.getInstance();
        
        // Perfect: 0.42 to 0.58 (16% wide)
        if (needlePos >= 0.42f && needlePos <= 0.58f) {
            smokerStrikes++;
            smokerPerfects++;
            lastHitFeedback = 1; // Perfect
            feedbackTimer = 22;
            shakeTimer = 2;
            strikeCooldown = 12;
            needleDir = random.nextBoolean() ? 1 : -1; // random direction
            needleSpeed = 0.028f + random.nextFloat() * 0.012f; // randomized, slightly faster speed
            
            spawnParticles(20, 0xFFE0E0E0, 75, 115); // Pale smoke particles
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.CAMPFIRE_CRACKLE, 0.8f, 1.4f);
                mc.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.5f, 1.6f);
            }
        } 
        // Good: 0.28 to 0.72 (44% wide)
        else if (needlePos >= 0.28f && needlePos <= 0.72f) {
            smokerStrikes++;
            lastHitFeedback = 2; // Good
            feedbackTimer = 20;
            strikeCooldown = 10;
            // A good hit only reverses the needle and leaves its speed unchanged.
            needleDir = -needleDir; // reverse direction
            
            spawnParticles(12, 0xFFBBBBBB, 75, 115); // Grey smoke particles
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.BEEHIVE_SHEAR, 0.8f, 1.0f);
            }
        } 
        // Missed
        else {
            missedStrikes++;
            lastHitFeedback = 3; // Missed
            feedbackTimer = 25;
            shakeTimer = 8;
            strikeCooldown = 16;
            spawnParticles(10, 0xFFFF3344, 75, 115); // Red alert particles
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.BEE_HURT, 0.8f, 1.0f);
            }
            
            // A third miss fails the game before the strike count is checked.
            if (missedStrikes >= MAX_MISSES) {
                finishGame(false, false);
                return;
            }
        }

        // Earlier misses do not cancel hits, so two misses followed by three hits still succeeds.
        // Critical needs at least two perfects among the hits.
        if (smokerStrikes >= SMOKER_REQ) {
            finishGame(true, smokerPerfects >= 2); // critical if at least 2 perfects
        }
    }

    /**
     * Letting the ring shrink to zero counts as a miss and uses up the round, then the next ring
     * restarts at full size.
     */
    private void tickUncappingMode() {
        uncappingRingScale -= uncappingRingSpeed;
        
        // Too slow click missed
        if (uncappingRingScale <= 0.0f) {
            missedStrikes++;
            lastHitFeedback = 3;
            feedbackTimer = 20;
            shakeTimer = 6;
            uncappingTarget++;
            uncappingRingScale = 1.0f;
            
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.BEE_HURT, 0.7f, 1.0f);
            }
            
            if (missedStrikes >= MAX_MISSES || uncappingTarget >= UNCAPPING_TOTAL) {
                // The result uses the same rule as a click: success needs at least two of the
                // three rounds hit, and critical needs two perfects.
                finishGame(uncappingSuccesses >= 2, uncappingPerfects >= 2);
            }
        }
    }

    private void strikeUncapping() {
        if (strikeCooldown > 0 || gameFinished) return;
        // The cooldown applies to misses too, so repeated clicking cannot burn rounds faster than
        // once every 10 ticks.
        strikeCooldown = 10;

        Minecraft mc = Minecraft.getInstance();
        // The ideal scale is 0.25 (which is when the outer and inner rings are aligned)
        float diff = Math.abs(uncappingRingScale - 0.25f);

        if (diff <= 0.10f) {
            // Excellent timing
            uncappingSuccesses++;
            uncappingPerfects++;
            lastHitFeedback = 1;
            feedbackTimer = 20;
            shakeTimer = 3;
            spawnParticles(20, 0xFFFFB300, 75, 80 + uncappingTarget * 30);
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.HONEYCOMB_WAX_ON, 0.8f, 1.4f);
            }
        } else if (diff <= 0.24f) {
            // Good strike
            uncappingSuccesses++;
            lastHitFeedback = 2;
            feedbackTimer = 20;
            spawnParticles(12, 0xFFFFD54F, 75, 80 + uncappingTarget * 30);
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.BEEHIVE_SHEAR, 0.8f, 1.1f);
            }
        } else {
            // Mis-timed click
            missedStrikes++;
            lastHitFeedback = 3;
            feedbackTimer = 20;
            shakeTimer = 7;
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.BEE_HURT, 0.8f, 1.0f);
            }
        }

        // Every accepted click uses up the round, whatever its grade, and resets the ring.
        uncappingTarget++;
        uncappingRingScale = 1.0f;

        if (uncappingTarget >= UNCAPPING_TOTAL || missedStrikes >= MAX_MISSES) {
            finishGame(uncappingSuccesses >= 2, uncappingPerfects >= 2);
        }
    }

    private void tickCentrifugeMode() {
        // Zone target center moves
        targetZoneCenter += targetZoneDir * targetZoneSpeed;
        if (targetZoneCenter >= 0.75f) {
            targetZoneCenter = 0.75f;
            targetZoneDir = -1.0f;
        } else if (targetZoneCenter <= 0.35f) {
            targetZoneCenter = 0.35f;
            targetZoneDir = 1.0f;
        }

        if (isPressing) {
            // Holding raises speed by 0.024 per tick, and releasing lowers it by 0.016. From 0.2,
            // holding reaches the 0.92 overheat line in 30 ticks.
            centrifugeSpeed = Math.min(1.0f, centrifugeSpeed + 0.024f);
        } else {
            centrifugeSpeed = Math.max(0.0f, centrifugeSpeed - 0.016f);
        }

        // Overheating condition if high for too long
        if (centrifugeSpeed >= 0.92f) {
            // Twenty counted ticks at high speed cost one miss, then the count restarts. Because
            // it only drains by one per tick, short dips below 0.92 do not clear it.
            centrifugeOverheatTimer++;
            if (centrifugeOverheatTimer >= 20) { // after 1 second
                centrifugeOverheatTimer = 0;
                missedStrikes++;
                lastHitFeedback = 3;
                feedbackTimer = 20;
                shakeTimer = 8;
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    mc.player.playSound(SoundEvents.BEE_HURT, 0.8f, 1.0f);
                }
                if (missedStrikes >= MAX_MISSES) {
                    finishGame(false, false);
                    return;
                }
            }
        } else {
            centrifugeOverheatTimer = Math.max(0, centrifugeOverheatTimer - 1);
        }

        // Check if in target zone (within 0.14 distance from center)
        float diff = Math.abs(centrifugeSpeed - targetZoneCenter);
        if (diff <= 0.14f) {
            extractionProgress += 0.009f; // build progress
            centrifugeTotalTicks++;
            
            if (diff <= 0.06f) {
                centrifugePerfectTicks++;
                lastHitFeedback = 1; // Perfect
            } else {
                lastHitFeedback = 2; // Good
            }
            // While in the zone the badge is refreshed every tick, so it stays visible; it fades
            // 10 ticks after leaving.
            feedbackTimer = 10;
            
            // Spawn flowing golden honey particles periodically
            if (random.nextFloat() < 0.35f) {
                spawnParticles(2, 0xFFFFB300, 75, 115);
            }
        }

        // With the minimum of 112 in-zone ticks, 56 of them must have been within 0.06 of the
        // center for a critical.
        if (extractionProgress >= 1.0f) {
            // Critical if at least half of the in-zone ticks were perfect
            finishGame(true, centrifugePerfectTicks >= centrifugeTotalTicks * 0.5f);
        }
    }

    /**
     * Plays the level-up sound only on success, sends the result, then closes. The gameFinished
     * guard makes a second call do nothing.
     */
    private void finishGame(boolean success, boolean isCritical) {
        if (gameFinished) return;
        gameFinished = true;
        
        Minecraft mc = Minecraft.getInstance();
        if (success && mc.player != null) {
            mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.7f, 1.4f);
        }

        PacketDistributor.sendToServer(new HiveHarvestResultPayload(hivePos, harvestType, success, isCritical));
        onClose();
    }

    /**
     * cx and cy are offsets from the window origin (startX, startY). Each particle starts within
     * ±10 px, drifts sideways up to ±2.5 px per tick, and is launched upward at 1.5–5.5 px per
     * tick.
     */
    private void spawnParticles(int count, int color, int cx, int cy) {
        int px = startX + cx;
        int py = startY + cy;
        for (int i = 0; i < count; i++) {
            Particle2D p = new Particle2D();
            p.x = px + (random.nextFloat() - 0.5f) * 20f;
            p.y = py + (random.nextFloat() - 0.5f) * 20f;
            p.vx = (random.nextFloat() - 0.5f) * 5f;
            p.vy = -(1.5f + random.nextFloat() * 4f);
            p.alpha = 1.0f;
            p.color = color;
            particles.add(p);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // After the game ends, clicks fall through to the parent screen.
        if (gameFinished) return super.mouseClicked(mouseX, mouseY, button);

        if (button == 0) { // Left click
            if (gameMode == MODE_SMOKER) {
                strikeSmoker();
            } else if (gameMode == MODE_UNCAPPING) {
                strikeUncapping();
            } else if (gameMode == MODE_CENTRIFUGE) {
                // Centrifuge only records the hold here. Speed changes happen in
                // tickCentrifugeMode.
                isPressing = true;
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // This is not gated on gameFinished, so a release always clears the hold.
        if (button == 0 && gameMode == MODE_CENTRIFUGE) {
            isPressing = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (gameFinished) return super.keyPressed(keyCode, scanCode, modifiers);

        // Spacebar or Enter
        if (keyCode == 32 || keyCode == 257) {
            if (gameMode == MODE_SMOKER) {
                strikeSmoker();
            } else if (gameMode == MODE_UNCAPPING) {
                strikeUncapping();
            } else if (gameMode == MODE_CENTRIFUGE) {
                isPressing = true;
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Only centrifuge cares about release. In other modes the release goes to the parent.
        if ((keyCode == 32 || keyCode == 257) && gameMode == MODE_CENTRIFUGE) {
            isPressing = false;
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int shakeOffsetX = 0;
        int shakeOffsetY = 0;
        // Picks a new offset of -2..2 px on each axis every frame while the shake lasts.
        if (shakeTimer > 0) {
            shakeOffsetX = random.nextInt(5) - 2;
            shakeOffsetY = random.nextInt(5) - 2;
        }

        // Apply screen shift for shaking feedback
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(shakeOffsetX, shakeOffsetY, 0.0f);

        // Background
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // 1. Render horizontal master layout (Left Status, Right Gameplay Area)
        int panelLeftX = startX + 22;
        int panelLeftY = startY + 36;
        int panelLeftW = 105;
        int panelLeftH = 154;

        RenderUtils.drawFlatRect(guiGraphics, panelLeftX, panelLeftY, panelLeftW, panelLeftH, 0xFF0D0E11, 0xFF232731);

        // Render the harvested item in the center of the left status panel
        ItemStack displayStack = harvestType == HiveStartMinigamePayload.TYPE_COMB ? new ItemStack(Items.HONEYCOMB) : new ItemStack(Items.HONEY_BOTTLE);
        guiGraphics.renderItem(displayStack, panelLeftX + 44, panelLeftY + 18);

        String typeLabel = harvestType == HiveStartMinigamePayload.TYPE_COMB ? "Rayon" : "Fiole";
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(typeLabel), panelLeftX + (panelLeftW - font.width(typeLabel)) / 2, panelLeftY + 40, 0xFFFFFFFF);
        
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("OBJECTIF :"), panelLeftX + 10, panelLeftY + 62, 0xFF00FF66);
        
        // Example: at 0.5 progress the bar fills 42 of its 85 px, and the label shows 50%.
        if (gameMode == MODE_CENTRIFUGE) {
            int progBarW = panelLeftW - 20;
            int progBarH = 14;
            int progY = panelLeftY + 80;
            RenderUtils.drawFlatRect(guiGraphics, panelLeftX + 10, progY, progBarW, progBarH, 0xFF14161A, 0xFF232731);
            int fill = (int) (progBarW * Math.min(1.0f, extractionProgress));
            if (fill > 0) {
                RenderUtils.drawFlatRect(guiGraphics, panelLeftX + 10, progY, fill, progBarH, 0xFFFFB300, 0xFFFFD54F);
            }
            String pStr = (int) (extractionProgress * 100f) + "%";
            RenderUtils.drawLabel(guiGraphics, font, Component.literal(pStr), panelLeftX + (panelLeftW - font.width(pStr)) / 2, progY + 3, 0xFFFFFFFF);
        } else {
            // Uncapping shows successes only, so a missed round leaves its box empty while still
            // using up a round.
            int steps = gameMode == MODE_SMOKER ? smokerStrikes : uncappingSuccesses;
            for (int i = 0; i < 3; i++) {
                boolean done = i < steps;
                int boxY = panelLeftY + 78 + i * 22;
                RenderUtils.drawFlatRect(guiGraphics, panelLeftX + 10, boxY, panelLeftW - 20, 18, done ? 0xFF0E2816 : 0xFF14161A, done ? 0xFF00FF66 : 0xFF232731);
                String stepStr = (gameMode == MODE_SMOKER ? "Enfumage " : "Opercule ") + (i + 1);
                RenderUtils.drawLabel(guiGraphics, font, Component.literal(stepStr), panelLeftX + 14, boxY + 5, done ? 0xFF00FF66 : 0xFF9DA1AA);
            }
        }

        // 2. Right Gameplay Panel (with larger width to span column horizontally)
        int rightX = panelLeftX + panelLeftW + 14;
        int rightW = 215;
        
        // Timer Bar at top of right panel
        RenderUtils.drawFlatRect(guiGraphics, rightX, panelLeftY, rightW, 36, 0xFF14161A, 0xFF232731);
        // The timer text turns red once fewer than 60 ticks remain.
        float secondsLeft = ticksRemaining / 20.0f;
        String timerStr = String.format("%.1fs", secondsLeft);
        int timerW = font.width(timerStr);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("TEMPS RESTANT :"), rightX + 10, panelLeftY + 12, 0xFFFFFFFF);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(timerStr), rightX + rightW - timerW - 10, panelLeftY + 12, secondsLeft < 3.0f ? 0xFFFF3344 : 0xFFFFFFFF);

        // Indicators / Badges
        int feedbackY = panelLeftY + 42;
        // Grades 1, 2 and 3 show their badge until feedbackTimer runs out, then the mode's hint
        // badge returns.
        if (feedbackTimer > 0) {
            if (lastHitFeedback == 1) {
                RenderUtils.drawBadge(guiGraphics, font, "PARFAIT ! (+BONUS)", rightX, feedbackY, 0xFF0E2816, 0xFF00FF66);
            } else if (lastHitFeedback == 2) {
                RenderUtils.drawBadge(guiGraphics, font, "BONNE ACTION", rightX, feedbackY, 0xFF2D230E, 0xFFFFB300);
            } else if (lastHitFeedback == 3) {
                RenderUtils.drawBadge(guiGraphics, font, "ABEILLES AGITÉES !", rightX, feedbackY, 0xFF2D0E0E, 0xFFFF3344);
            }
        } else {
            String badgeStr = switch (gameMode) {
                case MODE_CENTRIFUGE -> "MAINTENEZ LA VITESSE";
                case MODE_UNCAPPING -> "DÉCOUPE DÉLICATE";
                default -> "ENFUMAGE RÉGULIER";
            };
            RenderUtils.drawBadge(guiGraphics, font, badgeStr, rightX, feedbackY, 0xFF14161A, 0xFF00FF66);
        }

        // Minigame visual gauge
        int gaugeY = panelLeftY + 64;
        int gaugeH = 26;
        RenderUtils.drawFlatRect(guiGraphics, rightX, gaugeY, rightW, gaugeH, 0xFF08090C, 0xFF232731);
        
        if (gameMode == MODE_SMOKER) {
            // Good zone (wider)
            int goodL = rightX + (int)(rightW * 0.28f);
            int goodR = rightX + (int)(rightW * 0.72f);
            RenderUtils.drawFlatRect(guiGraphics, goodL, gaugeY + 2, goodR - goodL, gaugeH - 4, 0x44FFB300, 0xFFFFB300);
            
            // Perfect sweet spot (narrow in center)
            int perfL = rightX + (int)(rightW * 0.42f);
            int perfR = rightX + (int)(rightW * 0.58f);
            RenderUtils.drawFlatRect(guiGraphics, perfL, gaugeY + 2, perfR - perfL, gaugeH - 4, 0x6600FF66, 0xFF00FF66);
            
            // Sliding needle
            int needleX = rightX + (int)(rightW * needlePos);
            RenderUtils.drawFlatRect(guiGraphics, needleX - 2, gaugeY - 2, 4, gaugeH + 4, 0xFFFFFFFF, 0xFF00D4FF);
            
        } else if (gameMode == MODE_UNCAPPING) {
            int targetX = rightX + rightW / 2;
            int targetY = gaugeY + gaugeH / 2;
            int radius = 10;
            RenderUtils.drawFlatRect(guiGraphics, targetX - radius, targetY - radius, radius * 2, radius * 2, 0x5500FF66, 0xFF00FF66);
            // The ring half-size is 40 × scale, so at the ideal 0.25 it is 10 px and lines up with
            // the fixed target radius.
            int ringSize = Math.max(2, (int)(40f * uncappingRingScale));
            RenderUtils.drawFlatRect(guiGraphics, targetX - ringSize, targetY - ringSize, ringSize * 2, ringSize * 2, 0, 0xFFFFB300);
            
        } else {
            // Width 0.28 × 215 = 60 px, centred on targetZoneCenter, matching the ±0.14 in-zone
            // test.
            int targetW = (int)(rightW * 0.28f);
            int targetX = rightX + (int)(rightW * targetZoneCenter) - targetW / 2;
            RenderUtils.drawFlatRect(guiGraphics, targetX, gaugeY + 2, targetW, gaugeH - 4, 0x5500FF66, 0xFF00FF66);
            int curX = rightX + (int)(rightW * centrifugeSpeed);
            RenderUtils.drawFlatRect(guiGraphics, curX - 3, gaugeY - 2, 6, gaugeH + 4, 0xFFFFD54F, 0xFFFFB300);
        }
        
        // Errors badges
        int errorY = panelLeftY + 98;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("AGITATION :"), rightX, errorY + 4, 0xFFFFFFFF);
        // One box per allowed miss. Boxes below missedStrikes are drawn red with "!".
        for (int i = 0; i < MAX_MISSES; i++) {
            boolean missed = i < missedStrikes;
            int dotX = rightX + 76 + i * 22;
            RenderUtils.drawFlatRect(guiGraphics, dotX, errorY, 18, 16, missed ? 0xFF2D0E0E : 0xFF14161A, missed ? 0xFFFF3344 : 0xFF232731);
            String dotLabel = missed ? "!" : "o";
            RenderUtils.drawLabel(guiGraphics, font, Component.literal(dotLabel), dotX + 6, errorY + 4, missed ? 0xFFFF3344 : 0xFF70737C);
        }
        
        // Action guidance area on the right panel bottom
        int guideY = panelLeftY + 120;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("COMMANDES :"), rightX, guideY, 0xFF00FF66);
        if (gameMode == MODE_CENTRIFUGE) {
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("> Maintenez [ESPACE]/[CLIC] pour accélérer"), rightX, guideY + 12, 0xFFFFFFFF);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("> Restez dans la zone verte sans surchauffer !"), rightX, guideY + 24, 0xFFFF9900);
        } else if (gameMode == MODE_UNCAPPING) {
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("> Appuyez sur [ESPACE]/[CLIC] quand l'anneau s'aligne"), rightX, guideY + 12, 0xFFFFFFFF);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("> 3 découpes nettes pour terminer !"), rightX, guideY + 24, 0xFFFF9900);
        } else {
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("> [ESPACE] ou [CLIC] : Donner une impulsion"), rightX, guideY + 12, 0xFFFFFFFF);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("> Visez le centre vert (3 réussites requises) !"), rightX, guideY + 24, 0xFFFF9900);
        }

        // Draw particles on-top
        for (Particle2D p : particles) {
            // Scales the 0..1 fade into an 8-bit alpha that replaces the color's own alpha byte.
            // Fully faded particles are skipped.
            int alpha = (int) (p.alpha * 0xFF);
            if (alpha > 0) {
                int col = (p.color & 0xFFFFFF) | (alpha << 24);
                RenderUtils.drawFlatRect(guiGraphics, (int) p.x, (int) p.y, 4, 4, col, col);
            }
        }

        // Matches the pushPose above, so the shake offset does not leak into later rendering.
        guiGraphics.pose().popPose();
    }
}
