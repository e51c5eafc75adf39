package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.network.profile.CharacterListRequestMessage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Menu principal des personnages, ouvert par le serveur (touche du menu des personnages).
 *
 * <p>Two ways out: the player's character list, asked from the server (its reply opens
 * CharacterListScreen with this menu as the back screen), and the creation form for a new
 * character, which also comes back here.
 */
public class CharacterMenuScreen extends EryndorScreen {

    private EryndorButton listButton;
    private EryndorButton createButton;
    private EryndorButton closeButton;

    /** True between the list request and the reply that replaces this screen. */
    private boolean waitingForList = false;

    public CharacterMenuScreen() {
        super(Component.literal("Menu des Personnages"));
    }

    @Override
    protected void init() {
        this.windowWidth = 260;
        this.windowHeight = 170;
        super.init();
        // init also runs when the player comes back to this menu from the list or the form, so a
        // request still marked as pending from before is forgotten and the button works again.
        this.waitingForList = false;

        // The content area is 12 px in from each side and 32 px below the top; its width is 260 -
        // 24 = 236 px.
        int contentX = this.startX + 12;
        int contentY = this.startY + 32;
        int contentWidth = this.windowWidth - 24;

        // Full-width buttons inset by 4 px on each side: 236 - 8 = 228 px wide.
        this.listButton = new EryndorButton(contentX + 4, contentY + 30, contentWidth - 8, 22,
                Component.literal("MES PERSONNAGES"), btn -> requestCharacterList());
        this.addRenderableWidget(this.listButton);

        this.createButton = new EryndorButton(contentX + 4, contentY + 58, contentWidth - 8, 22,
                Component.literal("CRÉER UN PERSONNAGE"), btn -> openCreation());
        this.addRenderableWidget(this.createButton);

        // The close button sits 28 px above the bottom edge of the window, whatever the other
        // buttons do.
        this.closeButton = new EryndorButton(contentX + 4, this.startY + this.windowHeight - 28, contentWidth - 8, 20,
                Component.literal("FERMER"), btn -> onClose());
        this.addRenderableWidget(this.closeButton);
    }

    private void requestCharacterList() {
        if (this.waitingForList) {
            // Repeat clicks while a request is pending do nothing.
            return;
        }
        // The reply (CharacterListResponseMessage) opens the list with the current screen, this
        // menu, as its back screen. The button stays off until then so one click sends one
        // request.
        this.waitingForList = true;
        this.listButton.active = false;
        // There is no timeout. The button stays off until the reply replaces this screen or init
        // runs again.
        PacketDistributor.sendToServer(new CharacterListRequestMessage());
    }

    private void openCreation() {
        // minecraft is null until the screen has been set up; in that case the click does nothing.
        if (this.minecraft == null) {
            return;
        }
        // The form returns to this menu once the character is sent.
        this.minecraft.setScreen(new CreateCharacterScreen(this));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        int contentX = this.startX + 12;
        int contentY = this.startY + 32;
        int contentWidth = this.windowWidth - 24;

        RenderUtils.drawLabel(g, this.font, Component.literal("GÉRER VOS PERSONNAGES :"), contentX + 4, contentY + 8, 0xFF70737C);

        if (this.waitingForList) {
            // The loading line sits at contentY + 88, just below the create button, which ends at
            // contentY + 80.
            RenderUtils.drawCenteredText(g, this.font, Component.literal("CHARGEMENT DE LA LISTE..."), contentX + contentWidth / 2, contentY + 88, 0xFF00FF66);
        }

        // Buttons are drawn again after the labels so they stay on top.
        if (this.listButton != null && this.listButton.visible) this.listButton.render(g, mouseX, mouseY, partialTick);
        if (this.createButton != null && this.createButton.visible) this.createButton.render(g, mouseX, mouseY, partialTick);
        if (this.closeButton != null && this.closeButton.visible) this.closeButton.render(g, mouseX, mouseY, partialTick);
    }
}
