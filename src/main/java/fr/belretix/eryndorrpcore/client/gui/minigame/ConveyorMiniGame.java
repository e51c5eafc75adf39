/*
 * Runs a timing mini-game in which an item slides along a conveyor and the player clicks a button
 * to stop it at a central blade. The owning screen calls tick each frame to advance and wrap the
 * item, render to draw it, and handleClick to score the attempt. All three methods rebuild the
 * same layout from the modal's origin and width, so tick's modalW must equal the mw passed to the
 * other two. Each hit raises the step count, which speeds the item up and drives the hit and
 * completion callbacks.
 */
package fr.belretix.eryndorrpcore.client.gui.minigame;

import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ConveyorMiniGame {
    private final Component stageTitle;
    private final Function<Integer, Component> subtitleSupplier;
    private final ItemStack movingItem;
    private final ItemStack stationaryItem;
    private final boolean showGreenTargetZone;
    private final Component buttonText;
    /**
     * Number of hits after which onComplete fires.
     */
    private final int maxSteps;
    private final float baseSpeed;
    /**
     * Extra pixels per tick added for each hit already scored.
     */
    private final float speedIncrement;
    
    private final Runnable onHit;
    private final Runnable onMiss;
    private final Runnable onComplete;
    
    private int currentSteps = 0;
    private float position = 0.0f;
    /**
     * Allows one scored click per pass and is cleared when the item wraps back to the start.
     */
    private boolean clickedThisPass = false;
    
    public ConveyorMiniGame(
            Component stageTitle,
            Function<Integer, Component> subtitleSupplier,
            ItemStack movingItem,
            ItemStack stationaryItem,
            boolean showGreenTargetZone,
            Component buttonText,
            int maxSteps,
            float baseSpeed,
            float speedIncrement,
            Runnable onHit,
            Runnable onMiss,
            Runnable onComplete) {
        this.stageTitle = stageTitle;
        this.subtitleSupplier = subtitleSupplier;
        this.movingItem = movingItem;
        this.stationaryItem = stationaryItem;
        this.showGreenTargetZone = showGreenTargetZone;
        this.buttonText = buttonText;
        this.maxSteps = maxSteps;
        this.baseSpeed = baseSpeed;
        this.speedIncrement = speedIncrement;
        this.onHit = onHit;
        this.onMiss = onMiss;
        this.onComplete = onComplete;
    }
    
    /**
     * Returns the game to its first pass with no hits; the callbacks and settings are kept.
     */
    public void reset() {
        currentSteps = 0;
        position = 0.0f;
        clickedThisPass = false;
    }
    
    public int getCurrentSteps() { return currentSteps; }
    public int getMaxSteps() { return maxSteps; }
    
    /**
     * Moves the item by base speed plus one increment per hit. For example, with baseSpeed 2,
     * increment 0.5 and 3 steps, it moves 3.5 px per tick.
     */
    public void tick(int modalW) {
        int convW = modalW - 80;
        // The conveyor width minus the 16 px item, so the item's left edge stops where the item
        // would touch the right end.
        float maxDistance = convW - 16;
        float currentSpeed = baseSpeed + (currentSteps * speedIncrement);
        position += currentSpeed;
        // Passing the end starts a new pass from the left and reopens the single click.
        if (position > maxDistance) {
            position = 0.0f;
            clickedThisPass = false;
        }
    }
    
    public void render(GuiGraphics g, Font font, int mx, int my, int mw, int mh, int mouseX, int mouseY) {
        RenderUtils.drawCenteredText(g, font, stageTitle, mx + mw / 2, my + 26, 0xFFFFFFFF);
        if (subtitleSupplier != null) {
            // The subtitle is rebuilt from the current hit count on every frame.
            RenderUtils.drawCenteredText(g, font, subtitleSupplier.apply(currentSteps), mx + mw / 2, my + 38, 0xFF70737C);
        }
        
        int convX = mx + 40, convY = my + 60;
        int convW = mw - 80, convH = 28;
        
        RenderUtils.drawFlatRect(g, convX, convY, convW, convH, 0xFF0D0E11, 0xFF232731);
        
        // The blade sits at the conveyor's midpoint, and handleClick measures hits against it.
        int bladeX = convX + convW / 2;
        if (showGreenTargetZone) {
            g.fill(bladeX - 12, convY + 1, bladeX + 12, convY + convH - 1, 0x4438FF77);
        }
        g.fill(bladeX - 1, convY - 4, bladeX + 1, convY + convH + 4, 0xFFFF4455);
        
        if (stationaryItem != null && !stationaryItem.isEmpty()) {
            g.renderFakeItem(stationaryItem, bladeX - 8, convY + 6);
        }
        
        int pieceX = convX + (int)position;
        // Skips drawing any frame in which the item's left edge has passed the last slot where it
        // fits.
        if (pieceX <= convX + convW - 16) {
            if (movingItem != null && !movingItem.isEmpty()) {
                g.renderFakeItem(movingItem, pieceX, convY + 6);
            }
        }
        
        int btnW = 130, btnH = 22;
        int btnX = mx + (mw - btnW) / 2, btnY = convY + convH + 16;
        boolean hover = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        
        RenderUtils.drawFlatRect(g, btnX, btnY, btnW, btnH, hover ? 0xFF232731 : 0xFF0D0E11, 0xFF00FF66);
        RenderUtils.drawCenteredText(g, font, buttonText, btnX + btnW / 2, btnY + 7, 0xFF00FF66);
    }
    
    public boolean handleClick(double mouseX, double mouseY, int mx, int my, int mw, int mh) {
        // Rebuilds the button rectangle exactly as render does; any layout change has to be made
        // in both places.
        int convY = my + 60, convH = 28;
        int btnW = 130, btnH = 22;
        int btnX = mx + (mw - btnW) / 2, btnY = convY + convH + 16;
        if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            // A second click in the same pass is swallowed: it returns true without scoring.
            if (clickedThisPass) return true;
            clickedThisPass = true;
            
            int convW = mw - 80;
            // Aligns the item's centre (left edge + 8) with the blade at convW / 2. With mw 280,
            // convW is 200, the centre is 92 and a hit is any position from 70 to 114. This
            // tolerance is wider than the ±12 px green band.
            float targetCenter = (convW - 16) / 2.0f;
            float tolerance = 22.0f;
            if (Math.abs(position - targetCenter) <= tolerance) {
                currentSteps++;
                if (onHit != null) onHit.run();
                // The check is >=, so every hit made after the count reaches maxSteps runs
                // onComplete again.
                if (currentSteps >= maxSteps && onComplete != null) onComplete.run();
            } else {
                if (onMiss != null) onMiss.run();
            }
            return true;
        }
        return false;
    }
}
