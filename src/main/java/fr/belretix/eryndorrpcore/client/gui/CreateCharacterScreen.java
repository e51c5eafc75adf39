/*
 * Lets the player fill in a character's name, roleplay name, sex, age, height and job and pick a
 * local photo, then sends either a create request or an update request to the server. The
 * constructor picks the mode: with no existing profile it makes a new random id, and with one it
 * reuses that profile's id, and init prefills the fields from that profile. That single id,
 * creationProfileId, keys both the local photo store and the request, so a photo chosen here is
 * found later under the same id. After a submit with both names filled in, the screen returns to
 * the back screen.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.client.profile.LocalProfileIconStore;
import fr.belretix.eryndorrpcore.network.profile.CreateCharacterRequestMessage;
import fr.belretix.eryndorrpcore.network.profile.UpdateCharacterRequestMessage;
import fr.belretix.eryndorrpcore.profile.CharacterProfile;

import java.io.File;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Ecran HUD de creation ou de modification de personnage.
 */
public class CreateCharacterScreen extends EryndorScreen {

    private final Screen backScreen;
    /**
     * Null in create mode; it decides the title, the submit label, the prefilled values and which
     * request message is sent.
     */
    private final CharacterProfile existingProfile;
    /**
     * Fixed for the life of the screen, so repeated init calls and photo changes all use the same
     * id; each new screen in create mode gets a fresh random id.
     */
    private final UUID creationProfileId;

    private EryndorTextBox characterNameField;
    private EryndorTextBox roleplayNameField;
    private EryndorTextBox sexField;
    private EryndorTextBox ageField;
    private EryndorTextBox heightField;
    private EryndorTextBox jobField;
    private EryndorButton choosePhotoButton;
    private EryndorButton clearPhotoButton;
    private EryndorButton submitButton;

    public CreateCharacterScreen(Screen backScreen) {
        this(backScreen, null);
    }

    public CreateCharacterScreen(Screen backScreen, CharacterProfile existingProfile) {
        super(Component.literal(existingProfile == null ? "Créer un Personnage" : "Modifier le Personnage"));
        this.backScreen = backScreen;
        this.existingProfile = existingProfile;
        this.creationProfileId = existingProfile != null ? existingProfile.profileId() : UUID.randomUUID();
    }

    @Override
    protected void init() {
        // Size is assigned before super.init(), and startX and startY are read only after that
        // call.
        this.windowWidth = 380;
        this.windowHeight = 265;
        super.init();

        int contentX = this.startX + 12;
        int contentY = this.startY + 32;
        int contentWidth = this.windowWidth - 24;
        // With a 380 px window, contentWidth is 356 and each column is (356 - 16) / 2 = 170 px;
        // the right column starts at contentX + 182, leaving 8 px between the columns.
        int colWidth = (contentWidth - 16) / 2;

        int leftX = contentX + 4;
        int rightX = contentX + 12 + colWidth;
        // A local row origin that hides the startY field; bottomY below uses this.startY to reach
        // the field value.
        int startY = contentY + 22;

        this.characterNameField = new EryndorTextBox(this.font, leftX, startY, colWidth, 18, Component.literal("Nom"));
        // Names and job accept up to 32 characters; sex, age and height accept up to 16.
        this.characterNameField.setMaxLength(32);
        // Fields are prefilled from the existing profile in edit mode and left empty in create
        // mode.
        this.characterNameField.setValue(this.existingProfile != null ? this.existingProfile.characterName() : "");
        this.addRenderableWidget(this.characterNameField);

        this.roleplayNameField = new EryndorTextBox(this.font, rightX, startY, colWidth, 18, Component.literal("Nom RP"));
        this.roleplayNameField.setMaxLength(32);
        this.roleplayNameField.setValue(this.existingProfile != null ? this.existingProfile.roleplayName() : "");
        this.addRenderableWidget(this.roleplayNameField);

        this.sexField = new EryndorTextBox(this.font, leftX, startY + 34, colWidth, 18, Component.literal("Sexe"));
        this.sexField.setMaxLength(16);
        this.sexField.setValue(this.existingProfile != null ? this.existingProfile.sex() : "");
        this.addRenderableWidget(this.sexField);

        this.ageField = new EryndorTextBox(this.font, rightX, startY + 34, colWidth, 18, Component.literal("Âge"));
        this.ageField.setMaxLength(16);
        this.ageField.setValue(this.existingProfile != null ? this.existingProfile.age() : "");
        this.addRenderableWidget(this.ageField);

        this.heightField = new EryndorTextBox(this.font, leftX, startY + 68, colWidth, 18, Component.literal("Taille"));
        this.heightField.setMaxLength(16);
        this.heightField.setValue(this.existingProfile != null ? this.existingProfile.height() : "");
        this.addRenderableWidget(this.heightField);

        this.jobField = new EryndorTextBox(this.font, rightX, startY + 68, colWidth, 18, Component.literal("Métier"));
        this.jobField.setMaxLength(32);
        this.jobField.setValue(this.existingProfile != null ? this.existingProfile.job() : "");
        this.addRenderableWidget(this.jobField);

        // Field rows sit 34 px apart (startY, + 34, + 68), and the photo row follows at + 102.
        int photoRowY = startY + 102;
        this.choosePhotoButton = new EryndorButton(leftX, photoRowY, 96, 20, Component.literal("CHOISIR PHOTO"), btn -> selectLocalPhoto());
        this.addRenderableWidget(this.choosePhotoButton);

        this.clearPhotoButton = new EryndorButton(leftX + 102, photoRowY, 96, 20, Component.literal("RETIRER"), btn -> clearLocalPhoto());
        this.addRenderableWidget(this.clearPhotoButton);

        int bottomY = this.startY + this.windowHeight - 28;
        // Right-aligned: with contentWidth 356, the 116 px button spans contentX + 236 to contentX
        // + 352.
        this.submitButton = new EryndorButton(contentX + contentWidth - 120, bottomY, 116, 20, Component.literal(this.existingProfile == null ? "CONFIRMER CRÉATION" : "ENREGISTRER"), btn -> createCharacter());
        this.addRenderableWidget(this.submitButton);
        // Sets the remove button from the photo store, so a photo already kept for this id can be
        // removed at once.
        refreshPhotoButtons();
    }

