/*
 * Runs a timed, client-side mining minigame for one deposit and turns the player's play into one
 * result sent to the server. The constructor cleans its inputs, derives a difficulty of 1 to 3
 * from the deposit id and pickaxe tier, and fixes each mode's speeds and target sizes from it.
 * Each client tick counts down the time and the shared timers, then advances only the active mode;
 * the mouse and key handlers feed strikeDeposit, clickVein or the drill's pressure flag. All three
 * modes share score, perfectHits, fissures and the feedback and shake timers, and render draws
 * both panels from that same state. A played game ends in finishGame, reached by timeout, by a
 * mode's own goal or by the third fissure in addFissure, while any other close goes through
 * onClose.
 */
package fr.belretix.eryndorrpressources.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.mining.MiningServerHandler;
import fr.belretix.eryndorrpressources.network.MiningResultPayload;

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
 * Client-only mining minigame with three modes (strike, veins, drill) picked by the server. It
 * reports exactly one MiningResultPayload: a score from 0 to 100 (the server ranks it S from 90,
 * A from 75, B from 40, C below), the critical flag (score of 90 or more) and the number of
 * perfect hits. gameFinished guards every path that sends one, so finishGame, a timeout and
 * onClose never send twice. The server drops a result that arrives more than 35 seconds after the
 * start, so the game lasts 20 seconds at most.
 */
public class MiningMinigameScreen extends EryndorScreen {

    /**
     * The three values that tick, mouseClicked, render and the feedback badge switch on; gameMode
     * always holds one of them.
     */
    public static final int MODE_STRIKE = 0;
    public static final int MODE_VEINS = 1;
    public static final int MODE_DRILL = 2;

    /**
     * Fixed for the screen's life and clamped in the constructor to 0, 1 or 2.
     */
    private final int gameMode;
    /**
     * Never null, because the constructor replaces a null id with an empty string; a switch on a
     * null String would throw, so the lookup helpers can switch on it directly and fall to their
     * default branch.
     */
    private final String depositId;
    /**
     * Passed unchanged into the result payload, both in onClose and in finishGame; the screen
     * reads it nowhere else.
     */
    private final BlockPos depositPos;
    private final int pickaxeTier;
    private final int fortuneLevel;
    /**
     * 1 to 3, from computeDifficulty; the constructor derives every per-mode speed and window from
     * it once.
     */
    private final int difficulty;
    /**
     * Drawn as the item icon under the rock block in the left panel.
     */
    private final ItemStack oreItem;

    /**
     * One generator serves the gameplay (zone and vein placement, drill zone turns) and the
     * visuals (shake offsets, particle spread).
     */
    private final Random random = new Random();
    /**
     * Decremented once per tick in tick(); at 20 ticks a second, render shows it as seconds with
     * one decimal.
     */
    private int ticksRemaining = 400; // 20 secondes
    /**
     * Set once, by finishGame or onClose, and never cleared; tick and the press handlers stop game
     * logic once it is true.
     */
    private boolean gameFinished = false;
    /**
     * Ticks of screen shake left; while it is above 0, render offsets the whole window by -2 to 2
     * px on each axis.
     */
    private int shakeTimer = 0;
    /**
     * Ticks the last hit's badge stays up; renderFeedbackBadge reads lastHitFeedback only while
     * this is above 0.
     */
    private int feedbackTimer = 0;
    private int lastHitFeedback = 0; // 1: Parfait, 2: Bon, 3: Raté
    private int strikeCooldown = 0; // ticks before the next action is accepted

    // Score et statistiques communs
    private int score = 0;
    /**
     * A perfect strike, a vein hit in its glowing half, or a drill stage finished without leaving
     * the zone; sent as is, never halved for cracks.
     */
    private int perfectHits = 0;
    /**
     * Cracks from misses or overpressure; drawn on the rock block and shown as a count out of
     * three.
     */
    private int fissures = 0;
    private static final int MAX_FISSURES = 3;

    // --- Mode Strike (Piquage du filon) ---
    private float strikeNeedlePos = 0.0F;
    /**
     * +1 or -1; flipped at the ends of the gauge and picked at random after each landed strike.
     */
    private float strikeNeedleDir = 1.0F;
    /**
     * Gauge units per tick: 0.028, 0.036 or 0.044 for difficulty 1, 2 or 3, so one sweep across
     * the gauge takes about 36, 28 or 23 ticks.
     */
    private final float strikeNeedleSpeed;
    /**
     * Starts somewhere in 0.25..0.75, then moves into 0.2..0.8 after each landed strike, which
     * keeps the perfect band inside the gauge.
     */
    private float strikeZoneCenter = 0.5F;
    /**
     * 0.07, 0.06 or 0.05 for difficulty 1, 2 or 3; the good band reaches 2.5 times this on each
     * side.
     */
    private final float strikePerfectHalfWidth;
    /**
     * Raised only by perfect and good strikes, so five landed strikes end the game early and
     * misses never count toward them.
     */
    private int strikesDone = 0;
    private static final int STRIKES_REQ = 5;
    /**
     * Five perfect strikes score exactly 100, five good ones 60.
     */
    private static final int STRIKE_PERFECT_POINTS = 20;
    private static final int STRIKE_GOOD_POINTS = 12;

    // --- Mode Veins (Extraction des veines) ---
    private static final int VEINS_TOTAL = 6;
    /**
     * Six perfect veins give 102, which currentScore caps at 100; six good ones give 66.
     */
    private static final int VEIN_PERFECT_POINTS = 17;
    private static final int VEIN_GOOD_POINTS = 11;
    /**
     * Pixel radius of the click target around a vein center; it stays fixed while the drawn square
     * shrinks.
     */
    private static final int VEIN_RADIUS = 10;
    /**
     * Counts struck and faded veins alike; the game ends when it reaches VEINS_TOTAL.
     */
    private int veinsResolved = 0;
    private boolean veinActive = false;
    private float veinX = 0.5F; // relative 0..1 in the rock face
    private float veinY = 0.5F;
    /**
     * Ticks since the current vein appeared, checked against veinLife both for fading and for the
     * perfect window.
     */
    private int veinAge = 0;
    /**
     * 38, 30 or 22 ticks for difficulty 1, 2 or 3.
     */
    private final int veinLife;
    /**
     * Ticks before the next vein shows: 10 before the first, then 6 after a hit or 8 after a fade.
     */
    private int veinSpawnDelay = 10;

