/*
 * Runs a timed two-cut butchery minigame on the client and sends one result payload to the server
 * when it ends. The constructor builds two fixed incision paths and three bone rectangles, all in
 * coordinates relative to the carcass area. Mouse clicks, drags, and Space or Enter all go through
 * checkBladeInteraction, which either penalises a bone hit or advances the current path one
 * waypoint at a time. Completing both paths or running out of time calls finishGame, which scores
 * the run, sends the payload and closes the screen. tick ages the timers, trail and particles, and
 * render draws everything from that shared state.
 */
package fr.belretix.eryndorrpressources.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.network.ButcheryResultPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class ButcheryMinigameScreen extends EryndorScreen {

    private final String animalId;
    private final String animalName;
    private final ItemStack previewItem;
    /**
     * Clamped to 1..3 in the constructor; no other code here reads it.
     */
    private final int difficulty;

    private final Random random = new Random();
    /**
     * Counts down once per tick; at 20 ticks per second, 400 ticks is 20 seconds, and reaching 0
     * ends the game.
     */
    private int ticksRemaining = 400; // 20 secondes
    /**
     * Guards against sending a second result: finishGame and onClose both check and set it before
     * sending.
     */
    private boolean gameFinished = false;
    /**
     * Set to 8 on a bone hit; while it is positive, render jitters the whole screen.
     */
    private int shakeTimer = 0;
    /**
     * Set to 22 by setFeedback; while it is positive, the board header shows feedbackText instead
     * of the step label.
     */
    private int feedbackTimer = 0;
    private String feedbackText = "";
    private int feedbackColor = 0xFF00FF66;

    // Score et Statistiques
    private int score = 0;
    private int perfectCuts = 0;
    /**
     * Counted across the whole game and never reset, so one bone hit during the first cut also
     * makes the second cut non-perfect.
     */
    private int boneStrikes = 0;
    /**
     * Index into incisions of the path being cut; it equals TOTAL_INCISIONS once both are done,
     * and every lookup checks for that first.
     */
    private int currentIncision = 0; // De 0 a 1 (2 incisions)
    private static final int TOTAL_INCISIONS = 2;

    // --- Classes de Trac de Boucherie ---
    public static class PathNode {
        /**
         * Fractions of the carcass area's width and height, turned into pixels as getCarcassX() +
         * x * getCarcassW() and likewise for y.
         */
        float x, y; // Coords relatives (0.0 -> 1.0) dans le panel de la carcasse
        PathNode(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private static class IncisionPath {
        List<PathNode> nodes = new ArrayList<>();
        String name;
        String rewardName;
        boolean completed = false;
        boolean perfect = false;
        /**
         * Index of the next node that must be hit; nodes can only be reached in list order, and it
         * equals nodes.size() when the path is finished.
         */
        int reachedWaypointIndex = 0; // Chaque noeud doit etre clique correctement dans l'ordre

        IncisionPath(String name, String rewardName) {
            this.name = name;
            this.rewardName = rewardName;
        }

        void addNode(float x, float y) {
            nodes.add(new PathNode(x, y));
        }
    }

    // --- Zones d'Obstacles Osseux ---
    private static class BoneHazard {
        float x1, y1, x2, y2; // Rects relatifs
        String label;
        /**
         * Built from a centre and half-sizes. For example, Rachis at (0.50, 0.32) with half-sizes
         * 0.12 and 0.10 covers x from 0.38 to 0.62 and y from 0.22 to 0.42.
         */
        BoneHazard(float cx, float cy, float halfW, float halfH, String label) {
            this.x1 = cx - halfW;
            this.y1 = cy - halfH;
            this.x2 = cx + halfW;
            this.y2 = cy + halfH;
            this.label = label;
        }

        boolean contains(float px, float py) {
            // The edges are inclusive, so a point exactly on the border counts as a hit.
            return px >= x1 && px <= x2 && py >= y1 && py <= y2;
        }
    }

    private final List<IncisionPath> incisions = new ArrayList<>();
    private final List<BoneHazard> hazards = new ArrayList<>();

    // Interactions de couteau
    private boolean isDragging = false;

    // Trainee du couteau
    private static class TrailPoint {
        float x, y;
        /**
         * Ticks since the point was added; tick removes it once age passes 10, and
         * renderBladeTrail fades it using the same scale.
         */
        int age;
        TrailPoint(float x, float y) {
            this.x = x; this.y = y; this.age = 0;
        }
    }
    private final List<TrailPoint> bladeTrail = new ArrayList<>();

    // Particules
    private static class Particle2D {
        /**
         * Screen-pixel position and velocity per tick; alpha runs from 1 down to 0 and also sets
         * the lifetime.
         */
        float x, y, vx, vy, alpha;
        int color;
    }
    private final List<Particle2D> particles = new ArrayList<>();

    public ButcheryMinigameScreen(String animalId, String animalName, ItemStack previewItem, int difficulty) {
        super(Component.literal("PLAN DE DÉCOUPE ANATOMIQUE"));
        this.animalId = animalId;
        this.animalName = animalName;
        this.previewItem = previewItem;
        // Keeps difficulty within 1 to 3, so 0 becomes 1 and 5 becomes 3.
        this.difficulty = Math.max(1, Math.min(3, difficulty));
        this.windowWidth = 400;
        this.windowHeight = 250;

        // Pre-construction du schema de decoupe
        generateIncisionPattern();
    }

    /**
     * The carcass area sits 10 px inside the right panel (x = startX+136, width 244) and 20 px
     * below its top. Hit tests and drawing both use these four getters, so changing them moves
     * both together.
     */
    private int getCarcassX() { return startX + 146; }
    private int getCarcassY() { return startY + 54; }
    private int getCarcassW() { return 224; }
    private int getCarcassH() { return 138; }

    /**
     * Clears both lists first, so calling it again rebuilds the pattern instead of adding
     * duplicates. Both paths have seven nodes and run left to right across the carcass.
     */
    private void generateIncisionPattern() {
        incisions.clear();
        hazards.clear();

        // --- Definition des os ---
        hazards.add(new BoneHazard(0.50f, 0.32f, 0.12f, 0.10f, "Rachis"));
        hazards.add(new BoneHazard(0.28f, 0.68f, 0.10f, 0.10f, "Omoplate"));
        hazards.add(new BoneHazard(0.72f, 0.64f, 0.10f, 0.10f, "Bassin"));

        // --- Trace 1 : Arche dorsale (Arete -> sommet du dos --> Aileron -> fin) ---
        IncisionPath path1 = new IncisionPath("Arche Dorsale", "Peau & Cuir");
        path1.addNode(0.10f, 0.46f); // Oreille/Base nuque
        path1.addNode(0.24f, 0.20f); // Sommet du garrot
        path1.addNode(0.38f, 0.10f); // Dos -- milieu
        path1.addNode(0.50f, 0.08f); // Rachis (sommet absolu)
        path1.addNode(0.62f, 0.10f); // Dos -- fin
        path1.addNode(0.76f, 0.20f); // Croupe
        path1.addNode(0.90f, 0.46f); // Queue
        incisions.add(path1);

        // --- Trace 2 : Levee des filets (Flanc --> Ventre --> Fin du corps) ---
        IncisionPath path2 = new IncisionPath("Levée des Filets", "Morceaux Nobles & Os");
        path2.addNode(0.10f, 0.54f); // Base cou
        path2.addNode(0.22f, 0.44f); // Epaule
        path2.addNode(0.36f, 0.42f); // Flanc
        path2.addNode(0.50f, 0.46f); // Abdomen
        path2.addNode(0.54f, 0.64f); // Contour bassin
        path2.addNode(0.56f, 0.86f); // Cuisse arriere
        path2.addNode(0.90f, 0.86f); // Pied/Queue
        incisions.add(path2);
    }

    @Override
    protected void init() {
        // The size is set again before super.init(), presumably so the parent works from 400x250
        // when it computes the window origin.
        this.windowWidth = 400;
        this.windowHeight = 250;
        super.init();
        this.clearWidgets();
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; } // On ne permet pas de fermer en cours de decoupe !

    @Override
    public void onClose() {
        // When the game already finished, the real result has been sent, so only a close before
        // the end sends the all-zero abandon payload.
        if (!gameFinished) {
            // S'ils referment, on considere que c'est un abandon
            gameFinished = true;
            PacketDistributor.sendToServer(
                    new ButcheryResultPayload(false, false, 0, 0)
            );
        }
        super.onClose();
    }

    @Override
    public void tick() {
        super.tick();
        if (gameFinished) return;

        // The countdown stops for good once gameFinished is set, because of the early return
        // above.
        ticksRemaining--;
        if (ticksRemaining <= 0) {
            finishGame();
            return;
        }

        if (shakeTimer > 0) shakeTimer--;
        if (feedbackTimer > 0) feedbackTimer--;

        // Actualisation de la train de couteau
        Iterator<TrailPoint> itTrail = bladeTrail.iterator();
        while (itTrail.hasNext()) {
            TrailPoint p = itTrail.next();
            p.age++;
            // A point is removed on the tick its age reaches 11, so each point lives 11 ticks.
            if (p.age > 10) itTrail.remove(); // la traine de 10 ticks
        }

        // Actualisations des particules
        Iterator<Particle2D> it = particles.iterator();
        while (it.hasNext()) {
            Particle2D p = it.next();
            p.x += p.vx;
            p.y += p.vy;
            // Constant gravity of 0.22 px per tick². Alpha falls 0.04 per tick, so a particle
            // lasts about 25 ticks.
            p.vy += 0.22f;
            p.alpha -= 0.04f;
            if (p.alpha <= 0) it.remove();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (gameFinished) return super.mouseClicked(mouseX, mouseY, button);

        // A left click starts a drag and also cuts at once at the click point, so a single click
        // can validate a node.
        if (button == 0) {
            isDragging = true;
            bladeTrail.add(new TrailPoint((float) mouseX, (float) mouseY));
            checkBladeInteraction((float) mouseX, (float) mouseY);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (gameFinished) return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);

        // The check on isDragging matters: a bone hit or a finished incision clears it, and
        // further drag motion is then ignored until a new click.
        if (isDragging && button == 0) {
            bladeTrail.add(new TrailPoint((float) mouseX, (float) mouseY));
            checkBladeInteraction((float) mouseX, (float) mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release ignores gameFinished, so a drag can always be ended.
        if (button == 0 && isDragging) {
            isDragging = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (gameFinished) return super.keyPressed(keyCode, scanCode, modifiers);

        // SPACE ou ENTER : couper a la position du curseur (memes regles que la lame)
        if (keyCode == 32 /* SPACE */ || keyCode == 257 /* ENTER */) {
            if (currentIncision < TOTAL_INCISIONS) {
                Minecraft mc = Minecraft.getInstance();
                // The raw cursor position is in window pixels, so it is scaled to GUI units. For
                // example, xpos 960 on a 1920-wide window with a GUI width of 480 gives 960 * 480
                // / 1920 = 240.
                float mx = (float) (mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth());
                float my = (float) (mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight());
                bladeTrail.add(new TrailPoint(mx, my));
                checkBladeInteraction(mx, my);
            }
            // The key is consumed even when both cuts are done, so Space and Enter never reach the
            // parent while the game runs.
            return true; // event consomme (ne declenche pas l'action par defaut)
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void checkBladeInteraction(float mx, float my) {
        if (currentIncision >= TOTAL_INCISIONS) return;

        int cX = getCarcassX();
        int cY = getCarcassY();
        int cW = getCarcassW();
        int cH = getCarcassH();

        // Ratio relatif de curseur dans la carcasse
        float relX = (mx - cX) / cW;
        // Maps the cursor into the carcass area's 0..1 space. For example, mx = startX+258 gives
        // relX = (258-146)/224 = 0.5.
        float relY = (my - cY) / cH;

        // Allows a 5% margin around the area so nodes near an edge can still be hit.
        if (relX < -0.05f || relX > 1.05f || relY < -0.05f || relY > 1.05f) return; // Hors de la carcasse

        // 1. Verification d'immunite d'os (si coupe par-dessus un os => penalité critique)
        for (BoneHazard hazard : hazards) {
            if (hazard.contains(relX, relY)) {
                boneStrikes++;
                // Takes off 8 points but never lets the score go below 0; with a score of 5 it
                // becomes 0.
                score = Math.max(0, score - 8);
                shakeTimer = 8;
                setFeedback("OS HEURTÉ : " + hazard.label.toUpperCase() + " !", 0xFFFF3344);
                spawnParticles(16, 0xFFFF3333, (int) mx, (int) my);
                // Sonores de rebond d'os
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    mc.player.playSound(SoundEvents.ITEM_BREAK, 0.8f, 0.8f);
                    mc.player.playSound(SoundEvents.SHIELD_BLOCK, 0.9f, 1.3f);
                }
                // Interrompre le drag en court
                isDragging = false;
                return;
            }
        }

        // 2. Verification du passage au travers de la trace de decoupe planifiee
        IncisionPath path = incisions.get(currentIncision);
        int nextTargetIdx = path.reachedWaypointIndex;

        if (nextTargetIdx < path.nodes.size()) {
            PathNode targetNode = path.nodes.get(nextTargetIdx);

            // Distance euclidienne en coordonnees relatives
            // On adapte pour la distorsion de l'aspect ratio
            float dx = (relX - targetNode.x) * (cW / (float) cH);
            float dy = (relY - targetNode.y);
            float dist = (float) Math.sqrt(dx * dx + dy * dy);

            // Tolerance de frappe : 10% en coordonnees relatives
            float tolerance = 0.10f;

            if (dist <= tolerance) {
                // Validation d'un noeud !
                path.reachedWaypointIndex++;
                spawnParticles(8, 0xFF00FF66, (int) mx, (int) my);

                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    // The shear pitch rises with each node: 1.12 for the first and 1.84 for the
                    // seventh.
                    float pitch = 1.0f + (path.reachedWaypointIndex * 0.12f);
                    mc.player.playSound(SoundEvents.SHEEP_SHEAR, 0.7f, pitch);
                }

                // Si le trace est entierement valide !
                if (path.reachedWaypointIndex >= path.nodes.size()) {
                    // Aucun os percute depuis le debut = decoupe chirurgicale parfaite
                    boolean isPerfect = (boneStrikes == 0);
                    completeCurrentIncision(isPerfect);
                }
            }
        }
    }

    private void completeCurrentIncision(boolean isPerfect) {
        // Ignores calls after the last path or after the game has ended.
        if (currentIncision >= TOTAL_INCISIONS || gameFinished) return;

        IncisionPath path = incisions.get(currentIncision);
        path.completed = true;
        path.perfect = isPerfect;

        // Two perfect cuts with no bone hits give the maximum of 90 points; two non-perfect cuts
        // give 60.
        int gain = isPerfect ? 45 : 30;
        score += gain;
        if (isPerfect) perfectCuts++;

        // Ecouts d'accomplissements
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.SHEEP_SHEAR, 0.9f, 1.3f);
            if (isPerfect) {
                mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.6f, 1.8f);
            }
        }

        // Particules de satisfactions au dernier point de coupe
        PathNode lastNode = path.nodes.get(path.nodes.size() - 1);
        // Converts the last node's relative position to pixels so the burst appears at the end of
        // the cut.
        int cutMidX = (int) (getCarcassX() + lastNode.x * getCarcassW());
        int cutMidY = (int) (getCarcassY() + lastNode.y * getCarcassH());
        spawnParticles(isPerfect ? 24 : 14, isPerfect ? 0xFFFFD700 : 0xFF00FF66, cutMidX, cutMidY);

        String msg = isPerfect ? "CONTOUR PARFAIT ! (+BONUS)" : "DÉCOUPE RÉUSSIE !";
        setFeedback(msg, isPerfect ? 0xFF00FF66 : 0xFF00E5FF);

        // Ends the drag so that continued motion cannot start the next path until a new click.
        isDragging = false;

        currentIncision++;
        // After the second cut this finishes the game right away, without waiting for the timer.
        if (currentIncision >= TOTAL_INCISIONS) {
            finishGame();
        }
    }

    private void setFeedback(String text, int color) {
        feedbackText = text;
        feedbackColor = color;
        feedbackTimer = 22;
    }

    private void finishGame() {
        if (gameFinished) return;
        gameFinished = true;

        // One plain cut (30) fails and one perfect cut (45) succeeds. Two plain cuts (60), or two
        // perfect ones, also count as critical. Bone penalties can pull a 60 below these
        // thresholds.
        boolean success = score >= 35 || perfectCuts >= 1;
        boolean isCritical = score >= 60 || perfectCuts >= 2;

        PacketDistributor.sendToServer(
                new ButcheryResultPayload(success, isCritical, score, perfectCuts)
        );

        // Closes through the screen's own onClose; since gameFinished is already set, no abandon
        // payload is sent, so exactly one result goes out.
        onClose();
    }

    private void spawnParticles(int count, int color, int px, int py) {
        for (int i = 0; i < count; i++) {
            Particle2D p = new Particle2D();
            // Spreads the particles up to 7 px either way from the point, with sideways speed up
            // to ±2.25 and an upward speed between 1.2 and 4.7 px per tick.
            p.x = px + (random.nextFloat() - 0.5f) * 14;
            p.y = py + (random.nextFloat() - 0.5f) * 14;
            p.vx = (random.nextFloat() - 0.5f) * 4.5f;
            p.vy = -(1.2f + random.nextFloat() * 3.5f);
            p.alpha = 1.0f;
            p.color = color;
            particles.add(p);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Decalage de tremblement apres un os heurte
        int shakeOffsetX = 0;
        int shakeOffsetY = 0;
        if (shakeTimer > 0) {
            // Picks an offset from -2 to 2 px for each axis on every frame, for the 8 ticks after
            // a bone hit.
            shakeOffsetX = random.nextInt(5) - 2;
            shakeOffsetY = random.nextInt(5) - 2;
        }

        guiGraphics.pose().pushPose();
        // The translation covers the parent's render and every panel, so the whole window shakes
        // as one piece.
        guiGraphics.pose().translate(shakeOffsetX, shakeOffsetY, 0);

        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // --- Panel Gauche : Informations Dynamiques & Progression ---
        int leftX = startX + 20;
        int leftY = startY + 34;
        int leftW = 108;
        int leftH = 166;
        RenderUtils.drawFlatRect(guiGraphics, leftX, leftY, leftW, leftH, 0xFF0D0E11, 0xFF232731);

        renderLeftPanel(guiGraphics, leftX, leftY, leftW, leftH);

        // --- Panel Droit : Plan de Decoupe & Carcasse ---
        int boardX = startX + 136;
        int boardY = startY + 34;
        int boardW = 244;
        int boardH = 166;
        RenderUtils.drawFlatRect(guiGraphics, boardX, boardY, boardW, boardH, 0xFF14161C, 0xFF232731);

        renderButcherBoard(guiGraphics, boardX, boardY, boardW, boardH);

        // Flux de train de lame
        renderBladeTrail(guiGraphics);

        // Particules
        for (Particle2D p : particles) {
            int a = (int) (p.alpha * 255);
            if (a > 0) {
                // Keeps the particle's RGB and replaces its alpha byte with the current fade. For
                // example, alpha 0.5 gives 127 in the top byte.
                int c = (a << 24) | (p.color & 0x00FFFFFF);
                guiGraphics.fill((int) p.x, (int) p.y, (int) p.x + 3, (int) p.y + 3, c);
            }
        }

        // Aide top-bas : Explication de la manipulation au joueur
        String hint = "Contournez impérativement les zones rouges [✖ Os] en suivant le tracé vert !";
        guiGraphics.drawCenteredString(font, hint, startX + windowWidth / 2, startY + windowHeight - 16, 0xFF999999);

        // Matches the pushPose at the top, so the shake offset does not leak into later rendering.
        guiGraphics.pose().popPose();
    }

    private void renderLeftPanel(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        // Titre de l'animal
        guiGraphics.drawCenteredString(font, "§e§l" + animalName, x + w / 2, y + 8, 0xFFFFFF);

        // Icone de viande de l'animal preview
        guiGraphics.pose().pushPose();
        // The 16 px item is drawn at 2x scale, giving 32 px, so shifting left by 16 centres it in
        // the panel.
        guiGraphics.pose().translate(x + w / 2 - 16, y + 24, 0);
        guiGraphics.pose().scale(2.0f, 2.0f, 2.0f);
        guiGraphics.renderItem(previewItem, 0, 0);
        guiGraphics.pose().popPose();

        // Etapes detaillees du schema de decoupe & Statuts
        for (int i = 0; i < TOTAL_INCISIONS; i++) {
            IncisionPath path = incisions.get(i);
            // The status boxes for the two steps are stacked 24 px apart, at y+74 and y+98.
            int boxY = y + 74 + i * 24;

            boolean isDone = path.completed;
            boolean isActive = (i == currentIncision);

            // Gold shows a perfect cut and green a finished one. The active step gets a green
            // border, and steps not yet reached stay grey.
            int bgCol = isDone ? (path.perfect ? 0xFF0E2816 : 0xFF152620) : (isActive ? 0xFF1B2230 : 0xFF12141A);
            int bdrCol = isDone ? (path.perfect ? 0xFFFFD700 : 0xFF00FF66) : (isActive ? 0xFF00FF66 : 0xFF232731);

            RenderUtils.drawFlatRect(guiGraphics, x + 6, boxY, w - 12, 18, bgCol, bdrCol);

            String title = (i + 1) + ". " + path.rewardName + (isDone ? " ✓" : "");
            int txtColor = isDone ? (path.perfect ? 0xFFFFD700 : 0xFF00FF66) : (isActive ? 0xFFFFFFFF : 0xFF6B7280);
            RenderUtils.drawLabel(guiGraphics, font, Component.literal(title), x + 10, boxY + 5, txtColor);
        }

        // Temps et Score Final
        guiGraphics.drawCenteredString(font, "Score : §f" + score + " pts", x + w / 2, y + 134, 0xDDDDDD);

        float secondsLeft = ticksRemaining / 20.0f;
        String timerStr = String.format("Temps : %.1fs", secondsLeft);
        // The timer turns red once fewer than 5 seconds (100 ticks) are left.
        int timerColor = secondsLeft < 5.0f ? 0xFFFF3344 : 0xFF888888;
        guiGraphics.drawCenteredString(font, timerStr, x + w / 2, y + 148, timerColor);
    }

    private void renderButcherBoard(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        // En-tete de consigne d'action
        if (feedbackTimer > 0) {
            // The x position centres a badge assumed to be 16 px wider than its text.
            RenderUtils.drawBadge(guiGraphics, font, feedbackText, x + (w - font.width(feedbackText)-16)/2, y + 4, 0xFF12141A, feedbackColor);
        } else {
            // While a cut is in progress, shows its number and name; once currentIncision reaches
            // 2, shows the finished label instead.
            String stepStr = (currentIncision < TOTAL_INCISIONS) ? "COUPE " + (currentIncision + 1) + " / " + TOTAL_INCISIONS + " : " + incisions.get(currentIncision).name.toUpperCase() : "DÉCOUPE TERMINÉE";
            RenderUtils.drawBadge(guiGraphics, font, stepStr, x + (w - font.width(stepStr)-16)/2, y + 4, 0xFF12141A, 0xFF00FF66);
        }

        // Dessin synthetique de la carcasse coupee sur table
        int cX = getCarcassX();
        int cY = getCarcassY();
        int cW = getCarcassW();
        int cH = getCarcassH();

        // Fond de la table de decoupe
        RenderUtils.drawFlatRect(guiGraphics, cX, cY, cW, cH, 0xFF181B22, 0xFF2A303D);
        // Quadrillage subtil
        for (int gx = cX + 16; gx < cX + cW - 10; gx += 22) {
            guiGraphics.fill(gx, cY + 2, gx + 1, cY + cH - 2, 0xFF1E222B);
        }
        for (int gy = cY + 16; gy < cY + cH - 10; gy += 22) {
            guiGraphics.fill(cX + 2, gy, cX + cW - 2, gy + 1, 0xFF1E222B);
        }

        // --- Rendu des Zones d'Os Critiques (Rectangles de Penalite rouges) ---
        for (BoneHazard hazard : hazards) {
            // Relative corners are turned into pixels and truncated. For example, Rachis x1 = 0.38
            // * 224 = 85.12, which becomes 85 px from the left edge.
            int hx1 = (int) (cX + hazard.x1 * cW);
            int hy1 = (int) (cY + hazard.y1 * cH);
            int hx2 = (int) (cX + hazard.x2 * cW);
            int hy2 = (int) (cY + hazard.y2 * cH);

            RenderUtils.drawFlatRect(guiGraphics, hx1, hy1, hx2 - hx1, hy2 - hy1, 0x44FF2222, 0xDDFF3333);
            guiGraphics.drawCenteredString(font, "§c✖ " + hazard.label, (hx1 + hx2)/2, (hy1 + hy2)/2 - 4, 0xFFFF6666);
        }

        // --- Rendu des Chemins d'Incisions ---
        for (int i = 0; i <= currentIncision && i < TOTAL_INCISIONS; i++) {
            IncisionPath path = incisions.get(i);
            boolean isCurrent = (i == currentIncision);
            boolean isDone = path.completed;

            if (isDone) {
                // Trace de coupe complete (ligne solide, couleur verte ou jaune d'or)
                int scarCol = path.perfect ? 0xFFFFD700 : 0xFF00FF66;
                for (int n = 0; n < path.nodes.size() - 1; n++) {
                    PathNode p1 = path.nodes.get(n);
                    PathNode p2 = path.nodes.get(n + 1);
                    drawLine(guiGraphics, (int) (cX + p1.x * cW), (int) (cY + p1.y * cH),
                            (int) (cX + p2.x * cW), (int) (cY + p2.y * cH), scarCol, 2);
                }
            } else if (isCurrent) {
                // Trace actif a decouper
                // Dessin des guidelines connectees
                for (int n = 0; n < path.nodes.size() - 1; n++) {
                    PathNode p1 = path.nodes.get(n);
                    PathNode p2 = path.nodes.get(n + 1);

                    int p1x = (int) (cX + p1.x * cW);
                    int p1y = (int) (cY + p1.y * cH);
                    int p2x = (int) (cX + p2.x * cW);
                    int p2y = (int) (cY + p2.y * cH);

                    // Les segments valides sont solides, le segment en cours est mis en avant
                    boolean segmentDone = n < path.reachedWaypointIndex - 1;
                    boolean segmentActive = n == path.reachedWaypointIndex - 1;

                    int lineColor = segmentDone ? 0xFF00FF66 : (segmentActive ? 0xDD00FF66 : 0x5500FF66);
                    drawLine(guiGraphics, p1x, p1y, p2x, p2y, lineColor, segmentDone ? 3 : 2);
                }

                // Points cardinaux (Nodes)
                for (int n = 0; n < path.nodes.size(); n++) {
                    PathNode node = path.nodes.get(n);
                    int nx = (int) (cX + node.x * cW);
                    int ny = (int) (cY + node.y * cH);

                    // Once the path is finished, no node matches isTarget, because
                    // reachedWaypointIndex equals nodes.size().
                    boolean reached = n < path.reachedWaypointIndex;
                    boolean isTarget = n == path.reachedWaypointIndex;

                    // The start and end nodes always use their own markers, so the first target is
                    // a border colour change rather than the enlarged cyan square.
                    if (n == 0) {
                        // Debut du trace
                        int size = 8;
                        int col = reached ? 0xFF00FF66 : 0xFFFFFFFF;
                        RenderUtils.drawFlatRect(guiGraphics, nx - size/2, ny - size/2, size, size, 0xFF00FF66, col);
                        guiGraphics.drawCenteredString(font, "§a▶", nx + 9, ny - 4, 0xFF00FF66);
                    } else if (n == path.nodes.size() - 1) {
                        // Fin du trace
                        int size = 8;
                        int col = reached ? 0xFFFFD700 : 0xFFFFFFFF;
                        RenderUtils.drawFlatRect(guiGraphics, nx - size/2, ny - size/2, size, size, 0xFFFFD700, col);
                        guiGraphics.drawCenteredString(font, "§6◉", nx + 9, ny - 4, 0xFFFFD700);
                    } else {
                        // Points du contour
                        int size = isTarget ? 8 : 6;
                        int nodeBg = reached ? 0xFF00FF66 : (isTarget ? 0xFF00E5FF : 0xFF2F3542);
                        int nodeBdr = reached ? 0xFF00FF66 : (isTarget ? 0xFFFFFFFF : 0xFF888888);
                        RenderUtils.drawFlatRect(guiGraphics, nx - size/2, ny - size/2, size, size, nodeBg, nodeBdr);
                    }
                }
            }
        }
    }

    private void renderBladeTrail(GuiGraphics guiGraphics) {
        if (bladeTrail.size() < 2) return;
        for (int i = 0; i < bladeTrail.size() - 1; i++) {
            TrailPoint p1 = bladeTrail.get(i);
            TrailPoint p2 = bladeTrail.get(i + 1);

            // A point's age sets its fade: age 0 is fully opaque and age 10 gives alpha 0, so that
            // segment is skipped.
            float alphaRatio = 1.0f - (p1.age / 10.0f);
            int alpha = (int) (alphaRatio * 255);
            if (alpha > 0) {
                // Puts the faded alpha in the top byte over a fixed cyan RGB.
                int col = (alpha << 24) | 0x00E5FF; // Cyan glacial
                drawLine(guiGraphics, (int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y, col, 2);
            }
        }
    }

    /**
     * Uses integer Bresenham stepping from (x1, y1) to (x2, y2), stamping a square of side
     * thickness at each step. The loop ends exactly when the stepping reaches the end point.
     */
    private void drawLine(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color, int thickness) {
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
        int err = dx - dy, e2;

        int cx = x1;
        int cy = y1;

        while (true) {
            // The asymmetric halves keep the square the right size: thickness 2 covers cx-1 to
            // cx+1, and thickness 3 covers cx-1 to cx+2, three pixels.
            guiGraphics.fill(cx - thickness/2, cy - thickness/2, cx + (thickness+1)/2, cy + (thickness+1)/2, color);
            if (cx == x2 && cy == y2) break;
            e2 = 2 * err;
            // Both branches can fire in one step, which makes the diagonal moves; err tracks how
            // far the drawn pixel strays from the ideal line.
            if (e2 > -dy) { err -= dy; cx += sx; }
            if (e2 < dx) { err += dx; cy += sy; }
        }
    }
}
