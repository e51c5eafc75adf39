/*
 * Runs a timed, three-stage first-aid minigame on the client: stop a bouncing needle in a centre
 * zone, fill a decaying bar by clicking quickly, then release a rising tension bar inside a narrow
 * window. tick() moves the shared timer and the current stage's values, mouseClicked and
 * mouseReleased judge input against those same fields, and render only reads them, so all three
 * must agree on the stage number and the button rectangle. Clearing stage 3 sends a completion
 * packet to the server, while running out of time only plays a sound. Either ending sets
 * completed, shows a result text and closes the screen 40 ticks later.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.network.FirstAidKitCompleteMessage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Eryndor First Aid Kit minigame.
 *
 * Three successive micro-games:
 * - Phase 1: Pulse Focus (needle timing)
 * - Phase 2: Disinfect (rapid clicking)
 * - Phase 3: Wrap Bandage (hold & release sweet spot)
 *
 * Window layout is 340x220.
 */
public class FirstAidKitMinigameScreen extends EryndorScreen {

    // Game states
    private int currentStage = 1; // 1: Pulse, 2: Disinfect, 3: Wrap
    /**
     * Counts down one per tick, and 300 ticks at 20 per second is the 15 s that render shows.
     * Every mistake removes 20 ticks but never goes below 1, so a penalty alone cannot end the
     * game; the next tick then takes it to 0 and fails.
     */
    private int globalTicks = 300; // 15 seconds total limit (300 ticks)
    /**
     * Once true, all mouse input and stage logic stop, and tick() only counts down closeDelay.
     */
    private boolean completed = false;
    private int closeDelay = 0;

    // Stage 1: Pulse needle timing
    private float needlePos = 0.0f; // 0.0 to 100.0
    private boolean needleDirection = true; // true = right, false = left
    /**
     * Raised only by hits in the green zone, and misses never reset it, so the hits do not have to
     * be consecutive.
     */
    private int successHits = 0;
    private static final int REQUIRED_HITS = 3;

    // Stage 2: Disinfect click pump
    private float disinfectProgress = 0.0f; // 0.0 to 100.0

    // Stage 3: Wrap bandage hold
    private float tension = 0.0f; // 0.0 to 100.0
    /**
     * Set by pressing the stage 3 button and cleared either by the release or by the linen
     * snapping in tick().
     */
    private boolean isHoldingWrap = false;

    public FirstAidKitMinigameScreen() {
        super(Component.literal("Trousse de Premiers Soins"));
    }

    /**
     * Opens the First Aid minigame screen on the client side.
     */
    public static void open() {
        Minecraft.getInstance().setScreen(new FirstAidKitMinigameScreen());
    }

    /**
     * The window size is set before super.init() runs, in the same order as the other screens
     * here.
     */
    @Override
    protected void init() {
        this.windowWidth = 340;
        this.windowHeight = 220;
        super.init();
    }

