/*
 * Shows the player's characters one at a time from a private copy of the list passed in, with
 * arrows that wrap around and buttons that load, edit or delete the shown character or set its
 * local photo. selectedIndex is the shared state: it is -1 when the list is empty, and every
 * action handler first checks hasProfiles before reading the selected entry. Load and delete send
 * a request message carrying the profile id to the server, and delete also removes the entry from
 * the local copy at once. After each change, refreshButtons recomputes which buttons are active,
 * and render redraws the card from the current selection.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.client.profile.LocalProfileIconStore;
import fr.belretix.eryndorrpcore.network.profile.DeleteCharacterRequestMessage;
import fr.belretix.eryndorrpcore.network.profile.LoadCharacterProfileRequestMessage;
import fr.belretix.eryndorrpcore.profile.CharacterProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
 * Ecran HUD de selection des personnages du joueur.
 */
public class CharacterListScreen extends EryndorScreen {

    /**
     * Screen shown again right after a profile load request is sent.
     */
    private final Screen backScreen;
    /**
     * Copy of the caller's list, so removals on delete change only this screen's view.
     */
    private final List<CharacterProfile> profiles;

    /**
     * Index into profiles of the shown character, or -1 when there is none; every read goes
     * through hasProfiles first.
     */
    private int selectedIndex;

    private EryndorButton previousButton;
    private EryndorButton nextButton;
    private EryndorButton loadButton;
    private EryndorButton editButton;
    private EryndorButton deleteButton;
    private EryndorButton photoButton;
    private EryndorButton clearPhotoButton;

    public CharacterListScreen(Screen backScreen, List<CharacterProfile> profiles) {
        super(Component.literal("Sélection du Personnage"));
        this.backScreen = backScreen;
        this.profiles = new ArrayList<>(profiles);
        this.selectedIndex = profiles.isEmpty() ? -1 : 0;
    }

    @Override
    protected void init() {
        // The window size is assigned before super.init(), and the layout below reads startX and
        // startY only after that call returns.
        this.windowWidth = 400;
        this.windowHeight = 260;
        super.init();

        // contentWidth is 400 - 24 = 376, so the next arrow sits at contentX + 346 and ends 4 px
        // before the right edge of the content area, mirroring the previous arrow's 4 px inset.
        int contentX = this.startX + 12;
        int contentY = this.startY + 32;
        int contentWidth = this.windowWidth - 24;

        this.previousButton = new EryndorButton(contentX + 4, contentY + 6, 26, 20, Component.literal("<"), btn -> previousProfile());
        this.addRenderableWidget(this.previousButton);

        this.nextButton = new EryndorButton(contentX + contentWidth - 30, contentY + 6, 26, 20, Component.literal(">"), btn -> nextProfile());
        this.addRenderableWidget(this.nextButton);

        // The action column starts right of the 228 px profile card drawn in render, which spans
        // contentX + 4 to contentX + 232; actionW is 376 - 244 = 132, so the column ends at
        // contentX + 372, the same edge as the next arrow.
        int actionX = contentX + 240;
        int actionY = contentY + 36;
        int actionW = contentWidth - 244;

        this.loadButton = new EryndorButton(actionX, actionY, actionW, 22, Component.literal("CHARGER"), btn -> loadProfile());
        this.addRenderableWidget(this.loadButton);

        this.editButton = new EryndorButton(actionX, actionY + 28, actionW, 20, Component.literal("MODIFIER"), btn -> editProfile());
        this.addRenderableWidget(this.editButton);

        this.deleteButton = new EryndorButton(actionX, actionY + 54, actionW, 20, Component.literal("SUPPRIMER"), btn -> deleteProfile());
        this.addRenderableWidget(this.deleteButton);

        int bottomY = this.startY + this.windowHeight - 28;
        this.photoButton = new EryndorButton(contentX + 4, bottomY, 110, 20, Component.literal("PHOTO LOCALE"), btn -> selectLocalPhoto());
        this.addRenderableWidget(this.photoButton);

        this.clearPhotoButton = new EryndorButton(contentX + 118, bottomY, 110, 20, Component.literal("RETIRER PHOTO"), btn -> clearLocalPhoto());
        this.addRenderableWidget(this.clearPhotoButton);

        // Disables every button at once when the list starts empty, and sets the photo-removal
        // button from the stored icon state.
        refreshButtons();
    }

    /**
     * True only when a valid entry is selected; the range check makes a -1 or out-of-range index
     * count as no selection.
     */
    private boolean hasProfiles() {
        return !this.profiles.isEmpty() && this.selectedIndex >= 0 && this.selectedIndex < this.profiles.size();
    }