    // --- Mode Drill (Forage sous pression) ---
    private float drillPressure = 0.2F; // 0..1
    /**
     * Change in pressure per tick; tickDrillMode adds to it, damps it, then applies it.
     */
    private float drillVelocity = 0.0F;
    /**
     * Set while the left or right mouse button or Space is held; cleared on release and in init.
     */
    private boolean isPressing = false;
    private float drillZoneCenter = 0.5F;
    private float drillZoneDir = 1.0F;
    /**
     * 0.007, 0.010 or 0.013 gauge units per tick for difficulty 1, 2 or 3.
     */
    private final float drillZoneSpeed;
    /**
     * 0.14, 0.12 or 0.10, so the zone covers 0.28 down to 0.20 of the gauge.
     */
    private final float drillZoneHalfWidth;
    /**
     * Runs from 0 to 1; it grows in the zone and decays outside it, and reaching 1 ends the game.
     */
    private float drillProgress = 0.0F;
    /**
     * Every drill tick that gets past the overpressure check, in zone or not; the denominator of
     * computeDrillScore.
     */
    private int drillTicks = 0;
    private int drillInZoneTicks = 0;
    /**
     * Stages passed so far, from 0 to DRILL_STAGES.
     */
    private int drillStage = 0;
    /**
     * Cleared by any tick out of the zone or by an overpressure, and set back to true each time a
     * stage is reached.
     */
    private boolean drillStageClean = true;
    private static final int DRILL_STAGES = 4;

    // --- Éclats de roche ---
    private static class Particle2D {
        /**
         * Screen-pixel position and per-tick velocity; alpha falls from 1, and the particle is
         * removed once it reaches 0.
         */
        float x, y, vx, vy, alpha;
        int color;
    }
    /**
     * Moved in tick() and drawn at the end of render as 3 by 3 px squares.
     */
    private final List<Particle2D> particles = new ArrayList<>();

    public MiningMinigameScreen(int gameMode, String depositId, BlockPos pos, int tier, int fortune) {
        // getModeTitle has to be static because it runs inside the super call, before any field of
        // this screen is set.
        super(getModeTitle(gameMode));
        // Clamped to 0..2 so the switches always hit a real mode; the title falls back to the
        // strike title for any unknown value.
        this.gameMode = Math.max(0, Math.min(2, gameMode));
        this.depositId = depositId != null ? depositId : "";
        this.depositPos = pos;
        this.pickaxeTier = Math.max(0, tier);
        this.fortuneLevel = Math.max(0, fortune);
        // Runs after depositId and pickaxeTier are cleaned so it reads the cleaned values; the
        // speed fields below then read difficulty in turn.
        this.difficulty = computeDifficulty(this.depositId, this.pickaxeTier);
        this.oreItem = getOreItem(this.depositId);
        // The same sizes are set again in init.
        this.windowWidth = 380;
        this.windowHeight = 245;

        // Scale speeds and windows with difficulty (1 to 3)
        this.strikeNeedleSpeed = 0.020F + (0.008F * this.difficulty);
        this.strikePerfectHalfWidth = 0.08F - (0.01F * this.difficulty);
        this.veinLife = 46 - (8 * this.difficulty);
        this.drillZoneSpeed = 0.004F + (0.003F * this.difficulty);
        this.drillZoneHalfWidth = 0.16F - (0.02F * this.difficulty);
        // Only the strike zone gets a random start here; the drill zone starts at 0.5, and each
        // vein is placed when it spawns.
        this.strikeZoneCenter = 0.25F + random.nextFloat() * 0.5F;
    }

    /**
     * Reads the mode as passed in, before clamping; any value other than 1 or 2 gives the strike
     * title.
     */
    private static Component getModeTitle(int mode) {
        return switch (mode) {
            case MODE_VEINS -> Component.literal("EXTRACTION DES VEINES");
            case MODE_DRILL -> Component.literal("FORAGE SOUS PRESSION");
            default -> Component.literal("PIQUAGE DU FILON");
        };
    }

    /**
     * Harder ores give a harder game: coal and iron 1, gold and cobalt 2, red cobalt 3. A pickaxe
     * at least two tiers above the one the ore needs makes it one step easier, never below 1.
     */
    private static int computeDifficulty(String depositId, int tier) {
        // Example: cobalt_stone with a tier 5 pickaxe gives 5 - 3 = 2, so base 2 drops to 1; with
        // tier 4 it stays at 2. An unknown id is handled like coal.
        int base;
        int requiredTier;
        switch (depositId) {
            case "coal_stone" -> { base = 1; requiredTier = 0; }
            case "iron_stone" -> { base = 1; requiredTier = 1; }
            case "gold_black_stone" -> { base = 2; requiredTier = 1; }
            case "cobalt_stone" -> { base = 2; requiredTier = 3; }
            case "red_cobalt_stone" -> { base = 3; requiredTier = 3; }
            default -> { base = 1; requiredTier = 0; }
        }
        if (tier - requiredTier >= 2) base--;
        // The lower clamp keeps coal with a strong pickaxe (1 - 1 = 0) at 1; no base here goes
        // above 3.
        return Math.max(1, Math.min(3, base));
    }

    /** Main drop of the deposit, as MiningServerHandler gives it, shown in the left panel. */
    private static ItemStack getOreItem(String depositId) {
        // Unknown ids show a blackstone item.
        return switch (depositId) {
            case "coal_stone" -> new ItemStack(Items.COAL);
            case "iron_stone" -> new ItemStack(Items.RAW_IRON);
            case "gold_black_stone" -> new ItemStack(Items.RAW_GOLD);
            case "cobalt_stone" -> new ItemStack(ModItems.RAW_COBALT.get());
            case "red_cobalt_stone" -> new ItemStack(ModItems.RAW_RED_COBALT.get());
            default -> new ItemStack(Items.BLACKSTONE);
        };
    }