    @Override
    public void tick() {
        super.tick();
        
        // After the game ends, the result stays on screen for closeDelay ticks (40 ticks, about 2
        // s) and then the screen closes.
        if (completed) {
            closeDelay--;
            if (closeDelay <= 0 && minecraft != null) {
                minecraft.setScreen(null);
            }
            return;
        }

        // Global time ticking
        globalTicks--;
        // The time has run out. failGame() leaves globalTicks at 0 or below, and render uses that
        // to pick the failure text.
        if (globalTicks <= 0) {
            failGame();
            return;
        }

        // Minigame-specific ticking logic
        if (currentStage == 1) {
            // Move the pulse needle back and forth
            float speed = 4.0f;
            // The needle moves 4 units per tick, so one sweep takes 25 ticks. Starting from 0 it
            // lands only on multiples of 4, so it spends six positions (40, 44, … 60) in the green
            // zone on each pass.
            if (needleDirection) {
                needlePos += speed;
                if (needlePos >= 100.0f) {
                    needlePos = 100.0f;
                    needleDirection = false;
                }
            } else {
                needlePos -= speed;
                if (needlePos <= 0.0f) {
                    needlePos = 0.0f;
                    needleDirection = true;
                }
            }
        } else if (currentStage == 2) {
            // Pump decay (loses progress if not clicked fast enough)
            disinfectProgress = Math.max(0.0f, disinfectProgress - 0.6f);
        } else if (currentStage == 3) {
            // Tension rising (risky if over 100)
            if (isHoldingWrap) {
                // While the button is held, tension rises by 1.5 per tick. Starting from 0, it
                // reaches 75 after 50 ticks, passes 85 after 57 ticks and goes over 100 after 67
                // ticks, which snaps the linen.
                tension += 1.5f;
                if (tension > 100.0f) {
                    // Snapped wrap linen!
                    tension = 100.0f;
                    // The snap clears isHoldingWrap, so mouseReleased ignores the release that
                    // follows. Tension restarts from 0 and a 20-tick penalty applies.
                    isHoldingWrap = false;
                    tension = 0.0f; // reset
                    globalTicks = Math.max(1, globalTicks - 20); // penalty
                    playMistakeSound();
                }
            } else {
                // Relax linen
                tension = Math.max(0.0f, tension - 3.0f);
            }
        }
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only a left-button release counts, and only in stage 3 while the bar is held. A release
        // after a snap or without a press goes straight to super.
        if (button == 0 && currentStage == 3 && isHoldingWrap && !completed) {
            isHoldingWrap = false;
            // Check if tension was between 75 and 85 (Green Zone)
            if (tension >= 75.0f && tension <= 85.0f) {
                // Both bounds are inclusive. Holding from 0, the values that succeed are 75, 76.5,
                // 78, 79.5, 81, 82.5 and 84, a window of seven ticks.
                successGame();
            } else {
                // Incorrect bandage wrap
                tension = 0.0f;
                globalTicks = Math.max(1, globalTicks - 20); // penalty
                playMistakeSound();
            }
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks made before the game ends are handled. Every stage uses one 120x24
        // button at contentX + contentWidth / 2 - 60 and contentY + 124, and render must draw it
        // at the same place.
        if (button == 0 && !completed) {
            int contentX = startX + 12;
            int contentY = startY + 32;
            int contentWidth = windowWidth - 24;

            // Action Button dimensions and location
            int btnX = contentX + contentWidth / 2 - 60;
            int btnY = contentY + 124; // Fixed at the bottom card

            if (currentStage == 1) {
                // Stage 1 Button
                if (mouseX >= btnX && mouseX <= btnX + 120 && mouseY >= btnY && mouseY <= btnY + 24) {
                    // Check hit success (Green zone is 40.0 to 60.0)
                    if (needlePos >= 40.0f && needlePos <= 60.0f) {
                        // Reaching REQUIRED_HITS switches the stage at once, so the needle stops
                        // moving on the next tick.
                        successHits++;
                        playSuccessTickSound();
                        if (successHits >= REQUIRED_HITS) {
                            currentStage = 2;
                        }
                    } else {
                        // Miss! Penalize 1 second
                        globalTicks = Math.max(1, globalTicks - 20);
                        playMistakeSound();
                    }
                    // A click on the button is used up whether it hits or misses; clicks elsewhere
                    // go to super.
                    return true;
                }
            } else if (currentStage == 2) {
                // Stage 2 Button
                if (mouseX >= btnX && mouseX <= btnX + 120 && mouseY >= btnY && mouseY <= btnY + 24) {
                    // Pump
                    disinfectProgress = Math.min(100.0f, disinfectProgress + 10.0f);
                    playClickSound();
                    // Each click adds 10, capped at 100, while tick() removes 0.6 per tick. With
                    // one click every 5 ticks, the bar gains 7 per click (7k + 3 after click k),
                    // so it fills on the 14th click and the decay stops as stage 3 begins.
                    if (disinfectProgress >= 100.0f) {
                        currentStage = 3;
                        playSuccessTickSound();
                    }
                    return true;
                }
            } else if (currentStage == 3) {
                // Stage 3 Button
                if (mouseX >= btnX && mouseX <= btnX + 120 && mouseY >= btnY && mouseY <= btnY + 24) {
                    // Start holding
                    isHoldingWrap = true;
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Sets the shared end state while globalTicks is already 0 or below. Nothing is sent to the
     * server on failure.
     */
    private void failGame() {
        completed = true;
        closeDelay = 40;
        playFailSound();
    }

    /**
     * Reached only from mouseReleased while globalTicks is at least 1. The completed flag blocks
     * any further input, so the packet, which carries no data, is sent once per game.
     */
    private void successGame() {
        completed = true;
        closeDelay = 40;
        playSuccessSound();
        
        // Notify server of success completion
        PacketDistributor.sendToServer(new FirstAidKitCompleteMessage());
    }

    // ── Audio sounds ──

    private void playClickSound() {
        // The second argument of forUI is the pitch, so each cue plays a stock sound at its own
        // pitch.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    private void playSuccessSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 0.8F));
    }

    private void playFailSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.ANVIL_LAND, 0.6F));
    }

    private void playSuccessTickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_CHIME.value(), 1.2F));
    }

    private void playMistakeSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6F));
    }

    /**
     * Only reads state. The offsets contentX = startX + 12 and contentY = startY + 32 repeat those
     * in mouseClicked, so the hit area and the drawn button line up.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        int contentX = startX + 12;
        int contentY = startY + 32;
        int contentWidth = windowWidth - 24;
        int centerX = contentX + contentWidth / 2;

        // The text is chosen from globalTicks, because failGame() runs only at 0 or below and
        // successGame() only above 0.
        if (completed) {
            if (globalTicks <= 0) {
                RenderUtils.drawCenteredText(g, font, Component.literal("ÉCHEC DU SOIN"), centerX, contentY + 60, 0xFFFF4455);
                RenderUtils.drawCenteredText(g, font, Component.literal("Le patient n'a pas été stabilisé à temps."), centerX, contentY + 76, 0xFF70737C);
            } else {
                RenderUtils.drawCenteredText(g, font, Component.literal("SOIN RÉUSSI"), centerX, contentY + 60, 0xFF00FF66);
                RenderUtils.drawCenteredText(g, font, Component.literal("Les soins d'urgence ont été appliqués."), centerX, contentY + 76, 0xFF70737C);
            }
            return;
        }

        // Header (Step Progress Tracker + Global Timer style badges)
        // Global Timer top-left
        String timerStr = String.format("TEMPS RESTANT: %.1fs", Math.max(0, globalTicks) / 20.0f);
        // The timer turns red below 100 ticks, which is the last 5 seconds.
        int timerColor = (globalTicks < 100) ? 0xFFFF4455 : 0xFFFFAA00;
        RenderUtils.drawBadge(g, font, timerStr, contentX + 6, contentY + 6, 0xFF14161B, timerColor);

        // Progress indicator steps top-right
        int stepW = 80;
        String[] stageNames = { "1. POULS", "2. DÉSIFECT.", "3. PANSEMENT" };
        for (int s = 1; s <= 3; s++) {
            // The boxes are placed from the right edge, each step being 80 px wide plus a 4 px
            // gap: s = 3 starts 84 px to the left of that edge and s = 1 starts 252 px to the
            // left, so the row is right-aligned.
            int sx = contentX + contentWidth - (3 - s + 1) * (stepW + 4);
            boolean isCur = (s == currentStage);
            boolean isDone = (s < currentStage);
            
            // The current stage is bright green, finished stages are dim green and later stages
            // are grey.
            int bg = isCur ? 0xFF142B1A : (isDone ? 0xFF121B14 : 0xFF0D0E11);
            int border = isCur ? 0xFF00FF66 : (isDone ? 0xFF2A663A : 0xFF232731);

            RenderUtils.drawFlatRect(g, sx, contentY + 4, stepW, 16, bg, border);
            RenderUtils.drawCenteredText(g, font, Component.literal(stageNames[s - 1]), sx + stepW / 2, contentY + 4, isCur ? 0xFF00FF66 : (isDone ? 0xFF55CC77 : 0xFF70737C));
        }

        // Card 1: Content area
        int cardY = contentY + 28;
        int cardH = 130;
        RenderUtils.drawFlatRect(g, contentX + 4, cardY, contentWidth - 8, cardH, 0xFF14161B, 0xFF232731);

        // Minigame-specific drawing
        int btnX = centerX - 60;
        int btnY = contentY + 124;

        if (currentStage == 1) {
            RenderUtils.drawCenteredText(g, font, Component.literal("Appuyez quand l'aiguille est dans la zone verte !"), centerX, cardY + 14, 0xFFFFFFFF);

            // Pulse Progress track
            int trackX = centerX - 80;
            int trackY = cardY + 36;
            int trackW = 160;
            
            // Draw main track outline
            RenderUtils.drawFlatRect(g, trackX, trackY, trackW, 14, 0xFF0D0E11, 0xFF232731);
            
            // Draw Green Sweet Spot zone (centered 40 to 60)
            int winX = trackX + (int)(trackW * 0.4f);
            // On the 160 px track the zone starts at 64 px and is 32 px wide, which matches the
            // 40–60 hit range checked in mouseClicked.
            int winW = (int)(trackW * 0.2f);
            g.fill(winX, trackY + 1, winX + winW, trackY + 13, 0x4000FF66);

            // Floating Needle bubble
            int needleX = trackX + (int)((trackW - 2) * (needlePos / 100.0f));
            // needlePos from 0 to 100 maps onto 0 to 158 px (trackW - 2), so the 2 px needle stays
            // inside the track; at 50 it sits at 79 px.
            g.fill(needleX, trackY - 2, needleX + 2, trackY + 16, 0xFFFF3344);

            // Draw hit counters
            for (int k = 0; k < REQUIRED_HITS; k++) {
                int bx = centerX - 30 + k * 22;
                int by = cardY + 60;
                // The slots fill from left to right as successHits grows.
                boolean hit = (k < successHits);
                
                RenderUtils.drawFlatRect(g, bx, by, 16, 16, hit ? 0xFF142B1A : 0xFF0D0E11, hit ? 0xFF00FF66 : 0xFF232731);
                if (hit) {
                    RenderUtils.drawCenteredText(g, font, Component.literal("✔"), bx + 8, by + 4, 0xFF00FF66);
                }
            }

            // Compose Action Button
            boolean hoverBtn = (mouseX >= btnX && mouseX <= btnX + 120 && mouseY >= btnY && mouseY <= btnY + 24);
            RenderUtils.drawFlatRect(g, btnX, btnY, 120, 24, hoverBtn ? 0xFF183B22 : 0xFF142B1A, 0xFF00FF66);
            RenderUtils.drawCenteredText(g, font, Component.literal("COMPRESSER"), btnX + 60, btnY + 8, 0xFFFFFFFF);

        } else if (currentStage == 2) {
            RenderUtils.drawCenteredText(g, font, Component.literal("Cliquez rapidement pour désinfecter la plaie !"), centerX, cardY + 14, 0xFFFFFFFF);

            // Disinfect progress bar
            int barX = centerX - 80;
            int barY = cardY + 44;
            int barW = 160;
            
            RenderUtils.drawFlatRect(g, barX, barY, barW, 14, 0xFF0D0E11, 0xFF232731);
            
            // The fill spans the 158 px inside the border, so at 50% it is 79 px wide, and at 0
            // nothing is drawn.
            int dFill = (int)((barW - 2) * (disinfectProgress / 100.0f));
            if (dFill > 0) {
                g.fill(barX + 1, barY + 1, barX + 1 + dFill, barY + 13, 0xFF00D2FF);
            }

            // The percentage is cut off rather than rounded, so 99.4 shows as 99%.
            RenderUtils.drawCenteredText(g, font, Component.literal(((int)disinfectProgress) + "%"), centerX, barY + 3, 0xFFFFFFFF);

            // Pump Action Button
            boolean hoverBtn = (mouseX >= btnX && mouseX <= btnX + 120 && mouseY >= btnY && mouseY <= btnY + 24);
            RenderUtils.drawFlatRect(g, btnX, btnY, 120, 24, hoverBtn ? 0xFF14242B : 0xFF0E1A20, 0xFF00D2FF);
            RenderUtils.drawCenteredText(g, font, Component.literal("DÉSINFECTER"), btnX + 60, btnY + 8, 0xFFFFFFFF);

        } else if (currentStage == 3) {
            RenderUtils.drawCenteredText(g, font, Component.literal("Maintenez et relâchez dans la zone verte !"), centerX, cardY + 14, 0xFFFFFFFF);

            // Tension Progress track
            int trackX = centerX - 80;
            int trackY = cardY + 44;
            int trackW = 160;
            
            RenderUtils.drawFlatRect(g, trackX, trackY, trackW, 14, 0xFF0D0E11, 0xFF232731);
            
            // Sweet spot zone (75 to 85)
            int winX = trackX + (int)(trackW * 0.75f);
            // The zone starts at 120 px and is 16 px wide on the 160 px track, which matches the
            // 75–85 release window in mouseReleased.
            int winW = (int)(trackW * 0.1f);
            g.fill(winX, trackY + 1, winX + winW, trackY + 13, 0x4000FF66);

            // Tension filling bar
            int tFill = (int)((trackW - 2) * (tension / 100.0f));
            if (tFill > 0) {
                g.fill(trackX + 1, trackY + 1, trackX + 1 + tFill, trackY + 13, 0xFF00FF66);
            }

            // Hold Action Button
            boolean hoverBtn = (mouseX >= btnX && mouseX <= btnX + 120 && mouseY >= btnY && mouseY <= btnY + 24);
            // The button changes its colour and label while held, so the hold shows as registered
            // before the release.
            int sealCol = isHoldingWrap ? 0xFF00FF66 : 0xFF00AAFF;
            RenderUtils.drawFlatRect(g, btnX, btnY, 120, 24, isHoldingWrap ? 0xFF142B1A : (hoverBtn ? 0xFF183B22 : 0xFF0D0E11), sealCol);
            RenderUtils.drawCenteredText(g, font, Component.literal(isHoldingWrap ? "SERRAGE..." : "MAINTENIR"), btnX + 60, btnY + 8, 0xFFFFFFFF);
        }
    }
}
