/*
 * Shows a small window for a padlock, with a text field prefilled with the door's current name and
 * two buttons. Each button sends the field's text to the server with the lockId and then closes
 * the screen. Both buttons build a PadlockActionRequestMessage from the same values; only the
 * final flag differs, false for saving and true for creating a key. The client does not check the
 * name before sending it.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.network.padlock.PadlockActionRequestMessage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Compact modal to manage an Eryndor Padlock.
 *
 * <p>Follows the minimal layout design :
 * - Label ``NOM DE LA PORTE :``
 * - Text input box
 * - Dual buttons ``SAUVEGARDER`` and ``CRÉER CLÉ`` splitting the width
 */
public class PadlockScreen extends EryndorScreen {

    /**
     * Held for the screen's lifetime and sent unchanged with every request.
     */
    private final String lockId;
    private final String initialDoorName;

    private EryndorTextBox nameField;
    private EryndorButton saveButton;
    private EryndorButton createKeyButton;

    /**
     * Constructs the Padlock UI dialog.
     *
     * @param lockId the lock identifier.
     * @param initialDoorName the current door name, may be null.
     */
    public PadlockScreen(String lockId, String initialDoorName) {
        super(Component.literal("Gestion du Cadenas"));
        this.lockId = lockId;
        this.initialDoorName = initialDoorName;
    }

    /**
     * Opens the padlock screen.
     *
     * @param lockId the lock identifier.
     * @param initialDoorName the current door name, may be null.
     */
    public static void open(String lockId, String initialDoorName) {
        Minecraft.getInstance().setScreen(new PadlockScreen(lockId, initialDoorName));
    }

    /**
     * The window size is set before super.init(), and the field and buttons are placed from startX
     * and startY.
     */
    @Override
    protected void init() {
        this.windowWidth = 240;
        this.windowHeight = 140;
        super.init();

        int contentX = startX + 12;
        int contentY = startY + 32;
        int contentWidth = windowWidth - 24;

        this.nameField = new EryndorTextBox(
                this.font,
                contentX + 4, contentY + 22, contentWidth - 8, 20,
                Component.literal("Nom de la porte")
        );
        this.nameField.setMaxLength(64);
        // A null name shows as an empty field; this is the only place initialDoorName is read.
        this.nameField.setValue(initialDoorName != null ? initialDoorName : "");
        addRenderableWidget(this.nameField);

        int btnY = contentY + 52;
        // The two buttons split the width with a 4 px gap. The 216 px content width minus 12
        // leaves 204, so each button is 102 px wide, the first at contentX + 4 and the second at
        // contentX + 110.
        int btnW = (contentWidth - 12) / 2;

        this.saveButton = new EryndorButton(
                contentX + 4, btnY, btnW, 20,
                Component.literal("SAUVEGARDER"),
                btn -> {
                    // The text is sent as typed, neither trimmed nor checked for being empty, with
                    // the flag false. The screen closes right after sending, without waiting for a
                    // reply.
                    PacketDistributor.sendToServer(new PadlockActionRequestMessage(lockId, nameField.getValue(), false));
                    onClose();
                }
        );
        addRenderableWidget(this.saveButton);

        this.createKeyButton = new EryndorButton(
                contentX + 8 + btnW, btnY, btnW, 20,
                Component.literal("CRÉER CLÉ"),
                btn -> {
                    // Sends the same request with the flag set to true, and it also carries the
                    // current field text.
                    PacketDistributor.sendToServer(new PadlockActionRequestMessage(lockId, nameField.getValue(), true));
                    onClose();
                }
        );
        addRenderableWidget(this.createKeyButton);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        int contentX = startX + 12;
        int contentY = startY + 32;

        RenderUtils.drawLabel(
                g, font, Component.literal("NOM DE LA PORTE :"),
                contentX + 4, contentY + 8, 0xFF70737C
        );

        // The widgets are drawn again after the label, and each is skipped while it is null or
        // hidden.
        if (nameField != null && nameField.visible) nameField.render(g, mouseX, mouseY, partialTick);
        if (saveButton != null && saveButton.visible) saveButton.render(g, mouseX, mouseY, partialTick);
        if (createKeyButton != null && createKeyButton.visible) createKeyButton.render(g, mouseX, mouseY, partialTick);
    }
}