    /**
     * Drawn centered under the item, in the ore color.
     */
    private static String getDepositName(String depositId) {
        return switch (depositId) {
            case "coal_stone" -> "FILON DE CHARBON";
            case "iron_stone" -> "FILON DE FER";
            case "gold_black_stone" -> "FILON D'OR";
            case "cobalt_stone" -> "FILON DE COBALT";
            case "red_cobalt_stone" -> "COBALT ROUGE";
            default -> "PIERRE NOIRE";
        };
    }

    /**
     * ARGB with full alpha, used for the inclusions, the deposit name, the vein squares and the
     * particles of perfect hits.
     */
    private static int getOreColor(String depositId) {
        return switch (depositId) {
            case "coal_stone" -> 0xFF3A3A3A;
            case "iron_stone" -> 0xFFD8AF93;
            case "gold_black_stone" -> 0xFFFCEE4B;
            case "cobalt_stone" -> 0xFF2F6BFF;
            case "red_cobalt_stone" -> 0xFFE0303A;
            default -> 0xFF8E9297;
        };
    }

    @Override
    protected void init() {
        // Repeated here because init() can run again on resize and the base screen lays out
        // startX/startY from these sizes.
        this.windowWidth = 380;
        this.windowHeight = 245;
        super.init();
        // The screen uses no widgets; all input goes through the mouse and key handlers.
        this.clearWidgets();
        // A button still held when the screen was rebuilt must not keep the pressure rising.
        this.isPressing = false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false; // Le mini-jeu ne se quitte pas avec Échap
    }

    @Override
    public void onClose() {
        // Any close that did not go through finishGame is an abandon: score 0, which the server
        // ranks C (damaged deposit).
        if (!gameFinished) {
            gameFinished = true;
            // An abandon always sends score 0, not critical, with no perfect hits, whatever was
            // gathered before.
            PacketDistributor.sendToServer(new MiningResultPayload(0, false, 0, depositPos));
        }
        super.onClose();
    }

    @Override
    public void tick() {
        super.tick();
        // Once finished, nothing moves any more: timers, mode logic and particles all stop.
        if (gameFinished) return;

        // Running out of time ends the game with the points gathered so far.
        ticksRemaining--;
        if (ticksRemaining <= 0) {
            finishGame(false);
            return;
        }

        // All timers count down to zero and stay there.
        if (strikeCooldown > 0) strikeCooldown--;
        if (shakeTimer > 0) shakeTimer--;
        if (feedbackTimer > 0) feedbackTimer--;

        // Only the active mode's state changes; the other modes keep their starting values.
        switch (gameMode) {
            case MODE_STRIKE -> tickStrikeMode();
            case MODE_VEINS -> tickVeinsMode();
            case MODE_DRILL -> tickDrillMode();
        }

        // Particle tick
        Iterator<Particle2D> it = particles.iterator();
        // Removing through the iterator drops faded particles during the loop without a
        // ConcurrentModificationException.
        while (it.hasNext()) {
            Particle2D p = it.next();
            p.x += p.vx;
            p.y += p.vy;
            p.vy += 0.3F; // gravité
            // At 0.035 per tick a particle fades out in 29 ticks, about a second and a half.
            p.alpha -= 0.035F;
            if (p.alpha <= 0.0F) it.remove();
        }
    }

    // -------------------------------------------------------------------------
    // MODE: STRIKE (Piquage)
    // -------------------------------------------------------------------------
    private void tickStrikeMode() {
        // The needle bounces between 0 and 1 and is clamped at each end.
        strikeNeedlePos += strikeNeedleDir * strikeNeedleSpeed;
        if (strikeNeedlePos >= 1.0F) {
            strikeNeedlePos = 1.0F;
            strikeNeedleDir = -1.0F;
        } else if (strikeNeedlePos <= 0.0F) {
            strikeNeedlePos = 0.0F;
            strikeNeedleDir = 1.0F;
        }
    }

