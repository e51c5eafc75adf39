package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.network.doorname.DoorNameSubmitMessage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Compact modal to name an Eryndor door or trapdoor.
 *
 * <p>Minimal layout : a single label at the top
 * (``D\u00c9FINIR LE NOM DE LA PORTE :``), a text field and the
 * ``VALIDER`` / ``IGNORER`` buttons.
 */
public class DoorNamePromptScreen extends EryndorScreen {

    private final BlockPos doorPos;

    private EryndorTextBox nameField;
    private EryndorButton validateButton;
    private EryndorButton ignoreButton;

    /**
     * Returns {@code true} if the block at {@code pos} in the client level
     * is a trapdoor (opposed to a regular door). Used to adapt UI strings.
     *
     * @param pos the BlockPos of the block.
     * @return true if trapdoor.
     */
    private static boolean isTrapdoor(BlockPos pos) {
        // Without a loaded client level the block cannot be inspected, so the prompt falls back to
        // door wording.
        if (Minecraft.getInstance().level != null) {
            return Minecraft.getInstance().level.getBlockState(pos).getBlock() instanceof TrapDoorBlock;
        }
        return false;
    }

    /**
     * Instantiates the naming prompt screen.
     *
     * @param doorPos the block position of the door to name.
     */
    public DoorNamePromptScreen(BlockPos doorPos) {
        // The title is chosen once at construction, while the placeholder and label re-check the
        // block, so a block changed later can leave them disagreeing.
        super(isTrapdoor(doorPos) ? Component.literal("Nom de la Trappe") : Component.literal("Nom de la Porte"));
        this.doorPos = doorPos;
    }

    /**
     * Opens the door naming screen.
     *
     * @param doorPos the target door BlockPos.
     */
    public static void open(BlockPos doorPos) {
        Minecraft.getInstance().setScreen(new DoorNamePromptScreen(doorPos));
    }

    @Override
    protected void init() {
        // The window size must be set before super.init(), which computes startX and startY from
        // it.
        this.windowWidth = 240;
        this.windowHeight = 140;
        super.init();

        // Content origin and width (12 px inset, 32 px below the window top) must match the same
        // offsets recomputed in render().
        int contentX = startX + 12;
        int contentY = startY + 32;
        int contentWidth = windowWidth - 24;

        String placeholder = isTrapdoor(doorPos) ? "Nom de la trappe" : "Nom de la porte";

        this.nameField = new EryndorTextBox(
                this.font,
                contentX + 4, contentY + 22, contentWidth - 8, 20,
                Component.literal(placeholder)
        );
        // Caps the typed name at 64 characters on the client side only.
        this.nameField.setMaxLength(64);
        this.nameField.setValue("");
        addRenderableWidget(this.nameField);
        setInitialFocus(this.nameField);

        int btnY = contentY + 52;
        // Two buttons share the width minus a 12 px budget: with windowWidth 240, contentWidth is
        // 216 and each button is (216 - 12) / 2 = 102 px wide.
        int btnW = (contentWidth - 12) / 2;

        this.validateButton = new EryndorButton(
                contentX + 4, btnY, btnW, 20,
                Component.literal("VALIDER"),
                btn -> {
                    // The name is trimmed, so an input of only spaces counts as empty.
                    String value = nameField.getValue() == null ? "" : nameField.getValue().trim();
                    // An empty name sends nothing to the server, but the screen still closes, the
                    // same outcome as IGNORER.
                    if (!value.isEmpty()) {
                        PacketDistributor.sendToServer(new DoorNameSubmitMessage(doorPos, value));
                    }
                    onClose();
                }
        );
        addRenderableWidget(this.validateButton);

        this.ignoreButton = new EryndorButton(
                contentX + 8 + btnW, btnY, btnW, 20,
                Component.literal("IGNORER"),
                btn -> onClose()
        );
        addRenderableWidget(this.ignoreButton);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        int contentX = startX + 12;
        int contentY = startY + 32;

        // The trapdoor check is repeated every frame, so the label follows the current block at
        // doorPos.
        String label = isTrapdoor(doorPos) ? "DÉFINIR LE NOM DE LA TRAPPE :" : "DÉFINIR LE NOM DE LA PORTE :";
        RenderUtils.drawLabel(
                g, font, Component.literal(label),
                contentX + 4, contentY + 8, 0xFF70737C
        );

        // The null checks cover a render before init() has created the widgets.
        if (nameField != null && nameField.visible) nameField.render(g, mouseX, mouseY, partialTick);
        if (validateButton != null && validateButton.visible) validateButton.render(g, mouseX, mouseY, partialTick);
        if (ignoreButton != null && ignoreButton.visible) ignoreButton.render(g, mouseX, mouseY, partialTick);
    }

}
