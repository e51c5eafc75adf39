/*
 * Runs a timing mini-game in which a cursor sweeps back and forth across a 0–100 gauge and the
 * player clicks while it lies inside a target band. The owning screen calls tick each frame to
 * move the cursor, render to draw the gauge, band, progress bar and button, and handleClick to
 * score. Only one click counts per sweep, and the sweep ends when the cursor bounces off either
 * end. Whether labelSupplier is set shifts the whole layout vertically, and render and handleClick
 * each work out that shift the same way.
 */
package fr.belretix.eryndorrpcore.client.gui.minigame;

import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class OscillatingGaugeMiniGame {
    private final Component stageTitle;
    private final Component subtitle;
    private final ItemStack leftFlankItem;
    private final ItemStack rightFlankItem;
    private final Component buttonText;
    /**
     * Bounds of the scoring band on the cursor's 0–100 scale, inclusive at both ends.
     */
    private final float targetMin;
    private final float targetMax;
    private final int maxSuccesses;
    private final float baseSpeed;
    private final int progressColor;
    private final Function<Float, Component> labelSupplier;
    
    private final Runnable onHit;
    private final Runnable onMiss;
    private final Runnable onComplete;
    
    private float cursor = 0.0f;
    /**
     * Either +1 or -1, multiplied by baseSpeed to give the cursor's step per tick.
     */
    private float direction = 1.0f;
    private int successCount = 0;
    /**
     * Set by the first click of a sweep and cleared each time the cursor bounces.
     */
    private boolean clickedThisPass = false;
    
    public OscillatingGaugeMiniGame(
            Component stageTitle,
            Component subtitle,
            ItemStack leftFlankItem,
            ItemStack rightFlankItem,
            Component buttonText,
            float targetMin,
            float targetMax,
            int maxSuccesses,
            float baseSpeed,
            int progressColor,
            Function<Float, Component> labelSupplier,
            Runnable onHit,
            Runnable onMiss,
            Runnable onComplete) {
        this.stageTitle = stageTitle;
        this.subtitle = subtitle;
        this.leftFlankItem = leftFlankItem;
        this.rightFlankItem = rightFlankItem;
        this.buttonText = buttonText;
        this.targetMin = targetMin;
        this.targetMax = targetMax;
        this.maxSuccesses = maxSuccesses;
        this.baseSpeed = baseSpeed;
        this.progressColor = progressColor;
        this.labelSupplier = labelSupplier;
        this.onHit = onHit;
        this.onMiss = onMiss;
        this.onComplete = onComplete;
    }
    
    public void reset() {
        cursor = 0.0f;
        direction = 1.0f;
        successCount = 0;
        clickedThisPass = false;
    }
    
    public int getSuccessCount() { return successCount; }
    public int getMaxSuccesses() { return maxSuccesses; }
    
    /**
     * Guards against dividing by zero. For example, 2 successes of 5 gives 0.4, and any
     * maxSuccesses of 0 or less gives 0.
     */
    public float getProgress() {
        return maxSuccesses > 0 ? (float)successCount / maxSuccesses : 0.0f;
    }
    
    /**
     * Clamps the cursor to 0 or 100 on overshoot and reverses direction. Each bounce opens a new
     * click window, so there are two chances per full back-and-forth cycle.
     */
    public void tick() {
        cursor += direction * baseSpeed;
        if (cursor >= 100.0f) { cursor = 100.0f; direction = -1.0f; clickedThisPass = false; }
        else if (cursor <= 0.0f) { cursor = 0.0f; direction = 1.0f; clickedThisPass = false; }
    }
    
    public void render(GuiGraphics g, Font font, int mx, int my, int mw, int mh, int mouseX, int mouseY) {
        RenderUtils.drawCenteredText(g, font, stageTitle, mx + mw / 2, my + 26, 0xFFFFFFFF);
        if (subtitle != null) {
            RenderUtils.drawCenteredText(g, font, subtitle, mx + mw / 2, my + 38, 0xFF70737C);
        }
        
        // With a label the bar moves up 4 px to make room for the text below it.
        int barX = mx + 40, barY = labelSupplier != null ? my + 56 : my + 60;
        int barW = mw - 80, barH = 18;
        
        if (leftFlankItem != null && !leftFlankItem.isEmpty()) {
            g.renderFakeItem(leftFlankItem, barX - 22, barY + 1);
        }
        if (rightFlankItem != null && !rightFlankItem.isEmpty()) {
            g.renderFakeItem(rightFlankItem, barX + barW + 6, barY + 1);
        }
        
        RenderUtils.drawFlatRect(g, barX, barY, barW, barH, 0xFF0D0E11, 0xFF232731);
        
        // Maps the band's percentages onto pixels. With barW 200 and a 40–60 band, the green area
        // spans barX+80 to barX+120.
        int zStart = barX + (int)(barW * (targetMin / 100.0f));
        int zEnd = barX + (int)(barW * (targetMax / 100.0f));
        g.fill(zStart, barY + 1, zEnd, barY + barH - 1, 0x5538FF77);
        
        int cursorX = barX + (int)(barW * (cursor / 100.0f));
        g.fill(cursorX - 2, barY - 2, cursorX + 2, barY + barH + 2, 0xFFFFDD33);
        
        if (labelSupplier != null) {
            // The label is worked out from the live cursor value; a null result draws nothing.
            Component label = labelSupplier.apply(cursor);
            if (label != null) {
                RenderUtils.drawCenteredText(g, font, label, mx + mw / 2, barY + 22, 0xFF00FF66);
            }
        }
        
        // The progress bar sits lower when a label is shown, and handleClick uses the same
        // offsets.
        int progY = labelSupplier != null ? barY + 36 : barY + 30;
        RenderUtils.drawFlatRect(g, barX, progY, barW, 8, 0xFF0D0E11, 0xFF232731);
        float progress = getProgress();
        // Fills the 2 px-inset interior. For example, barW 200 at progress 0.4 gives (int) 79.2 =
        // 79 px.
        int fillW = (int)((barW - 2) * progress);
        if (fillW > 0) g.fill(barX + 1, progY + 1, barX + 1 + fillW, progY + 7, progressColor);
        
        int btnW = 130, btnH = 20;
        int btnX = mx + (mw - btnW) / 2, btnY = progY + 15;
        boolean hover = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        
        RenderUtils.drawFlatRect(g, btnX, btnY, btnW, btnH, hover ? 0xFF232731 : 0xFF0D0E11, 0xFF00FF66);
        RenderUtils.drawCenteredText(g, font, buttonText, btnX + btnW / 2, btnY + 6, 0xFF00FF66);
    }
    
    public boolean handleClick(double mouseX, double mouseY, int mx, int my, int mw, int mh) {
        // Repeats render's layout chain (barY, then progY, then btnY) so the hit box matches the
        // drawn button.
        int barY = labelSupplier != null ? my + 56 : my + 60;
        int progY = labelSupplier != null ? barY + 36 : barY + 30;
        int btnW = 130, btnH = 20;
        int btnX = mx + (mw - btnW) / 2, btnY = progY + 15;
        if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            // A repeat click in the same sweep is consumed without scoring or calling back.
            if (clickedThisPass) return true;
            clickedThisPass = true;
            
            // Scores against the cursor's current value. With band 40–60, a cursor at 55 is a hit
            // and 61 is a miss.
            if (cursor >= targetMin && cursor <= targetMax) {
                successCount++;
                if (onHit != null) onHit.run();
                // Because the check is >=, onComplete runs again on each hit after the target
                // count is reached.
                if (successCount >= maxSuccesses && onComplete != null) onComplete.run();
            } else {
                if (onMiss != null) onMiss.run();
            }
            return true;
        }
        return false;
    }
}
