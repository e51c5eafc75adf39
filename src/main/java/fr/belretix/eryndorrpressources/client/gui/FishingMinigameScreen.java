/*
 * Runs a client-side fishing minigame in which a player-driven catch bar and a randomly wandering
 * fish marker move along a vertical track measured from 0 at the bottom to 1 at the top. Input
 * handlers only set isPulling. Each tick, the physics step reads that flag, moves the bar and the
 * fish, and fills or drains progress depending on whether the fish sits inside the bar. render
 * only draws the current state. The gameFinished flag makes sure at most one result packet goes to
 * the server, whether the game ends through progress or the screen is closed early.
 */
package fr.belretix.eryndorrpressources.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.network.FishingResultPayload;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class FishingMinigameScreen extends EryndorScreen {

    /**
     * Used only to pick the rarity colour and label shown on screen; it is not part of the result
     * payload.
     */
    private final ItemStack fishedItem;
    /**
     * Clamped to 1..3. It scales the fish's speed, its random jitter and how often it picks a new
     * target.
     */
    private final int difficulty;
    private final Random random = new Random();

    // Variables Physiques
    private float barPos = 0.25f;
    private float barVelocity = 0.0f;
    /**
     * The bar covers 26% of the track, so when barPos is at its cap of 0.74 the top of the bar
     * reaches exactly 1.0.
     */
    private final float barHeightRatio = 0.26f;
    private boolean isPulling = false;

    private float fishPos = 0.45f;
    private float fishTargetPos = 0.50f;
    private int fishMoveTimer = 15;

    /**
     * Starts at 0.4 and moves by +0.012 per tick in the zone and -0.007 per tick outside it. For
     * example, staying in the zone from the start wins after 50 ticks, and never reaching the zone
     * empties the bar after about 58 ticks.
     */
    private float progress = 0.4f;
    private boolean gameFinished = false;
    /**
     * Counts physics ticks and gates the loss condition so that it cannot fire during the first 40
     * ticks.
     */
    private int ticksElapsed = 0;
    /**
     * Counts in-zone ticks only, so the reel sound keeps its rhythm across breaks in contact.
     */
    private int soundTicker = 0;

    public FishingMinigameScreen(ItemStack fishedItem, int difficulty) {
        // Titre de la fenêtre de jeu
        super(Component.literal("TERMINAL DE P\u00caCHE TACTIQUE"));

        this.fishedItem = fishedItem;
        // Out-of-range values are pulled into range, so 0 becomes 1 and 5 becomes 3.
        this.difficulty = Math.max(1, Math.min(3, difficulty));
        this.windowWidth = 370;
        this.windowHeight = 235;
    }

    @Override
    protected void init() {
        // The window size is applied again on every init, such as after a resize, before
        // super.init runs.
        this.windowWidth = 370;
        this.windowHeight = 235;
        super.init();
        this.clearWidgets();
        // Clears the pull flag on re-init, because a release that happened during the switch would
        // otherwise leave the bar pulling forever.
        this.isPulling = false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape is ignored; any close that does happen before the end still goes through onClose
        // and is reported as a loss.
        return false;
    }

    @Override
    public void onClose() {
        // Closing before a result exists counts as a failed catch.
        if (!this.gameFinished) {
            this.gameFinished = true;
            PacketDistributor.sendToServer(new FishingResultPayload(false));
        }
        super.onClose();
    }

    @Override
    public void tick() {
        super.tick();
        if (this.gameFinished) return;

        updatePhysics();
    }

    private void updatePhysics() {
        this.ticksElapsed++;

        // 1. Gravité asymétrique (mouvement tiré d'en haut)
        if (isPulling) this.barVelocity += 0.020f;
        else this.barVelocity -= 0.013f;

        // Damping by 0.8 caps the speed: pulling settles at v = 0.8(v + 0.02), which gives 0.08
        // per tick, and falling settles at -0.052 per tick.
        this.barVelocity *= 0.80f;
        this.barPos += this.barVelocity;

        // Clamps the bar to [0, 0.74] and reverses its velocity at 15% strength, which gives a
        // small bounce off either end.
        if (this.barPos < 0.0f) { this.barPos = 0.0f; this.barVelocity = -this.barVelocity * 0.15f; }
        else if (this.barPos > 0.74f) { this.barPos = 0.74f; this.barVelocity = -this.barVelocity * 0.15f; }

        // 2. Intelligence du poisson
        this.fishMoveTimer--;
        if (this.fishMoveTimer <= 0) {
            // The new target is drawn from [0.1, 0.9).
            this.fishTargetPos = 0.1f + random.nextFloat() * 0.8f;
            // The retarget interval is 15 ticks plus a random extra: 0..39 ticks at difficulty 1,
            // 0..19 at difficulty 2, and 0..12 at difficulty 3, since 40/3 = 13 is above the floor
            // of 10.
            this.fishMoveTimer = 15 + random.nextInt(Math.max(10, 40 / difficulty));
        }

        // Gives 0.044, 0.056 and 0.068 track units per tick for difficulties 1, 2 and 3.
        float fishSpeed = 0.040f * (0.8f + 0.3f * difficulty);
        // Min and max stop the fish exactly on its target instead of overshooting it.
        if (this.fishPos < this.fishTargetPos) this.fishPos = Math.min(this.fishTargetPos, this.fishPos + fishSpeed);
        else if (this.fishPos > this.fishTargetPos) this.fishPos = Math.max(this.fishTargetPos, this.fishPos - fishSpeed);

        // On about one tick in four, the fish jitters by up to ±0.03 × difficulty and is then kept
        // inside [0.05, 0.95].
        if (random.nextFloat() < 0.25f) {
            this.fishPos += (random.nextFloat() - 0.5f) * 0.060f * difficulty;
            this.fishPos = Math.max(0.05f, Math.min(0.95f, this.fishPos));
        }

        // 3. Progrès
        boolean inZone = isTargetInZone();
        if (inZone) {
            this.progress += 0.012f;
            this.soundTicker++;
            // Plays the reel sound on every fifth in-zone tick, and only when a local player
            // exists.
            if (this.soundTicker % 5 == 0 && Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.playSound(SoundEvents.FISHING_BOBBER_RETRIEVE, 0.35f, 1.4f);
            }
        } else {
            this.progress -= 0.007f;
        }

        this.progress = Math.max(0.0f, Math.min(1.0f, this.progress));

        // A win needs a full bar; a loss needs an empty bar after the 40-tick grace period.
        if (this.progress >= 1.0f) finishGame(true);
        else if (this.progress <= 0.0f && this.ticksElapsed > 40) finishGame(false);
    }

    private boolean isTargetInZone() {
        // Both ends of the zone are inclusive, so a fish exactly on the bar's edge still counts as
        // inside.
        return this.fishPos >= this.barPos && this.fishPos <= (this.barPos + barHeightRatio);
    }

    /**
     * Règle stricte (Puffer > Trop > Salmon > Cod)
     */
    private int getRarityColor() {
        // The first matching item wins, and any other item falls back to grey.
        if (fishedItem.is(Items.PUFFERFISH)) return 0xFFFFB300;
        if (fishedItem.is(Items.TROPICAL_FISH)) return 0xFFD843D8;
        if (fishedItem.is(Items.SALMON)) return 0xFF00FF66;
        if (fishedItem.is(Items.COD)) return 0xFF00D4FF;
        return 0xFF8E9297;
    }

    /**
     * Checks items in the same order as getRarityColor, so the label and colour always agree.
     */
    private String getRarityLabel() {
        if (fishedItem.is(Items.PUFFERFISH)) return "SIGNAL : TR\u00c8S RARE (EXOTIQUE)";
        if (fishedItem.is(Items.TROPICAL_FISH)) return "SIGNAL : RARE (TROPICAL)";
        if (fishedItem.is(Items.SALMON)) return "SIGNAL : POISSON DE RIVI\u00c8RE";
        if (fishedItem.is(Items.COD)) return "SIGNAL : POISSON COMMUN";
        return "SIGNAL : D\u00c9BRIS / \u00c9PAVE";
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int rarityColor = getRarityColor();
        String rarityLabel = getRarityLabel();

        // --- SECTION GAUCHE : LE TUBE DE SONDAGE ---
        int trackX = this.startX + 22;
        int trackY = this.startY + 36;
        int trackW = 34;
        int trackH = 154;

        RenderUtils.drawFlatRect(guiGraphics, trackX, trackY, trackW, trackH, 0xFF0A0C10, 0xFF232731);
        for (int y = trackY + 20; y < trackY + trackH - 10; y += 22) {
            guiGraphics.fill(trackX + 4, y, trackX + trackW - 4, y + 1, 0xFF1C2028);
        }

        // The bar is 40 px tall on the 154 px track (154 × 0.26 = 40.04). Its top is placed from
        // barPos + ratio with the screen y axis flipped, so barPos 0 puts the top at trackY + 114.
        int catchBarH = Math.round(trackH * barHeightRatio);
        int catchBarY = trackY + trackH - Math.round((this.barPos + barHeightRatio) * trackH);
        // Keeps the bar one pixel inside the track's border.
        catchBarY = Math.max(trackY + 1, Math.min(trackY + trackH - catchBarH - 1, catchBarY));

        guiGraphics.fill(trackX + 2, catchBarY, trackX + trackW - 2, catchBarY + catchBarH, 0x5500FF66);
        RenderUtils.drawCustomBorder(guiGraphics, trackX + 2, catchBarY, trackW - 4, catchBarH, 0xFF00FF66);

        boolean isInside = isTargetInZone();
        // Subtracting 9 centres the 18 px marker on fishPos, and the clamp keeps the whole marker
        // within the track.
        int fishPixelY = trackY + trackH - Math.round(fishPos * trackH) - 9;
        fishPixelY = Math.max(trackY + 2, Math.min(trackY + trackH - 19, fishPixelY));
        int fishPixelX = trackX + (trackW - 18) / 2;

        RenderUtils.drawFlatRect(guiGraphics, fishPixelX, fishPixelY, 18, 18, 0xFF14161B, rarityColor);
        int glowColor = isInside ? 0xFF00FF66 : 0xFFFF3344;
        RenderUtils.drawCustomBorder(guiGraphics, fishPixelX - 2, fishPixelY - 2, 22, 22, glowColor);

        int qTrackW = this.font.width("?");
        RenderUtils.drawTitleBody(guiGraphics, this.font, Component.literal("?"), fishPixelX + (18 - qTrackW) / 2, fishPixelY + 4, rarityColor);

        // --- SECTION DROITE : INFORMATIONS & GUIDE VISUEL ---
        int infoX = trackX + trackW + 16;
        // infoW takes the rest of the window minus an 18 px margin: the offset is 22 + 34 + 16 =
        // 72, so infoW = 370 − 72 − 18 = 280.
        int infoW = this.windowWidth - (infoX - this.startX) - 18;

        // 1. Carte d'état du poisson
        RenderUtils.drawFlatRect(guiGraphics, infoX, trackY, infoW, 44, 0xFF14161B, 0xFF232731);
        int iconBoxX = infoX + 8; int iconBoxY = trackY + 8; int iconBoxSize = 28;
        RenderUtils.drawFlatRect(guiGraphics, iconBoxX, iconBoxY, iconBoxSize, iconBoxSize, 0xFF0D0E11, rarityColor);
        int qCardW = this.font.width("?");
        RenderUtils.drawTitleLarge(guiGraphics, this.font, Component.literal("?"), iconBoxX + (iconBoxSize - qCardW)/2, iconBoxY + 8, rarityColor);

        RenderUtils.drawTitleBody(guiGraphics, this.font, Component.literal("PRISE MYST\u00c8RE"), infoX + 42, trackY + 9, rarityColor);
        RenderUtils.drawLabel(guiGraphics, this.font, Component.literal(rarityLabel), infoX + 42, trackY + 24, 0xFF9DA1AA);

        // 2. État de prise dynamique
        if (isInside) RenderUtils.drawBadge(guiGraphics, this.font, "LIGNE STABLE", infoX, trackY + 52, 0xFF0E2816, 0xFF00FF66);
        else RenderUtils.drawBadge(guiGraphics, this.font, "TENSION PERDUE", infoX, trackY + 52, 0xFF2D0E0E, 0xFFFF3344);

        // 3. Barre de progression globale
        int progBarY = trackY + 70; int progBarH = 18;
        RenderUtils.drawFlatRect(guiGraphics, infoX, progBarY, infoW, progBarH, 0xFF0D0E11, 0xFF232731);
        // Scales the 278 px inner width by progress, so 0.4 fills Math.round(111.2) = 111 px.
        int fillWidth = Math.round((infoW - 2) * Math.max(0.0f, Math.min(1.0f, this.progress)));

        if (fillWidth > 0) {
            int fillColor = isInside ? 0xFF00FF66 : 0xFFFF9900;
            guiGraphics.fill(infoX + 1, progBarY + 1, infoX + 1 + fillWidth, progBarY + progBarH - 1, fillColor);
        }
        // The integer cast truncates, so 0.999 shows as 99%.
        String progPercent = "CAPTURE : " + (int) (this.progress * 100) + "%";
        int textW = this.font.width(progPercent);
        RenderUtils.drawLabel(guiGraphics, this.font, Component.literal(progPercent), infoX + (infoW - textW) / 2, progBarY + 5, 0xFFFFFFFF);

        // 4. MODE D'EMPLOI TACTIQUE & VISUEL
        int guideY = trackY + 96;
        RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("GUIDE TACTIQUE :"), infoX, guideY, 0xFF00FF66);

        // Bloc Clic / Espace
        RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("> [CLIC GAUCHE/DROIT] / [ESPACE] : Mouliner vers le haut"), infoX, guideY + 14, 0xFFFFFFFF);
        RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("> Rel\u00e2cher : Laisser descendre le lest"), infoX, guideY + 26, 0xFFFFFFFF);
        RenderUtils.drawLabel(guiGraphics, this.font, Component.literal("> Maintenez le signal dans la zone verte !"), infoX, guideY + 38, 0xFF70737C);
    }

    private void finishGame(boolean success) {
        // Guards against a second report once a result has been sent.
        if (this.gameFinished) return;
        this.gameFinished = true;
        PacketDistributor.sendToServer(new FishingResultPayload(success));
        // onClose then sees gameFinished already set, so it does not send the loss packet.
        this.onClose();
    }

    /**
     * Left and right buttons (0 and 1) both pull, and the event is consumed; other buttons go to
     * the base screen.
     */
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) { if (button == 0 || button == 1) { this.isPulling = true; return true; } return super.mouseClicked(mouseX, mouseY, button); }
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { if (button == 0 || button == 1) { this.isPulling = false; return true; } return super.mouseReleased(mouseX, mouseY, button); }
    /**
     * Key code 32 is the GLFW code for the space bar.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { if (keyCode == 32) { this.isPulling = true; return true; } return super.keyPressed(keyCode, scanCode, modifiers); }
    @Override public boolean keyReleased(int keyCode, int scanCode, int modifiers) { if (keyCode == 32) { this.isPulling = false; return true; } return super.keyReleased(keyCode, scanCode, modifiers); }
    /**
     * Returning false keeps the game running underneath while the minigame is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