    /**
     * Precondition: hasProfiles() is true, otherwise get throws for index -1 or an out-of-range
     * index.
     */
    private CharacterProfile getSelectedProfile() {
        return this.profiles.get(this.selectedIndex);
    }

    private void previousProfile() {
        if (!hasProfiles()) {
            return;
        }

        // Adding the size before the modulo keeps the result non-negative, since Java's % keeps
        // the sign of a negative left operand: with 3 profiles, index 0 becomes (0 - 1 + 3) % 3 =
        // 2.
        this.selectedIndex = (this.selectedIndex - 1 + this.profiles.size()) % this.profiles.size();
        refreshButtons();
    }

    private void nextProfile() {
        if (!hasProfiles()) {
            return;
        }

        // Wraps from the last entry to the first: with 3 profiles, index 2 becomes 3 % 3 = 0.
        this.selectedIndex = (this.selectedIndex + 1) % this.profiles.size();
        refreshButtons();
    }

    private void loadProfile() {
        if (!hasProfiles()) {
            return;
        }

        UUID profileId = getSelectedProfile().profileId();
        // The request carries only the profile id, and the screen switches back right away without
        // waiting for any reply.
        PacketDistributor.sendToServer(new LoadCharacterProfileRequestMessage(profileId));
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.backScreen);
        }
    }

    private void editProfile() {
        if (!hasProfiles() || this.minecraft == null) {
            return;
        }

        // This screen is passed as the back screen, so saving the edit returns here.
        this.minecraft.setScreen(new CreateCharacterScreen(this, getSelectedProfile()));
    }

    private void deleteProfile() {
        if (!hasProfiles()) {
            return;
        }

        UUID profileId = getSelectedProfile().profileId();
        // The local photo path is cleared before the delete request goes out, so no stored icon
        // stays keyed to the removed id.
        LocalProfileIconStore.clearIconPath(profileId);
        PacketDistributor.sendToServer(new DeleteCharacterRequestMessage(profileId));

        // The entry leaves the local copy immediately, without waiting for the server to handle
        // the request.
        this.profiles.remove(this.selectedIndex);

        // The selection is adjusted after the entry is removed from the local list.
        // With no profile left, the index becomes -1 and every action turns off. If the last
        // entry was selected in a list of 3, the index moves from 2 to 1.
        if (this.profiles.isEmpty()) {
            this.selectedIndex = -1;
        } else if (this.selectedIndex >= this.profiles.size()) {
            this.selectedIndex = this.profiles.size() - 1;
        }

        refreshButtons();
    }

    private void selectLocalPhoto() {
        if (!hasProfiles()) {
            return;
        }

        // The stack frame holds the native filter-pattern buffer and its UTF-8 string, and
        // try-with-resources pops it when the block ends, so the dialog call must stay inside this
        // block.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // One filter entry holds all four extensions, so the buffer is sized 1; flip sets the
            // limit to that one pointer before it is handed to the dialog.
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

            // A null or blank path means no file was chosen, and nothing is stored.
            if (selectedPath == null || selectedPath.isBlank()) {
                return;
            }

            File selectedFile = new File(selectedPath);
            // A path that does not exist or names a directory is dropped before anything is saved.
            if (!selectedFile.exists() || !selectedFile.isFile()) {
                return;
            }

            // The absolute path is stored against the profile id; refreshButtons then reads the
            // store again to enable the remove button.
            LocalProfileIconStore.setIconPath(getSelectedProfile().profileId(), selectedFile.getAbsolutePath());
            refreshButtons();
        }
    }

    private void clearLocalPhoto() {
        if (!hasProfiles()) {
            return;
        }

        LocalProfileIconStore.clearIconPath(getSelectedProfile().profileId());
        refreshButtons();
    }

    /**
     * Each null check lets this run before init has built the buttons. The arrows need at least
     * two profiles, since wrapping a single entry would only show it again.
     */
    private void refreshButtons() {
        boolean enabled = hasProfiles();
        if (this.previousButton != null) {
            this.previousButton.active = enabled && this.profiles.size() > 1;
        }
        if (this.nextButton != null) {
            this.nextButton.active = enabled && this.profiles.size() > 1;
        }
        if (this.loadButton != null) {
            this.loadButton.active = enabled;
        }
        if (this.editButton != null) {
            this.editButton.active = enabled;
        }
        if (this.deleteButton != null) {
            this.deleteButton.active = enabled;
        }
        if (this.photoButton != null) {
            this.photoButton.active = enabled;
        }
        if (this.clearPhotoButton != null) {
            // The && short-circuits, so getSelectedProfile is called only when a selection exists
            // and never with index -1.
            this.clearPhotoButton.active = enabled && LocalProfileIconStore.hasLocalPhoto(getSelectedProfile().profileId());
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        // These offsets repeat the ones in init and must stay in step with them, or the card will
        // be drawn under the action buttons.
        int contentX = this.startX + 12;
        int contentY = this.startY + 32;
        int contentWidth = this.windowWidth - 24;

        if (!hasProfiles()) {
            RenderUtils.drawCenteredText(g, this.font, Component.literal("AUCUN PERSONNAGE DISPONIBLE"), contentX + (contentWidth / 2), contentY + 60, 0xFF70737C);
        } else {
            CharacterProfile profile = getSelectedProfile();

            // The shown position is one-based: index 0 of 3 reads PERSONNAGE 1 / 3.
            String indexText = "PERSONNAGE " + (selectedIndex + 1) + " / " + this.profiles.size();
            RenderUtils.drawCenteredText(g, this.font, Component.literal(indexText), contentX + (contentWidth / 2), contentY + 10, 0xFF00FF66);

            int cardX = contentX + 4;
            int cardY = contentY + 32;
            int cardW = 228;
            int cardH = 150;

            RenderUtils.drawFlatRect(g, cardX, cardY, cardW, cardH, 0xFF14161B, 0xFF232731);

            int photoX = cardX + 8;
            int photoY = cardY + 8;
            int photoSize = 72;
            RenderUtils.drawFlatRect(g, photoX, photoY, photoSize, photoSize, 0xFF0D0E11, 0xFF232731);

            if (this.minecraft != null) {
                // A null texture means no usable local photo for this id, and the placeholder text
                // is drawn instead.
                ResourceLocation localPhoto = LocalProfileIconStore.getTexture(this.minecraft, profile.profileId());
                if (localPhoto != null) {
                    // The image is inset 2 px inside the 72 px frame, so it is drawn at 68 x 68
                    // with a texture size of 68 x 68, which maps the whole image onto that square.
                    g.blit(localPhoto, photoX + 2, photoY + 2, 0F, 0F, photoSize - 4, photoSize - 4, photoSize - 4, photoSize - 4);
                } else {
                    RenderUtils.drawCenteredText(g, this.font, Component.literal("PAS DE PHOTO"), photoX + (photoSize / 2), photoY + 30, 0xFF70737C);
                }
            }

            int infoX = cardX + photoSize + 14;
            RenderUtils.drawLabel(g, this.font, Component.literal("NOM :"), infoX, cardY + 12, 0xFF70737C);
            RenderUtils.drawText(g, this.font, profile.characterName(), infoX, cardY + 22, 0xFFFFFFFF);

            RenderUtils.drawLabel(g, this.font, Component.literal("NOM RP :"), infoX, cardY + 42, 0xFF70737C);
            RenderUtils.drawText(g, this.font, profile.roleplayName(), infoX, cardY + 52, 0xFF00FF66);

            int bioY = cardY + 90;
            RenderUtils.drawLabel(g, this.font, Component.literal("SEXE : " + profile.sex()), cardX + 10, bioY, 0xFFFFFFFF);
            RenderUtils.drawLabel(g, this.font, Component.literal("ÂGE : " + profile.age()), cardX + 110, bioY, 0xFFFFFFFF);
            RenderUtils.drawLabel(g, this.font, Component.literal("TAILLE : " + profile.height()), cardX + 10, bioY + 16, 0xFFFFFFFF);
            RenderUtils.drawLabel(g, this.font, Component.literal("MÉTIER : " + profile.job()), cardX + 110, bioY + 16, 0xFFFFFFFF);
        }

        // The buttons are drawn after the card, so they appear above it.
        if (this.previousButton != null && this.previousButton.visible) this.previousButton.render(g, mouseX, mouseY, partialTick);
        if (this.nextButton != null && this.nextButton.visible) this.nextButton.render(g, mouseX, mouseY, partialTick);
        if (this.loadButton != null && this.loadButton.visible) this.loadButton.render(g, mouseX, mouseY, partialTick);
        if (this.editButton != null && this.editButton.visible) this.editButton.render(g, mouseX, mouseY, partialTick);
        if (this.deleteButton != null && this.deleteButton.visible) this.deleteButton.render(g, mouseX, mouseY, partialTick);
        if (this.photoButton != null && this.photoButton.visible) this.photoButton.render(g, mouseX, mouseY, partialTick);
        if (this.clearPhotoButton != null && this.clearPhotoButton.visible) this.clearPhotoButton.render(g, mouseX, mouseY, partialTick);
    }
}