    private void strikeDeposit() {
        Minecraft mc = Minecraft.getInstance();
        // A blocked strike costs nothing; it only plays a fail sound.
        if (strikeCooldown > 0) {
            // Frappe refusée pendant la récupération
            if (mc.player != null) mc.player.playSound(SoundEvents.DISPENSER_FAIL, 0.4F, 1.8F);
            return;
        }

        // Example at difficulty 2: the perfect half-width is 0.06 and the good band reaches 0.15.
        // A needle at 0.62 with the center at 0.5 gives 0.12, a good strike worth 12 points.
        float diff = Math.abs(strikeNeedlePos - strikeZoneCenter);
        if (diff <= strikePerfectHalfWidth) {
            // Coup parfait dans la veine
            strikesDone++;
            perfectHits++;
            score += STRIKE_PERFECT_POINTS;
            lastHitFeedback = 1;
            feedbackTimer = 22;
            shakeTimer = 6;
            // Cooldowns are 10 ticks after a perfect strike, 8 after a good one and 16 after a
            // miss.
            strikeCooldown = 10;
            // (75, 90) is relative to the window origin and falls inside the rock block drawn in
            // the left panel.
            spawnParticles(22, getOreColor(depositId), 75, 90);
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.STONE_BREAK, 0.9F, 1.2F);
                mc.player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.7F, 1.4F);
            }
        } else if (diff <= strikePerfectHalfWidth * 2.5F) {
            // Coup correct
            strikesDone++;
            score += STRIKE_GOOD_POINTS;
            lastHitFeedback = 2;
            feedbackTimer = 20;
            shakeTimer = 3;
            strikeCooldown = 8;
            spawnParticles(12, 0xFF8E9297, 75, 90);
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.STONE_BREAK, 0.7F, 1.0F);
            }
        } else {
            // Coup dans la roche stérile : le filon se fissure
            score = Math.max(0, score - 5);
            lastHitFeedback = 3;
            feedbackTimer = 25;
            shakeTimer = 8;
            strikeCooldown = 16; // longest cooldown after a miss
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.ANVIL_LAND, 0.5F, 1.6F);
                mc.player.playSound(SoundEvents.ITEM_BREAK, 0.5F, 0.9F);
            }
            // If this was the third crack, the game has already been sent; returning skips moving
            // the zone and the check below.
            if (addFissure()) return;
        }

        // Every strike that lands moves the vein, so the next one can't be timed from the last.
        if (lastHitFeedback != 3) {
            strikeZoneCenter = 0.2F + random.nextFloat() * 0.6F;
            strikeNeedleDir = random.nextBoolean() ? 1.0F : -1.0F;
        }

        // Only landed strikes raise strikesDone, so this check never ends the game after a miss.
        if (strikesDone >= STRIKES_REQ) {
            finishGame(false);
        }
    }

    // -------------------------------------------------------------------------
    // MODE: VEINS (Extraction des veines)
    // -------------------------------------------------------------------------
    private int getRockX() { return startX + 22 + 105 + 14; }
    /**
     * The rock face shares its origin and width with the right panel's control area in render: x
     * at startX + 141, y at startY + 82, and 380 - 141 - 18 = 221 px wide for the default window.
     */
    private int getRockY() { return startY + 36 + 46; }
    private int getRockW() { return windowWidth - (getRockX() - startX) - 18; }
    private int getRockH() { return 84; }

    private void tickVeinsMode() {
        if (!veinActive) {
            if (veinSpawnDelay > 0) {
                veinSpawnDelay--;
                return;
            }
            // A new vein shows at a random spot, away from the edges of the rock face.
            veinX = 0.10F + random.nextFloat() * 0.80F;
            veinY = 0.18F + random.nextFloat() * 0.64F;
            veinAge = 0;
            veinActive = true;
            return;
        }

        veinAge++;
        // Checked right after the increment, so whenever a vein is active, clickVein and render
        // see an age below veinLife.
        if (veinAge >= veinLife) {
            // The vein faded before it was struck: no points for it.
            veinActive = false;
            // A faded vein still counts toward the six, so the mode ends after six veins whether
            // they were hit or not.
            veinsResolved++;
            veinSpawnDelay = 8;
            lastHitFeedback = 3;
            feedbackTimer = 20;
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.playSound(SoundEvents.FIRE_EXTINGUISH, 0.4F, 1.6F);
            if (veinsResolved >= VEINS_TOTAL) finishGame(false);
        }
    }

    private void clickVein(double mouseX, double mouseY) {
        int rx = getRockX();
        int ry = getRockY();
        int rw = getRockW();
        int rh = getRockH();
        // Clicks outside the rock face are ignored.
        if (mouseX < rx || mouseX > rx + rw || mouseY < ry || mouseY > ry + rh) return;
        // Only a miss sets the cooldown in this mode; clicks inside the rock during it are dropped
        // with no sound and no penalty.
        if (strikeCooldown > 0) return;

        Minecraft mc = Minecraft.getInstance();
        if (veinActive) {
            // Vein center in screen pixels; render rounds the same values, so the drawn center can
            // differ from this one by less than a pixel.
            double vx = rx + veinX * rw;
            double vy = ry + veinY * rh;
            double dx = mouseX - vx;
            double dy = mouseY - vy;
            // Compares squared distances, 100 for a radius of 10, which needs no square root.
            if (dx * dx + dy * dy <= VEIN_RADIUS * VEIN_RADIUS) {
                // Struck while still glowing (first half of its life) counts as perfect.
                boolean perfect = veinAge <= veinLife / 2;
                if (perfect) {
                    perfectHits++;
                    score += VEIN_PERFECT_POINTS;
                    lastHitFeedback = 1;
                    feedbackTimer = 20;
                    shakeTimer = 4;
                    spawnParticlesAt(20, getOreColor(depositId), (int) vx, (int) vy);
                    if (mc.player != null) {
                        mc.player.playSound(SoundEvents.AMETHYST_CLUSTER_BREAK, 0.8F, 1.3F);
                    }
                } else {
                    score += VEIN_GOOD_POINTS;
                    lastHitFeedback = 2;
                    feedbackTimer = 18;
                    shakeTimer = 2;
                    spawnParticlesAt(10, 0xFF8E9297, (int) vx, (int) vy);
                    if (mc.player != null) {
                        mc.player.playSound(SoundEvents.STONE_BREAK, 0.8F, 1.1F);
                    }
                }
                veinActive = false;
                veinsResolved++;
                veinSpawnDelay = 6;
                if (veinsResolved >= VEINS_TOTAL) finishGame(false);
                return;
            }
        }

        // Frappe dans la roche stérile
        score = Math.max(0, score - 4);
        strikeCooldown = 8;
        lastHitFeedback = 3;
        feedbackTimer = 20;
        shakeTimer = 6;
        spawnParticlesAt(8, 0xFF5A5F6A, (int) mouseX, (int) mouseY);
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.SHIELD_BLOCK, 0.6F, 1.4F);
        }
        // The return value can be ignored because nothing follows in this method, even if the game
        // ended.
        addFissure();
    }

    // -------------------------------------------------------------------------
    // MODE: DRILL (Forage sous pression)
    // -------------------------------------------------------------------------
    private void tickDrillMode() {
        // The target zone drifts between 0.25 and 0.75 and turns back at random now and then.
        drillZoneCenter += drillZoneDir * drillZoneSpeed;
        if (drillZoneCenter >= 0.75F) {
            drillZoneCenter = 0.75F;
            drillZoneDir = -1.0F;
        } else if (drillZoneCenter <= 0.25F) {
            drillZoneCenter = 0.25F;
            drillZoneDir = 1.0F;
        } else if (random.nextFloat() < 0.03F) {
            drillZoneDir = -drillZoneDir;
        }

        // Holding pushes the pressure up, releasing lets it fall; damping keeps it steerable.
        if (isPressing) drillVelocity += 0.018F;
        else drillVelocity -= 0.012F;
        // Held steadily, the velocity settles near 0.018 × 0.82 / 0.18 ≈ 0.082 per tick; released,
        // near -0.055. A hold from 0.2 reaches the top in about 15 ticks.
        drillVelocity *= 0.82F;
        drillPressure += drillVelocity;
        // The floor also zeroes the velocity, so releasing at 0 does not build up negative speed.
        if (drillPressure < 0.0F) {
            drillPressure = 0.0F;
            drillVelocity = 0.0F;
        }

        // Overpressure: hitting the top of the gauge cracks the deposit and vents the pressure.
        if (drillPressure >= 1.0F) {
            // Sets the pressure back to 0.6, mid-gauge, not to the bottom.
            drillPressure = 0.6F;
            drillVelocity = 0.0F;
            drillStageClean = false;
            lastHitFeedback = 3;
            feedbackTimer = 25;
            shakeTimer = 10;
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.FIRE_EXTINGUISH, 0.7F, 0.8F);
                mc.player.playSound(SoundEvents.ITEM_BREAK, 0.5F, 0.7F);
            }
            // If this was the third crack, finishGame has run; returning skips the progress and
            // stage updates.
            if (addFissure()) return;
        }

        drillTicks++;
        boolean inZone = isDrillInZone();
        if (inZone) {
            drillInZoneTicks++;
            // Gains 0.010 per tick in the zone, so a full extraction needs at least 100 ticks
            // there, five of the twenty seconds.
            drillProgress = Math.min(1.0F, drillProgress + 0.010F);
            if (random.nextFloat() < 0.3F) spawnParticles(2, getOreColor(depositId), 75, 90);
        } else {
            // A tick out of the zone costs 0.003, less than a third of what a tick in the zone
            // gains.
            drillProgress = Math.max(0.0F, drillProgress - 0.003F);
            drillStageClean = false;
        }

        // Each quarter of the extraction is a stage; a stage drilled without leaving the zone
        // counts as a perfect hit.
        if (drillStage < DRILL_STAGES && drillProgress >= (drillStage + 1) / (float) DRILL_STAGES) {
            Minecraft mc = Minecraft.getInstance();
            if (drillStageClean) {
                perfectHits++;
                lastHitFeedback = 1;
                if (mc.player != null) mc.player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.7F, 1.5F);
            } else {
                lastHitFeedback = 2;
                if (mc.player != null) mc.player.playSound(SoundEvents.STONE_BREAK, 0.7F, 1.0F);
            }
            feedbackTimer = 20;
            drillStage++;
            drillStageClean = true;
        }

        // Runs after the stage check, so the fourth stage is counted before finishGame sends
        // perfectHits.
        if (drillProgress >= 1.0F) {
            finishGame(false);
        }
    }

    private boolean isDrillInZone() {
        // Example at difficulty 1 with the center at 0.5: pressure from 0.36 to 0.64 is in the
        // zone.
        return Math.abs(drillPressure - drillZoneCenter) <= drillZoneHalfWidth;
    }

    /**
     * The drill score is the share of drilling time spent in the zone, scaled by how far the
     * extraction got: a full extraction with 90% of the time in the zone scores 90.
     */
    private int computeDrillScore() {
        if (drillTicks <= 0) return 0;
        // Example: 150 ticks with 120 in the zone and full progress gives 0.8 × 1, a score of 80.
        // A timeout at progress 0.5 with the same ratio scores 40.
        float ratio = drillInZoneTicks / (float) drillTicks;
        return Math.round(100.0F * ratio * drillProgress);
    }

    // -------------------------------------------------------------------------
    // COMMUN
    // -------------------------------------------------------------------------

    /**
     * Adds a crack to the deposit. The third one ends the game with half the points; returns true
     * when it did.
     */
    private boolean addFissure() {
        fissures++;
        if (fissures >= MAX_FISSURES) {
            finishGame(true);
            return true;
        }
        return false;
    }

    private int currentScore() {
        // Strike and veins keep a running score; drill recomputes its score from its counters on
        // every call. The clamp caps six perfect veins at 100.
        int raw = gameMode == MODE_DRILL ? computeDrillScore() : score;
        return Math.max(0, Math.min(100, raw));
    }

    private static String getRank(int value) {
        // Example: 74 ranks B and 75 ranks A.
        if (value >= 90) return "S";
        if (value >= 75) return "A";
        if (value >= 40) return "B";
        return "C";
    }

    private static int getRankColor(String rank) {
        return switch (rank) {
            case "S" -> 0xFFFFD700;
            case "A" -> 0xFF00FF66;
            case "B" -> 0xFF00D4FF;
            default -> 0xFFFF3344;
        };
    }

    /**
     * Single exit point for a played game. Setting gameFinished before sending and before calling
     * onClose stops onClose from sending a second, empty result. A cracked deposit (three
     * fissures) keeps only half the points.
     */
    private void finishGame(boolean cracked) {
        if (gameFinished) return;
        gameFinished = true;

        int finalScore = currentScore();
        // Integer halving, so 45 becomes 22; a cracked game tops out at 50 and so is never
        // critical.
        if (cracked) finalScore /= 2;
        boolean isCritical = finalScore >= 90;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            if (cracked) {
                mc.player.playSound(SoundEvents.ITEM_BREAK, 0.8F, 0.6F);
            } else if (finalScore >= 40) {
                mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.7F, 1.4F);
                mc.player.playSound(SoundEvents.STONE_BREAK, 1.0F, 0.8F); // Dernier éclat
            }
        }

        PacketDistributor.sendToServer(new MiningResultPayload(finalScore, isCritical, perfectHits, depositPos));
        // onClose finds gameFinished already true, so it sends nothing and only runs the parent's
        // onClose.
        this.onClose();
    }

    // -------------------------------------------------------------------------
    // INPUT
    // -------------------------------------------------------------------------
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Once finished, input goes to the parent so a click during closing does nothing more.
        if (gameFinished) return super.mouseClicked(mouseX, mouseY, button);

        // Arrow cases don't fall through: a button the mode doesn't use goes to the parent call
        // below.
        switch (gameMode) {
            case MODE_STRIKE -> {
                if (button == 0) {
                    strikeDeposit();
                    return true;
                }
            }
            case MODE_VEINS -> {
                if (button == 0) {
                    clickVein(mouseX, mouseY);
                    return true;
                }
            }
            case MODE_DRILL -> {
                // Drill accepts the right button as well, so either mouse button raises the
                // pressure.
                if (button == 0 || button == 1) {
                    isPressing = true;
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Not gated by gameFinished, so a release always clears isPressing.
        if (gameMode == MODE_DRILL && (button == 0 || button == 1)) {
            isPressing = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (gameFinished) return super.keyPressed(keyCode, scanCode, modifiers);

        // GLFW key codes: 32 is Space, 257 is Enter.
        if (gameMode == MODE_STRIKE) {
            if (keyCode == 32 || keyCode == 257) {
                strikeDeposit();
                return true;
            }
        } else if (gameMode == MODE_DRILL) {
            // Only Space drives the drill, and Enter goes to the parent in this mode; veins mode
            // handles no keys at all.
            if (keyCode == 32) {
                isPressing = true;
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        if (gameMode == MODE_DRILL && keyCode == 32) {
            isPressing = false;
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    /**
     * The world keeps ticking while the game is open; the server session has its own time limit.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // -------------------------------------------------------------------------
    // PARTICLES
    // -------------------------------------------------------------------------
    private void spawnParticles(int count, int color, int cx, int cy) {
        // Turns window-relative coordinates into screen pixels.
        spawnParticlesAt(count, color, startX + cx, startY + cy);
    }

    private void spawnParticlesAt(int count, int color, int px, int py) {
        for (int i = 0; i < count; i++) {
            Particle2D p = new Particle2D();
            // Spread of ±10 px around the point, sideways speed of ±3 px per tick, and an upward
            // push of 2 to 7 px per tick that gravity in tick() turns back.
            p.x = px + (random.nextFloat() - 0.5F) * 20.0F;
            p.y = py + (random.nextFloat() - 0.5F) * 20.0F;
            p.vx = (random.nextFloat() - 0.5F) * 6.0F;
            p.vy = -(2.0F + random.nextFloat() * 5.0F);
            p.alpha = 1.0F;
            p.color = color;
            particles.add(p);
        }
    }

    // -------------------------------------------------------------------------
    // RENDER
    // -------------------------------------------------------------------------
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int shakeOffsetX = 0;
        int shakeOffsetY = 0;
        if (shakeTimer > 0) {
            // nextInt(5) - 2 gives -2 to 2 px, rolled again each frame, so the window jitters at
            // the frame rate.
            shakeOffsetX = random.nextInt(5) - 2;
            shakeOffsetY = random.nextInt(5) - 2;
        }

        // The push and pop bracket everything drawn this frame, the parent's window included, so
        // the whole window shakes.
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(shakeOffsetX, shakeOffsetY, 0.0F);

        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Panneau gauche : le filon et ses informations
        int leftX = startX + 22;
        int leftY = startY + 36;
        int leftW = 105;
        int leftH = 154;
        RenderUtils.drawFlatRect(guiGraphics, leftX, leftY, leftW, leftH, 0xFF0D0E11, 0xFF232731);
        renderLeftPanel(guiGraphics, leftX, leftY, leftW, leftH);

        // Panneau droit : commandes du mode
        int rightX = leftX + leftW + 14;
        // 380 - 141 - 18 = 221 px wide for the default window.
        int rightW = windowWidth - (rightX - startX) - 18;
        RenderUtils.drawFlatRect(guiGraphics, rightX, leftY, rightW, 38, 0xFF14161B, 0xFF232731);
        renderFeedbackBadge(guiGraphics, rightX, leftY);

        float secondsLeft = ticksRemaining / 20.0F;
        String timerStr = String.format("%.1fs", secondsLeft);
        int timerW = font.width(timerStr);
        // Right-aligned 10 px from the panel's edge, and red below three seconds.
        RenderUtils.drawTitleBody(guiGraphics, font, Component.literal(timerStr), rightX + rightW - timerW - 10, leftY + 12, secondsLeft < 3.0F ? 0xFFFF3344 : 0xFFFFFFFF);

        switch (gameMode) {
            case MODE_STRIKE -> renderStrikeControls(guiGraphics, rightX, leftY + 46, rightW);
            case MODE_VEINS -> renderVeinsControls(guiGraphics, rightX, leftY + 46, rightW);
            case MODE_DRILL -> renderDrillControls(guiGraphics, rightX, leftY + 46, rightW);
        }

        // Drawn last so the particles sit on top of both panels.
        for (Particle2D p : particles) {
            // Alpha is clamped to 0..1 and scaled, so 0.5 gives 127 in the top byte in place of
            // the color's own alpha.
            int alphaInt = (int) (Math.max(0.0F, Math.min(1.0F, p.alpha)) * 255.0F);
            int colorWithAlpha = (p.color & 0x00FFFFFF) | (alphaInt << 24);
            guiGraphics.fill((int) p.x, (int) p.y, (int) p.x + 3, (int) p.y + 3, colorWithAlpha);
        }

        guiGraphics.pose().popPose();
    }

    private void renderLeftPanel(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        int oreColor = getOreColor(depositId);

        // Bloc de roche avec ses inclusions de minerai
        int blockSize = 56;
        // (105 - 56) / 2 = 24 px, which centers the block in the panel.
        int bx = x + (w - blockSize) / 2;
        int by = y + 10;
        RenderUtils.drawFlatRect(guiGraphics, bx, by, blockSize, blockSize, 0xFF2A2D33, 0xFF3D424C);
        guiGraphics.fill(bx + 10, by + 12, bx + 20, by + 20, oreColor);
        guiGraphics.fill(bx + 32, by + 8, bx + 42, by + 14, oreColor);
        guiGraphics.fill(bx + 22, by + 30, bx + 34, by + 38, oreColor);
        guiGraphics.fill(bx + 40, by + 40, bx + 48, by + 48, oreColor);

        // Fissures: one dark crack per fissure across the block
        for (int i = 0; i < fissures; i++) {
            // The cracks sit 12, 28 and 44 px into the block for the first, second and third
            // fissure.
            int cx = bx + 12 + i * 16;
            for (int s = 0; s < blockSize - 8; s += 2) {
                // Shifts the crack 2 px for each 6 px of height, drawing a zigzag out of 2 by 2 px
                // segments.
                int off = ((s / 6) % 2 == 0) ? 0 : 2;
                guiGraphics.fill(cx + off, by + 4 + s, cx + off + 2, by + 6 + s, 0xFF0A0B0D);
            }
        }

        // The 16 px item icon is centered under the block.
        guiGraphics.renderItem(oreItem, x + (w - 16) / 2, by + blockSize + 6);

        String name = getDepositName(depositId);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(name), x + (w - font.width(name)) / 2, by + blockSize + 26, oreColor);

        String tierStr = "PIOCHE : " + MiningServerHandler.getTierName(pickaxeTier).toUpperCase();
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(tierStr), x + 6, y + 104, 0xFF9DA1AA);
        String fortuneStr = fortuneLevel > 0 ? "FORTUNE : " + fortuneLevel : "FORTUNE : -";
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(fortuneStr), x + 6, y + 116, fortuneLevel > 0 ? 0xFF00D4FF : 0xFF6B7280);

        // Score et rang prévisionnel
        int shown = currentScore();
        String rank = getRank(shown);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("SCORE : " + shown), x + 6, y + 130, 0xFFFFFFFF);
        RenderUtils.drawBadge(guiGraphics, font, "RANG " + rank, x + w - font.width("RANG " + rank) - 18, y + 127, 0xFF12141A, getRankColor(rank));

        String fissureStr = "FISSURES : " + fissures + "/" + MAX_FISSURES;
        // Turns red at two cracks, one before the third ends the game.
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(fissureStr), x + 6, y + h - 12, fissures >= 2 ? 0xFFFF3344 : 0xFF9DA1AA);
    }

    private void renderFeedbackBadge(GuiGraphics guiGraphics, int rx, int ry) {
        // A fresh hit result comes first, then a pending cooldown, then the mode's idle badge.
        if (feedbackTimer > 0) {
            if (lastHitFeedback == 1) {
                RenderUtils.drawBadge(guiGraphics, font, "EXTRACTION PARFAITE", rx + 8, ry + 10, 0xFF0E2816, 0xFF00FF66);
            } else if (lastHitFeedback == 2) {
                RenderUtils.drawBadge(guiGraphics, font, "BON COUP", rx + 8, ry + 10, 0xFF2D230E, 0xFFFFB300);
            } else {
                // Any value other than 1 or 2 shows the miss text, which differs for drill.
                String missStr = gameMode == MODE_DRILL ? "SURPRESSION ! (+FISSURE)" : "ROCHE STERILE (-POINTS)";
                RenderUtils.drawBadge(guiGraphics, font, missStr, rx + 8, ry + 10, 0xFF2D0E0E, 0xFFFF3344);
            }
        } else if (strikeCooldown > 0) {
            RenderUtils.drawBadge(guiGraphics, font, "RECUPERATION...", rx + 8, ry + 10, 0xFF1B202A, 0xFF00D4FF);
        } else {
            String modeBadge = switch (gameMode) {
                case MODE_VEINS -> "REPERAGE DES VEINES";
                case MODE_DRILL -> isDrillInZone() ? "PRESSION STABLE" : "PRESSION INSTABLE";
                default -> "PIC PRET";
            };
            int badgeColor = gameMode == MODE_DRILL && !isDrillInZone() ? 0xFFFFB300 : 0xFF00FF66;
            RenderUtils.drawBadge(guiGraphics, font, modeBadge, rx + 8, ry + 10, 0xFF10141C, badgeColor);
        }
    }

    private void renderStrikeControls(GuiGraphics guiGraphics, int rx, int gy, int rw) {
        int gh = 26;
        RenderUtils.drawFlatRect(guiGraphics, rx, gy, rw, gh, 0xFF0A0C10, 0xFF232731);

        // Zone correcte (or) puis zone parfaite (verte) autour de la veine
        float goodHalf = strikePerfectHalfWidth * 2.5F;
        int goodX1 = rx + Math.round(rw * Math.max(0.0F, strikeZoneCenter - goodHalf));
        int goodX2 = rx + Math.round(rw * Math.min(1.0F, strikeZoneCenter + goodHalf));
        guiGraphics.fill(goodX1, gy + 2, goodX2, gy + gh - 2, 0x44FFB300);
        int perfX1 = rx + Math.round(rw * (strikeZoneCenter - strikePerfectHalfWidth));
        int perfX2 = rx + Math.round(rw * (strikeZoneCenter + strikePerfectHalfWidth));
        guiGraphics.fill(perfX1, gy + 2, perfX2, gy + gh - 2, 0x8800FF66);
        RenderUtils.drawCustomBorder(guiGraphics, perfX1, gy + 2, perfX2 - perfX1, gh - 4, 0xFF00FF66);

        // Aiguille
        int needlePx = rx + Math.round(rw * strikeNeedlePos);
        // The needle turns gray while strikes are blocked.
        int needleColor = strikeCooldown > 0 ? 0xFF8E9297 : 0xFF00D4FF;
        guiGraphics.fill(needlePx - 2, gy - 3, needlePx + 2, gy + gh + 3, 0xFFFFFFFF);
        guiGraphics.fill(needlePx - 1, gy - 2, needlePx + 1, gy + gh + 2, needleColor);

        // Coups réussis
        int sy = gy + gh + 10;
        // Five 36 px boxes placed every 42 px span 204 px, inside the 221 px panel.
        for (int i = 0; i < STRIKES_REQ; i++) {
            int dx = rx + (i * 42);
            boolean done = i < strikesDone;
            RenderUtils.drawFlatRect(guiGraphics, dx, sy, 36, 18, done ? 0xFF0E2816 : 0xFF14161B, done ? 0xFF00FF66 : 0xFF232731);
            String num = (i + 1) + (done ? " OK" : "");
            RenderUtils.drawLabel(guiGraphics, font, Component.literal(num), dx + 6, sy + 5, done ? 0xFF00FF66 : 0xFF9DA1AA);
        }

        int guideY = sy + 30;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("COMMANDES :"), rx, guideY, 0xFF00FF66);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> [ESPACE] ou [CLIC GAUCHE] : Frapper la veine"), rx, guideY + 12, 0xFFFFFFFF);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> Frappez quand l'aiguille est dans la zone verte."), rx, guideY + 24, 0xFF70737C);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> 3 coups dans la roche fissurent le filon !"), rx, guideY + 36, 0xFFFF9900);
    }

    private void renderVeinsControls(GuiGraphics guiGraphics, int rx, int gy, int rw) {
        int rockX = getRockX();
        int rockY = getRockY();
        int rockW = getRockW();
        int rockH = getRockH();
        RenderUtils.drawFlatRect(guiGraphics, rockX, rockY, rockW, rockH, 0xFF1E2026, 0xFF3D424C);
        // Strates de roche
        for (int sy = rockY + 14; sy < rockY + rockH - 6; sy += 18) {
            guiGraphics.fill(rockX + 2, sy, rockX + rockW - 2, sy + 1, 0xFF2A2D33);
        }

        if (veinActive) {
            int vx = rockX + Math.round(veinX * rockW);
            int vy = rockY + Math.round(veinY * rockH);
            boolean glowing = veinAge <= veinLife / 2;
            int oreColor = getOreColor(depositId);
            // The vein shrinks as it fades, so the remaining time reads from its size.
            float lifeLeft = 1.0F - (veinAge / (float) veinLife);
            // The half-size shrinks from 10 px at spawn toward 5 px just before the vein fades.
            int half = Math.max(3, Math.round(VEIN_RADIUS * (0.5F + 0.5F * lifeLeft)));
            guiGraphics.fill(vx - half, vy - half, vx + half, vy + half, oreColor);
            // The border is green while a hit would be perfect and amber after that.
            RenderUtils.drawCustomBorder(guiGraphics, vx - half - 2, vy - half - 2, half * 2 + 4, half * 2 + 4, glowing ? 0xFF00FF66 : 0xFFFFB300);
        }

        int py = rockY + rockH + 8;
        // Six 30 px boxes placed every 36 px span 210 px.
        for (int i = 0; i < VEINS_TOTAL; i++) {
            int dx = rx + (i * 36);
            boolean done = i < veinsResolved;
            RenderUtils.drawFlatRect(guiGraphics, dx, py, 30, 14, done ? 0xFF0E2816 : 0xFF14161B, done ? 0xFF00FF66 : 0xFF232731);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal("V" + (i + 1)), dx + 8, py + 3, done ? 0xFF00FF66 : 0xFF9DA1AA);
        }

        int guideY = py + 20;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> [CLIC GAUCHE] : Frapper la veine tant qu'elle brille"), rx, guideY, 0xFFFFFFFF);
    }

    private void renderDrillControls(GuiGraphics guiGraphics, int rx, int gy, int rw) {
        int gh = 26;
        RenderUtils.drawFlatRect(guiGraphics, rx, gy, rw, gh, 0xFF0A0C10, 0xFF232731);

        // Zone de pression cible
        int zoneX1 = rx + Math.round(rw * Math.max(0.0F, drillZoneCenter - drillZoneHalfWidth));
        int zoneX2 = rx + Math.round(rw * Math.min(1.0F, drillZoneCenter + drillZoneHalfWidth));
        boolean inZone = isDrillInZone();
        guiGraphics.fill(zoneX1, gy + 2, zoneX2, gy + gh - 2, inZone ? 0x8800FF66 : 0x44FFB300);
        RenderUtils.drawCustomBorder(guiGraphics, zoneX1, gy + 2, zoneX2 - zoneX1, gh - 4, inZone ? 0xFF00FF66 : 0xFFFFB300);
        // Limite de surpression
        guiGraphics.fill(rx + rw - 6, gy + 2, rx + rw - 2, gy + gh - 2, 0xFFFF3344);

        // Capped at 1 so the needle stays on the gauge.
        int needlePx = rx + Math.round(rw * Math.min(1.0F, drillPressure));
        guiGraphics.fill(needlePx - 2, gy - 3, needlePx + 2, gy + gh + 3, 0xFFFFFFFF);
        guiGraphics.fill(needlePx - 1, gy - 2, needlePx + 1, gy + gh + 2, inZone ? 0xFF00FF66 : 0xFFFF9900);

        // Progression de l'extraction, découpée en paliers
        int py = gy + gh + 10;
        RenderUtils.drawFlatRect(guiGraphics, rx, py, rw, 16, 0xFF0D0E11, 0xFF232731);
        int fillW = Math.round((rw - 2) * drillProgress);
        if (fillW > 0) guiGraphics.fill(rx + 1, py + 1, rx + 1 + fillW, py + 15, 0xFF00D4FF);
        for (int i = 1; i < DRILL_STAGES; i++) {
            // Dividers at a quarter, a half and three quarters, the same thresholds tickDrillMode
            // uses for stages.
            int sx = rx + Math.round(rw * i / (float) DRILL_STAGES);
            guiGraphics.fill(sx, py + 1, sx + 1, py + 15, 0xFF232731);
        }
        // Truncated, so 99.9% shows as 99%.
        String str = "EXTRACTION : " + (int) (drillProgress * 100.0F) + "%";
        RenderUtils.drawLabel(guiGraphics, font, Component.literal(str), rx + (rw - font.width(str)) / 2, py + 4, 0xFFFFFFFF);

        int guideY = py + 26;
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("COMMANDES :"), rx, guideY, 0xFF00FF66);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> [CLIC] / [ESPACE] maintenu : Monter la pression"), rx, guideY + 12, 0xFFFFFFFF);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> Relacher : Laisser retomber la pression"), rx, guideY + 24, 0xFFFFFFFF);
        RenderUtils.drawLabel(guiGraphics, font, Component.literal("> Restez dans la zone, evitez la surpression !"), rx, guideY + 36, 0xFFFF9900);
    }
}
