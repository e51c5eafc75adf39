/*
 * Shows an admin control screen with four cards (mining reserves, trauma, weather, beacons), each
 * drawn from the latest OpenAdminHubPayload held in data. init places one button per card. Three
 * of them open a management sub-screen built from the current payload, and the weather one sends a
 * toggle action to the server. updateData swaps in a fresh payload and relabels the weather
 * button, while render recomputes every card value from data on each frame. The layout offsets are
 * repeated in init and render, so cards and buttons stay aligned only while both use the same
 * numbers.
 */
package fr.belretix.eryndorrpressources.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpressources.network.AdminHubActionPayload;
import fr.belretix.eryndorrpressources.network.OpenAdminHubPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

public class EryndorAdminHubScreen extends EryndorScreen {
    private static final ResourceLocation ICON_MINING = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/icon_mining.png");
    private static final ResourceLocation ICON_TRAUMA = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/icon_trauma.png");
    private static final ResourceLocation ICON_WEATHER = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/icon_weather.png");
    private static final ResourceLocation ICON_BEACON = ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "textures/gui/icons/icon_beacon.png");
    /**
     * Replaced wholesale by updateData. Every read below checks it for null, and the button
     * handlers read it at click time, so they always use the newest payload.
     */
    private OpenAdminHubPayload data;

    /**
     * Tracks the buttons this screen added, so render can draw them itself and skip them in the
     * generic renderables pass.
     */
    private final List<AbstractWidget> hubWidgets = new ArrayList<>();

    /**
     * Kept so updateData can relabel it; it is null until init has run, which updateData checks.
     */
    private EryndorButton bloodRainButton;

    public EryndorAdminHubScreen(OpenAdminHubPayload initialData) {
        super(Component.literal("CENTRE DE CONTRÔLE D'ERYNDOR"));
        this.data = initialData;
        this.windowWidth = 440;
        this.windowHeight = 220;
    }

    /**
     * Called with a fresh payload while the screen is open. Only the weather button's label
     * changes here; the cards pick up the new values on the next render.
     */
    public void updateData(OpenAdminHubPayload newData) {
        this.data = newData;
        if (bloodRainButton != null && data != null) {
            bloodRainButton.setMessage(Component.literal(data.isBloodRainActive()
                    ? "■ ARRÊTER PLUIE DE SANG"
                    : "▶ ACTIVER /WEATHER BLOOD"));
        }
    }

    @Override
    protected void init() {
        // The size is set again before super.init() so the base screen sees these dimensions every
        // time init reruns, for example on a window resize.
        this.windowWidth = 440;
        this.windowHeight = 220;
        super.init();
        // Minecraft clears the screen's widgets before calling init again, so the local list is
        // emptied too; otherwise stale buttons from the previous layout would still be drawn by
        // render.
        hubWidgets.clear();

        // These offsets must match the ones in render. 16 px and 224 px from startX give two
        // 200-wide columns with an 8 px gutter, and the two rows start 34 and 124 px below startY.
        int cardLeftX = startX + 16;
        int cardRightX = startX + 224;
        int cardW = 200;
        int topCardY = startY + 34;
        int bottomCardY = startY + 124;

        // --- Bouton d'accès GÉRER LES GISEMENTS (OUVRANT LE SOUS-MENU) ---
        addHubWidget(new EryndorIconButton(cardLeftX + 10, topCardY + 58, cardW - 20, 18, ICON_MINING,
                Component.literal("GÉRER LES GISEMENTS ▶"), btn -> {
            // The mining sub-screen needs resourceData, so the click does nothing when either the
            // payload or that part is absent.
            if (data != null && data.resourceData() != null) {
                Minecraft.getInstance().setScreen(new GlobalResourceManagementScreen(data.resourceData()));
            }
        }));

        // --- Bouton d'accès GÉRER LES TRAUMAS (OUVRANT LE SOUS-MENU) ---
        addHubWidget(new EryndorIconButton(cardRightX + 10, topCardY + 58, cardW - 20, 18, ICON_TRAUMA,
                Component.literal("GÉRER LES TRAUMAS ▶"), btn -> {
            if (data != null) {
                Minecraft.getInstance().setScreen(new TraumaManagementScreen(data));
            }
        }));

        // The initial label comes from the payload; after that, only updateData changes it.
        boolean isBloodRain = data != null && data.isBloodRainActive();
        bloodRainButton = new EryndorIconButton(cardLeftX + 10, bottomCardY + 60, cardW - 20, 18, ICON_WEATHER,
                Component.literal(isBloodRain ? "ARRÊTER PLUIE DE SANG" : "ACTIVER /WEATHER BLOOD"), btn -> {
            // The click only sends the toggle request with a zero value and an empty parameter.
            // Nothing local changes until a new payload arrives through updateData.
            sendAction(AdminHubActionPayload.ACTION_TOGGLE_BLOOD_RAIN, 0.0, "");
        });
        addHubWidget(bloodRainButton);

        // --- Bouton d'accès GÉRER LES BALISES (OUVRANT LE SOUS-MENU ADMIN) ---
        addHubWidget(new EryndorIconButton(cardRightX + 10, bottomCardY + 60, cardW - 20, 18, ICON_BEACON,
                Component.literal("GÉRER LES BALISES ▶"), btn -> {
            if (data != null) {
                Minecraft.getInstance().setScreen(new BaliseManagementScreen(data));
            }
        }));
    }

    /**
     * Registers the widget with the screen for input and rendering, and records it in hubWidgets
     * for the custom draw order in render.
     */
    private void addHubWidget(AbstractWidget w) {
        hubWidgets.add(w);
        this.addRenderableWidget(w);
    }

    private void sendAction(int actionId, double value, String param) {
        PacketDistributor.sendToServer(new AdminHubActionPayload(actionId, value, param));
    }

    /**
     * Draws the whole 64x64 texture scaled to a size-by-size square. Blending is enabled for
     * transparent pixels and switched off again so later drawing is unaffected.
     */
    private void renderCardIcon(GuiGraphics g, ResourceLocation icon, int x, int y, int size) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.blit(icon, x, y, size, size, 0.0f, 0.0f, 64, 64, 64, 64);
        RenderSystem.disableBlend();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render is not called. This method draws the background, then the cards, then the
        // widgets, so the buttons sit on top of the card backgrounds.
        this.renderBackground(g, mouseX, mouseY, partialTick);

        // Same offsets as in init; changing one set without the other misaligns the buttons and
        // cards.
        int cardLeftX = startX + 16;
        int cardRightX = startX + 224;
        int cardW = 200;
        int topCardY = startY + 34;
        int bottomCardY = startY + 124;

        // --- CARTE 1 : MINES ---
        RenderUtils.drawFlatRect(g, cardLeftX, topCardY, cardW, 82, 0xFF14161B, 0xFF232731);
        renderCardIcon(g, ICON_MINING, cardLeftX + 9, topCardY + 6, 18);
        RenderUtils.drawLabel(g, font, Component.literal("GISEMENTS & MINES"), cardLeftX + 32, topCardY + 8, 0xFF00FF66);

        // Without resource data the reserve falls back to 100, which also keeps the multiplier
        // below at 1.0.
        double reserve = data != null && data.resourceData() != null ? data.resourceData().globalReserve() : 100.0;
        boolean isFrozen = data != null && data.resourceData() != null && data.resourceData().isFrozen();

        if (isFrozen) {
            RenderUtils.drawBadge(g, font, "MONDE GELÉ", cardLeftX + cardW - 74, topCardY + 7, 0xFF0E2833, 0xFF00E5FF);
        } else {
            String rStr = String.format(Locale.US, "RÉSERVE %.0f%%", reserve);
            // The badge colour depends on the reserve: 60 and above is green, 30 up to 60 is gold,
            // and below 30 is red. For example, a reserve of 45 gives gold.
            int rColor = reserve >= 60 ? 0xFF00FF66 : (reserve >= 30 ? 0xFFFFD700 : 0xFFFF3344);
            RenderUtils.drawBadge(g, font, rStr, cardLeftX + cardW - 74, topCardY + 7, 0xFF141A14, rColor);
        }

        double exp = 1.5;
        // The delay multiplier grows from 1.0 at a full reserve to maxMultiplier at an empty one,
        // along a 1.5 power curve. With reserve 75 and maxMultiplier 3, factor = 0.25^1.5 = 0.125
        // and mult = 1 + 2 * 0.125 = 1.25.
        double factor = Math.pow((100.0 - reserve) / 100.0, exp);
        double mult = data != null && data.resourceData() != null ? (1.0 + (data.resourceData().maxMultiplier() - 1.0) * factor) : 1.0;

        RenderUtils.drawLabel(g, font, Component.literal(String.format(Locale.US, "Délais : §bx%.2f §7| Cooldowns auto", mult)), cardLeftX + 10, topCardY + 28, 0xFFFFFFFF);
        RenderUtils.drawLabel(g, font, Component.literal("§8Régénération, épuisement & filons."), cardLeftX + 10, topCardY + 41, 0xFF888888);

        // --- CARTE 2 : TRAUMA ---
        RenderUtils.drawFlatRect(g, cardRightX, topCardY, cardW, 82, 0xFF14161B, 0xFF232731);
        renderCardIcon(g, ICON_TRAUMA, cardRightX + 9, topCardY + 6, 18);
        RenderUtils.drawLabel(g, font, Component.literal("SANTÉ & TRAUMA"), cardRightX + 32, topCardY + 8, 0xFF00FF66);

        // Without a payload these default to a tolerance of 3 and nobody downed.
        int trauma = data != null ? data.traumaMultiplier() : 3;
        int downedCount = data != null ? data.downedPlayersCount() : 0;

        // Downed players take over the badge slot, so the tolerance value is shown only when
        // nobody is down.
        if (downedCount > 0) {
            RenderUtils.drawBadge(g, font, "! " + downedCount + " AU SOL", cardRightX + cardW - 74, topCardY + 7, 0xFF330C0C, 0xFFFF2233);
        } else {
            RenderUtils.drawBadge(g, font, "TOLÉRANCE: " + trauma, cardRightX + cardW - 84, topCardY + 7, 0xFF142028, 0xFF00E5FF);
        }

        // Shows 1 player online when there is no payload.
        int totalPlayers = data != null ? data.onlinePlayersCount() : 1;
        String koStatus = (data != null && data.isKnockoutEnabled()) ? "§aON" : "§cOFF";

        RenderUtils.drawLabel(g, font, Component.literal("En ligne : §f" + totalPlayers + " §7| Sol : " + (downedCount > 0 ? "§c" + downedCount : "§a0") + " §7| KO : " + koStatus), cardRightX + 10, topCardY + 28, 0xFFFFFFFF);
        RenderUtils.drawLabel(g, font, Component.literal("§8Coma, agonie, secours & tolérance."), cardRightX + 10, topCardY + 41, 0xFF888888);

        // --- CARTE 3 : MÉTÉO ---
        RenderUtils.drawFlatRect(g, cardLeftX, bottomCardY, cardW, 84, 0xFF14161B, 0xFF232731);
        renderCardIcon(g, ICON_WEATHER, cardLeftX + 9, bottomCardY + 6, 18);
        RenderUtils.drawLabel(g, font, Component.literal("MÉTÉO & PHÉNOMÈNES"), cardLeftX + 32, bottomCardY + 8, 0xFF00FF66);

        boolean bloodRainActive = data != null && data.isBloodRainActive();
        if (bloodRainActive) {
            RenderUtils.drawBadge(g, font, "PLUIE DE SANG", cardLeftX + cardW - 84, bottomCardY + 7, 0xFF330C0C, 0xFFFF2233);
        } else {
            RenderUtils.drawBadge(g, font, "NORMALE", cardLeftX + cardW - 64, bottomCardY + 7, 0xFF1A1A1A, 0xFFAAAAAA);
        }

        RenderUtils.drawLabel(g, font, Component.literal(bloodRainActive ? "§cPluie de sang en cours !" : "Ciel serein sans pluie"), cardLeftX + 10, bottomCardY + 29, 0xFFFFFFFF);
        RenderUtils.drawLabel(g, font, Component.literal("§8Commande console : /weather blood"), cardLeftX + 10, bottomCardY + 42, 0xFF888888);

        // --- CARTE 4 : BALISES ---
        RenderUtils.drawFlatRect(g, cardRightX, bottomCardY, cardW, 84, 0xFF14161B, 0xFF232731);
        renderCardIcon(g, ICON_BEACON, cardRightX + 9, bottomCardY + 6, 18);
        RenderUtils.drawLabel(g, font, Component.literal("BALISES & CLAIMS"), cardRightX + 32, bottomCardY + 8, 0xFF00FF66);

        RenderUtils.drawBadge(g, font, "SÉCURISÉ", cardRightX + cardW - 64, bottomCardY + 7, 0xFF0E2816, 0xFF00FF66);
        RenderUtils.drawLabel(g, font, Component.literal("Verrouillage inventaires & staff spy"), cardRightX + 10, bottomCardY + 29, 0xFFFFFFFF);
        RenderUtils.drawLabel(g, font, Component.literal("§8Protection des territoires de fief."), cardRightX + 10, bottomCardY + 42, 0xFF888888);

        // Hub buttons are drawn first, and only while visible. The second loop draws any other
        // renderable the base screen added, skipping hub buttons because addRenderableWidget also
        // put them in renderables.
        for (AbstractWidget w : hubWidgets) {
            if (w.visible) w.render(g, mouseX, mouseY, partialTick);
        }
        for (Renderable r : this.renderables) {
            if (!hubWidgets.contains(r)) {
                r.render(g, mouseX, mouseY, partialTick);
            }
        }
    }
}