    private void createCharacter() {
        // Both names are required; if either is empty the click does nothing and the screen stays
        // open. The other four fields may be empty.
        if (this.characterNameField.getValue().isEmpty() || this.roleplayNameField.getValue().isEmpty()) {
            return;
        }

        // The same id and field order go into both messages; only the message type differs between
        // create and edit mode.
        if (this.existingProfile == null) {
            PacketDistributor.sendToServer(new CreateCharacterRequestMessage(
                    this.creationProfileId,
                    this.characterNameField.getValue(),
                    this.roleplayNameField.getValue(),
                    this.sexField.getValue(),
                    this.ageField.getValue(),
                    this.heightField.getValue(),
                    this.jobField.getValue(),
                    "photo"
            ));
        } else {
            PacketDistributor.sendToServer(new UpdateCharacterRequestMessage(
                    this.creationProfileId,
                    this.characterNameField.getValue(),
                    this.roleplayNameField.getValue(),
                    this.sexField.getValue(),
                    this.ageField.getValue(),
                    this.heightField.getValue(),
                    this.jobField.getValue(),
                    "photo"
            ));
        }

        // The screen switches back right after sending, without waiting for a reply.
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.backScreen);
        }
    }

    private void selectLocalPhoto() {
        // Native memory from the stack frame holds the filter pattern and is released when the
        // block ends, so the dialog call must stay inside it.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filterPatterns = stack.mallocPointer(1);
            filterPatterns.put(stack.UTF8("*.png;*.jpg;*.jpeg;*.webp"));
            filterPatterns.flip();

            String selectedPath = TinyFileDialogs.tinyfd_openFileDialog(
                    "Choisir une photo locale",
                    null,
                    filterPatterns,
                    "Images",
                    false
            );

            // Null or blank means no file was chosen, so nothing changes.
            if (selectedPath == null || selectedPath.isBlank()) {
                return;
            }

            File selectedFile = new File(selectedPath);
            // A missing path or a directory is ignored.
            if (!selectedFile.exists() || !selectedFile.isFile()) {
                return;
            }

            // Stored under creationProfileId, so in create mode the photo is saved before the
            // profile exists, under the id the create request will later send.
            LocalProfileIconStore.setIconPath(this.creationProfileId, selectedFile.getAbsolutePath());
            refreshPhotoButtons();
        }
    }

    private void clearLocalPhoto() {
        LocalProfileIconStore.clearIconPath(this.creationProfileId);
        refreshPhotoButtons();
    }

    private boolean hasLocalPhoto() {
        return LocalProfileIconStore.hasLocalPhoto(this.creationProfileId);
    }

    /**
     * Choosing a photo is always allowed; removing one is allowed only when the store has a photo
     * for this id.
     */
    private void refreshPhotoButtons() {
        if (this.choosePhotoButton != null) {
            this.choosePhotoButton.active = true;
        }
        if (this.clearPhotoButton != null) {
            this.clearPhotoButton.active = hasLocalPhoto();
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        // Repeats the layout math from init; labels are drawn 12 px above each field row (startY -
        // 12, + 22, + 56 against rows at 0, + 34, + 68).
        int contentX = this.startX + 12;
        int contentY = this.startY + 32;
        int contentWidth = this.windowWidth - 24;
        int colWidth = (contentWidth - 16) / 2;

        int leftX = contentX + 4;
        int rightX = contentX + 12 + colWidth;
        int startY = contentY + 22;

        RenderUtils.drawLabel(g, this.font, Component.literal("NOM DU PERSONNAGE :"), leftX, startY - 12, 0xFF70737C);
        RenderUtils.drawLabel(g, this.font, Component.literal("NOM RP :"), rightX, startY - 12, 0xFF70737C);

        RenderUtils.drawLabel(g, this.font, Component.literal("SEXE :"), leftX, startY + 22, 0xFF70737C);
        RenderUtils.drawLabel(g, this.font, Component.literal("ÂGE :"), rightX, startY + 22, 0xFF70737C);

        RenderUtils.drawLabel(g, this.font, Component.literal("TAILLE :"), leftX, startY + 56, 0xFF70737C);
        RenderUtils.drawLabel(g, this.font, Component.literal("MÉTIER :"), rightX, startY + 56, 0xFF70737C);

        // The 28 px preview sits at leftX + 210, right of the two photo buttons that end at leftX
        // + 198, and starts 4 px above their row at startY + 102.
        int photoPreviewX = leftX + 210;
        int photoPreviewY = startY + 98;
        int photoSize = 28;
        RenderUtils.drawFlatRect(g, photoPreviewX, photoPreviewY, photoSize, photoSize, 0xFF0D0E11, 0xFF232731);

        if (this.minecraft != null) {
            ResourceLocation texture = LocalProfileIconStore.getTexture(this.minecraft, this.creationProfileId);
            if (texture != null) {
                // Inset 1 px inside the frame, so the whole texture is drawn scaled to 26 x 26.
                g.blit(texture, photoPreviewX + 1, photoPreviewY + 1, 0F, 0F, photoSize - 2, photoSize - 2, photoSize - 2, photoSize - 2);
            } else {
                RenderUtils.drawCenteredText(g, this.font, Component.literal("VIDE"), photoPreviewX + (photoSize / 2), photoPreviewY + 10, 0xFF70737C);
            }
        }

        // Fields and buttons are drawn after the labels and preview, so they appear on top.
        if (this.characterNameField != null && this.characterNameField.visible) this.characterNameField.render(g, mouseX, mouseY, partialTick);
        if (this.roleplayNameField != null && this.roleplayNameField.visible) this.roleplayNameField.render(g, mouseX, mouseY, partialTick);
        if (this.sexField != null && this.sexField.visible) this.sexField.render(g, mouseX, mouseY, partialTick);
        if (this.ageField != null && this.ageField.visible) this.ageField.render(g, mouseX, mouseY, partialTick);
        if (this.heightField != null && this.heightField.visible) this.heightField.render(g, mouseX, mouseY, partialTick);
        if (this.jobField != null && this.jobField.visible) this.jobField.render(g, mouseX, mouseY, partialTick);
        if (this.choosePhotoButton != null && this.choosePhotoButton.visible) this.choosePhotoButton.render(g, mouseX, mouseY, partialTick);
        if (this.clearPhotoButton != null && this.clearPhotoButton.visible) this.clearPhotoButton.render(g, mouseX, mouseY, partialTick);
        if (this.submitButton != null && this.submitButton.visible) this.submitButton.render(g, mouseX, mouseY, partialTick);
    }
}
