/*
 * Client screen for a ticket validator block, with a ticket tab and a whitelist tab. Each tick it
 * rescans the player's main inventory for TicketItem stacks. Clicking one selects it, checks its
 * RoleplayName against the client's copy of the whitelist and, if the ticket is allowed and not
 * used up, starts a 30-tick countdown that sends a validation message to the server. Admins also
 * get fields that send new use counts and can clear the owner, plus add and remove controls for
 * the whitelist. The whitelist shown here only changes when the server pushes a new list through
 * syncWhitelist.
 */
package fr.belretix.eryndorrpcore.client.gui;

import fr.sunl1nx.eryndorrp.coreui.api.screen.EryndorScreen;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorButton;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTabPanel;
import fr.sunl1nx.eryndorrp.coreui.api.widget.EryndorTextBox;
import fr.sunl1nx.eryndorrp.coreui.render.RenderUtils;
import fr.belretix.eryndorrpcore.item.TicketItem;
import fr.belretix.eryndorrpcore.network.ticket.TicketValidatorActionMessage;
import fr.belretix.eryndorrpcore.network.ticket.TicketValidatorUpdateWhitelistMessage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Widget fields are filled in init(), so applyTabVisibility and setAdminWidgetsActive must not run
 * before init() has built them.
 */
public class TicketValidatorScreen extends EryndorScreen {
    private static final int TAB_TICKET = 0;
    private static final int TAB_WHITELIST = 1;

    private final BlockPos blockPos;
    private boolean isAllowed;

    private final List<ItemStack> inventoryTickets = new ArrayList<>();
    private final List<Integer> ticketSlotIndexes = new ArrayList<>();
    /**
     * Inventory slot of the selected ticket, or -1 when nothing is selected; selectedTicket is
     * EMPTY in that case.
     */
    private int selectedSlotIndex = -1;
    private ItemStack selectedTicket = ItemStack.EMPTY;

    /**
     * Ticks left before auto-validation; -1 means no countdown. It is armed only in mouseClicked
     * and cleared once it fires, on deselect, when an admin applies changes, or when the slot
     * stops holding a ticket.
     */
    private int autoValidationTimer = -1;
    private boolean validatedThisSession = false;

    private final boolean isAdmin;
    private EryndorTextBox remainingUsesField;
    private EryndorTextBox maxUsesField;
    private EryndorButton clearAssignmentButton;
    private EryndorButton applyAdminButton;
    private boolean clearAssignment = false;
    /**
     * Set by the admin fields' responders and the clear button, and it pauses the countdown in
     * tick(). Code that fills the fields must save or reset it afterwards, because setValue fires
     * the responders too.
     */
    private boolean adminModified = false;

    private int activeTab = TAB_TICKET;
    private EryndorTabPanel tabPanel;

    private List<String> whitelistNames = new ArrayList<>();
    private EryndorTextBox addNameField;
    private EryndorButton addNameButton;
    private int whitelistScroll = 0;
    private static final int WHITELIST_VISIBLE_ROWS = 7;
    private static final int WHITELIST_ROW_HEIGHT = 18;

    // ---- Sync ----

    public static void syncWhitelist(BlockPos pos, List<String> names) {
        // Does nothing unless the open screen is a validator for the same block position, so a
        // list for another block never reaches this one.
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TicketValidatorScreen screen && screen.blockPos.equals(pos)) {
            screen.whitelistNames = new ArrayList<>(names);
            // Clamps the scroll offset to the new list. With 7 visible rows, a scroll of 5 becomes
            // 2 if the list shrinks to 9 names, and 0 once the list has 7 names or fewer.
            screen.whitelistScroll = Math.max(0, Math.min(screen.whitelistScroll,
                    Math.max(0, names.size() - WHITELIST_VISIBLE_ROWS)));
        }
    }

    public TicketValidatorScreen(BlockPos pos, String roleplayName, int remainingUses, int maxUses,
                                 boolean isAllowed, boolean isAdmin, List<String> whitelistNames) {
        super(Component.translatable("gui.eryndorrp_core.ticket_validator.title"));
        this.blockPos = pos;
        this.isAllowed = isAllowed;
        this.isAdmin = isAdmin;
        // Copies the list, so later changes on either side do not affect the other.
        this.whitelistNames = new ArrayList<>(whitelistNames);
    }

    public static void open(BlockPos pos, String roleplayName, int remainingUses, int maxUses,
                            boolean isAllowed, boolean isAdmin, List<String> whitelistNames) {
        Minecraft.getInstance().setScreen(new TicketValidatorScreen(
                pos, roleplayName, remainingUses, maxUses, isAllowed, isAdmin, whitelistNames));
    }

    @Override
    protected void init() {
        this.windowWidth = 390;
        this.windowHeight = 250;
        super.init();
        refreshInventoryTickets();

        int cx = this.startX + 12;
        int cy = this.startY + 32;
        // With the 390 px window this gives a content width of 366. The admin column starts at cx
        // + 189 and is 177 wide, so both admin fields sit at adminX + 131.
        int cw = this.windowWidth - 24;

        tabPanel = new EryndorTabPanel(cx, cy, cw, 22, (idx, comp) -> switchTab(idx));
        tabPanel.addTab(Component.translatable("gui.eryndorrp_core.ticket_validator.tab_ticket"));
        tabPanel.addTab(Component.translatable("gui.eryndorrp_core.ticket_validator.tab_whitelist"));
        addRenderableWidget(tabPanel);

        int adminX = cx + cw / 2 + 6;
        int adminY = cy + 28;
        int adminW = cw / 2 - 6;

        remainingUsesField = new EryndorTextBox(font, adminX + adminW - 46, adminY + 24, 42, 18,
                Component.translatable("gui.eryndorrp_core.ticket_validator.remaining"));
        remainingUsesField.setMaxLength(3);
        remainingUsesField.setValue("");
        // Any edit marks the form as modified, which freezes the auto-validation countdown until
        // Apply is pressed or another ticket is chosen.
        remainingUsesField.setResponder(v -> adminModified = true);
        addRenderableWidget(remainingUsesField);

        maxUsesField = new EryndorTextBox(font, adminX + adminW - 46, adminY + 48, 42, 18,
                Component.translatable("gui.eryndorrp_core.ticket_validator.max"));
        maxUsesField.setMaxLength(3);
        maxUsesField.setValue("");
        maxUsesField.setResponder(v -> adminModified = true);
        addRenderableWidget(maxUsesField);

        clearAssignmentButton = new EryndorButton(adminX + 4, adminY + 72, adminW - 8, 20,
                Component.translatable("gui.eryndorrp_core.ticket_validator.clear"), btn -> {
            // Only records the request. Nothing is sent until Apply passes clearAssignment with
            // the message, and the button stays disabled until setAdminWidgetsActive re-enables
            // it.
            clearAssignment = true;
            adminModified = true;
            btn.active = false;
            btn.setMessage(Component.translatable("gui.eryndorrp_core.ticket_validator.cleared"));
        });
        addRenderableWidget(clearAssignmentButton);

        applyAdminButton = new EryndorButton(adminX + 4, adminY + 96, adminW - 8, 20,
                Component.translatable("gui.eryndorrp_core.ticket_validator.apply"), btn -> {
            // Does nothing without a selection. A field that is empty or not numeric falls back to
            // 5, so "" and "abc" both send 5.
            if (selectedSlotIndex >= 0) {
                int rem = 5, max = 5;
                try { rem = Integer.parseInt(remainingUsesField.getValue().trim()); } catch (NumberFormatException ignored) {}
                try { max = Integer.parseInt(maxUsesField.getValue().trim()); } catch (NumberFormatException ignored) {}
                // Sends action 1 with the slot, both counts, the clear flag and the block
                // position. The countdown is then cancelled so this selection is not also
                // auto-validated.
                PacketDistributor.sendToServer(new TicketValidatorActionMessage(selectedSlotIndex, 1, rem, max, clearAssignment, blockPos));
                adminModified = false;
                autoValidationTimer = -1;
            }
        });
        addRenderableWidget(applyAdminButton);

        addNameField = new EryndorTextBox(font, cx + 4, cy + 28, cw - 88, 20,
                Component.translatable("gui.eryndorrp_core.ticket_validator.name_placeholder"));
        addNameField.setMaxLength(64);
        addRenderableWidget(addNameField);

        addNameButton = new EryndorButton(cx + cw - 80, cy + 28, 76, 20,
                Component.translatable("gui.eryndorrp_core.ticket_validator.add_name"), btn -> {
            // Blank input sends nothing. A name is sent as operation 0 with index -1, and the box
            // is emptied without changing the local list.
            String val = addNameField.getValue().trim();
            if (!val.isBlank()) {
                PacketDistributor.sendToServer(new TicketValidatorUpdateWhitelistMessage(blockPos, 0, val, -1));
                addNameField.setValue("");
            }
        });
        addRenderableWidget(addNameButton);

        // Shows the admin widgets, filled from the selected ticket, only while a ticket is still
        // selected (for example after a resize). The countdown hold is kept as it was.
        boolean wasModified = adminModified;
        setAdminWidgetsActive(selectedSlotIndex >= 0);
        // setAdminWidgetsActive calls setValue on the fields, whose responders set adminModified.
        // Restoring the saved value keeps a rebuild from freezing a running countdown.
        adminModified = wasModified;
        applyTabVisibility();
    }

    // ---- Tabs ----

    private void switchTab(int tab) {
        this.activeTab = tab;
        applyTabVisibility();
    }

    /**
     * Runs after every tab switch and at the end of init. Admin use-count widgets show only on the
     * ticket tab while a ticket is selected, and the name entry shows only on the whitelist tab,
     * both for admins only.
     */
    private void applyTabVisibility() {
        boolean tabTicket = activeTab == TAB_TICKET;
        boolean tabWhitelist = activeTab == TAB_WHITELIST;

        boolean showAdmin = tabTicket && isAdmin && selectedSlotIndex >= 0;
        remainingUsesField.setVisible(showAdmin);
        maxUsesField.setVisible(showAdmin);
        clearAssignmentButton.visible = showAdmin;
        applyAdminButton.visible = showAdmin;

        addNameField.setVisible(tabWhitelist && isAdmin);
        addNameButton.visible = tabWhitelist && isAdmin;
    }

    // ---- Admin widgets ----

    private void setAdminWidgetsActive(boolean active) {
        // Visibility follows the same rule as applyTabVisibility. Passing false hides the widgets
        // and leaves their contents as they are.
        boolean visible = isAdmin && active && activeTab == TAB_TICKET;
        remainingUsesField.setVisible(visible);
        maxUsesField.setVisible(visible);
        clearAssignmentButton.visible = visible;
        applyAdminButton.visible = visible;

        if (visible) {
            // Reads a copy of the ticket's custom data. A missing count shows as 5, the same
            // default that renderTabTicket uses.
            CustomData customData = selectedTicket.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tag = customData.copyTag();
            remainingUsesField.setValue(String.valueOf(tag.contains("RemainingUtilisation") ? tag.getInt("RemainingUtilisation") : 5));
            maxUsesField.setValue(String.valueOf(tag.contains("MaxUtilisation") ? tag.getInt("MaxUtilisation") : 5));
            // Clearing is offered only for a ticket that has an owner and is allowed. A ticket
            // that is not allowed also gets read-only fields and an inactive Apply button.
            clearAssignmentButton.active = tag.contains("RoleplayName") && isAllowed;
            applyAdminButton.active = isAllowed;
            remainingUsesField.setEditable(isAllowed);
            maxUsesField.setEditable(isAllowed);
            // Resets any clear request from an earlier selection, so Apply does not clear the new
            // ticket by accident.
            clearAssignment = false;
        }
    }

    // ---- Ticket inventory ----

    private void refreshInventoryTickets() {
        inventoryTickets.clear();
        ticketSlotIndexes.clear();
        if (minecraft != null && minecraft.player != null) {
            // Fills the two lists in step, so inventoryTickets.get(i) is always the stack from
            // slot ticketSlotIndexes.get(i), the pairing that mouseClicked and renderTabTicket
            // rely on.
            for (int i = 0; i < minecraft.player.getInventory().items.size(); i++) {
                ItemStack stack = minecraft.player.getInventory().items.get(i);
                if (stack.getItem() instanceof TicketItem) {
                    inventoryTickets.add(stack);
                    ticketSlotIndexes.add(i);
                }
            }
        }
        // Looks at the selected slot again each call so the card shows the current stack. If the
        // ticket was moved or used up, the selection, countdown and admin widgets are dropped.
        if (selectedSlotIndex >= 0 && minecraft != null && minecraft.player != null) {
            ItemStack cur = minecraft.player.getInventory().getItem(selectedSlotIndex);
            if (cur.getItem() instanceof TicketItem) {
                selectedTicket = cur;
            } else {
                selectedSlotIndex = -1;
                selectedTicket = ItemStack.EMPTY;
                autoValidationTimer = -1;
                setAdminWidgetsActive(false);
            }
        }
    }

    private boolean isTicketAllowed(String roleplayName) {
        // An empty whitelist allows every ticket, even one with no owner. Otherwise a blank owner
        // is refused, and names match after trimming and lowercasing, so "  Alice " matches
        // "alice".
        if (whitelistNames.isEmpty()) return true;
        if (roleplayName == null || roleplayName.isBlank()) return false;
        String lower = roleplayName.trim().toLowerCase();
        for (String name : whitelistNames) {
            if (name.trim().toLowerCase().equals(lower)) return true;
        }
        return false;
    }

    // ---- Tick ----

    @Override
    public void tick() {
        super.tick();
        refreshInventoryTickets();

        // The countdown runs only with a non-empty selection, a positive timer and no pending
        // admin edits. From 30 it fires after 30 ticks, about 1.5 seconds at 20 ticks per second.
        if (selectedSlotIndex >= 0 && !selectedTicket.isEmpty() && autoValidationTimer > 0 && !adminModified) {
            autoValidationTimer--;
            if (autoValidationTimer == 0) {
                // Sends action 0 with zero counts and no clear flag. Setting the timer to -1 makes
                // this fire once per selection.
                PacketDistributor.sendToServer(new TicketValidatorActionMessage(selectedSlotIndex, 0, 0, 0, false, blockPos));
                validatedThisSession = true;
                autoValidationTimer = -1;
            }
        }
    }

    // ---- Input ----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int cx = this.startX + 12;
        int cy = this.startY + 32;
        int cw = this.windowWidth - 24;

        // Ticket tab — inventory slot selection
        if (activeTab == TAB_TICKET) {
            int invAreaX = cx + 4;
            int invAreaY = cy + 158;
            for (int i = 0; i < inventoryTickets.size(); i++) {
                // Ticket slots are 22 px squares placed 24 px apart, in the order of the
                // inventoryTickets list.
                int slotX = invAreaX + 6 + i * 24;
                int slotY = invAreaY + 14;
                if (mouseX >= slotX && mouseX <= slotX + 22 && mouseY >= slotY && mouseY <= slotY + 22) {
                    selectedSlotIndex = ticketSlotIndexes.get(i);
                    selectedTicket = inventoryTickets.get(i);
                    CustomData cd = selectedTicket.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                    CompoundTag tg = cd.copyTag();
                    String owner = tg.contains("RoleplayName") ? tg.getString("RoleplayName") : "";
                    // Replaces the allowed flag given to the constructor with a check against the
                    // current client-side whitelist for this ticket's owner.
                    isAllowed = isTicketAllowed(owner);
                    // A ticket whose RemainingUtilisation is 0 or less never starts a countdown. A
                    // ticket without that tag counts as usable, so an allowed ticket with no
                    // counts still starts at 30.
                    autoValidationTimer = (tg.contains("RemainingUtilisation") && tg.getInt("RemainingUtilisation") <= 0)
                            ? -1 : (isAllowed ? 30 : -1);
                    validatedThisSession = false;
                    setAdminWidgetsActive(isAdmin);
                    // Set after setAdminWidgetsActive, whose setValue calls would otherwise leave
                    // the form marked as modified and freeze the new countdown.
                    adminModified = false;
                    if (minecraft != null && minecraft.player != null)
                        minecraft.player.playSound(SoundEvents.ITEM_PICKUP, 0.5f, 1f);
                    return true;
                }
            }
            // Deselect via main slot
            if (selectedSlotIndex >= 0) {
                int cardX = cx + 4;
                int cardY = cy + 28;
                int slotX = cardX + 12;
                int slotY = cardY + 12;
                // Clicking the large slot of the ticket card clears the selection and countdown in
                // the same way that refreshInventoryTickets does when the ticket goes missing.
                if (mouseX >= slotX && mouseX <= slotX + 24 && mouseY >= slotY && mouseY <= slotY + 24) {
                    selectedSlotIndex = -1;
                    selectedTicket = ItemStack.EMPTY;
                    autoValidationTimer = -1;
                    setAdminWidgetsActive(false);
                    if (minecraft != null && minecraft.player != null)
                        minecraft.player.playSound(SoundEvents.ITEM_PICKUP, 0.5f, 0.8f);
                    return true;
                }
            }
        }

        // Whitelist tab — remove name button, same layout as renderTabWhitelist
        if (activeTab == TAB_WHITELIST && isAdmin) {
            int listX = cx + 2;
            int listY = cy + 54 + 22;
            int listW = cw - 4;
            for (int i = 0; i < WHITELIST_VISIBLE_ROWS; i++) {
                // Rows map to absolute list positions. Row 2 at scroll 3 removes index 5, which is
                // drawn as "#6".
                int nameIdx = i + whitelistScroll;
                if (nameIdx >= whitelistNames.size()) break;
                int rowY = listY + i * WHITELIST_ROW_HEIGHT;
                int btnX = listX + listW - 56;
                int btnW = 48;
                if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= rowY + 2 && mouseY <= rowY + 16) {
                    // Sends operation 1 with the index and an empty name. The row stays until
                    // syncWhitelist delivers the updated list.
                    PacketDistributor.sendToServer(new TicketValidatorUpdateWhitelistMessage(blockPos, 1, "", nameIdx));
                    if (minecraft != null && minecraft.player != null)
                        minecraft.player.playSound(SoundEvents.ITEM_PICKUP, 0.5f, 0.8f);
                    return true;
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // On the whitelist tab every scroll is consumed. Scrolling up (positive scrollY) lowers
        // the offset, and the result is clamped before truncation, so 2 minus 0.5 gives 1.
        if (activeTab == TAB_WHITELIST) {
            int maxScroll = Math.max(0, whitelistNames.size() - WHITELIST_VISIBLE_ROWS);
            whitelistScroll = (int) Math.max(0, Math.min(maxScroll, whitelistScroll - scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // ---- Render ----

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // The base screen draws first. The tab content is painted over it, and the visible widgets
        // are drawn again afterwards so they stay above the panels drawn here.
        super.render(g, mouseX, mouseY, pt);

        int cx = this.startX + 12;
        int cy = this.startY + 32;
        int cw = this.windowWidth - 24;

        if (activeTab == TAB_TICKET) {
            renderTabTicket(g, cx, cy, cw, mouseX, mouseY);
        } else {
            renderTabWhitelist(g, cx, cy, cw, mouseX, mouseY);
        }

        if (tabPanel != null && tabPanel.visible) tabPanel.render(g, mouseX, mouseY, pt);
        if (remainingUsesField != null && remainingUsesField.visible) remainingUsesField.render(g, mouseX, mouseY, pt);
        if (maxUsesField != null && maxUsesField.visible) maxUsesField.render(g, mouseX, mouseY, pt);
        if (clearAssignmentButton != null && clearAssignmentButton.visible) clearAssignmentButton.render(g, mouseX, mouseY, pt);
        if (applyAdminButton != null && applyAdminButton.visible) applyAdminButton.render(g, mouseX, mouseY, pt);
        if (addNameField != null && addNameField.visible) addNameField.render(g, mouseX, mouseY, pt);
        if (addNameButton != null && addNameButton.visible) addNameButton.render(g, mouseX, mouseY, pt);
    }

    private void renderTabTicket(GuiGraphics g, int cx, int cy, int cw, int mouseX, int mouseY) {
        // With cw 366 each card is 178 px wide, and the admin card starts 6 px to the right of the
        // ticket card.
        int cardW = (cw - 10) / 2;
        int cardX = cx + 2;
        int cardY = cy + 26;
        int cardH = 124;

        RenderUtils.drawFlatRect(g, cardX, cardY, cardW, cardH, 0xFF14161B, 0xFF232731);

        int slotX = cardX + 10;
        int slotY = cardY + 10;
        RenderUtils.drawFlatRect(g, slotX, slotY, 26, 26, 0xFF0D0E11, 0xFF232731);

        if (selectedSlotIndex >= 0 && !selectedTicket.isEmpty()) {
            g.renderItem(selectedTicket, slotX + 5, slotY + 5);

            CustomData cd = selectedTicket.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tg = cd.copyTag();
            String owner = tg.contains("RoleplayName") ? tg.getString("RoleplayName")
                    : Component.translatable("gui.eryndorrp_core.ticket_validator.unassigned").getString();
            // Missing counts show as 5, the same default that setAdminWidgetsActive uses.
            int remaining = tg.contains("RemainingUtilisation") ? tg.getInt("RemainingUtilisation") : 5;
            int max = tg.contains("MaxUtilisation") ? tg.getInt("MaxUtilisation") : 5;

            RenderUtils.drawTitleBody(g, font, Component.literal(owner), cardX + 44, cardY + 12, 0xFFFFFFFF);

            if (isAllowed) {
                RenderUtils.drawBadge(g, font, "AUTORISÉ", cardX + 44, cardY + 26, 0xFF142B1A, 0xFF00FF66);
            } else {
                RenderUtils.drawBadge(g, font, "NON AUTORISÉ", cardX + 44, cardY + 26, 0xFF2B1414, 0xFFFF4455);
            }

            String usesText = "UTILISATIONS : " + remaining + " / " + max;
            int usesColor = remaining == 0 ? 0xFFFF4455 : 0xFF00FF66;
            RenderUtils.drawLabel(g, font, Component.literal(usesText), cardX + 14, cardY + 48, usesColor);

            // The countdown takes priority over the expired and validated badges. Only one of the
            // three status lines is drawn, in that order.
            if (autoValidationTimer > 0 && isAllowed) {
                RenderUtils.drawLabel(g, font, Component.translatable("gui.eryndorrp_core.ticket_validator.validation_pending"), cardX + 14, cardY + 68, 0xFF00FF66);
                int barX = cardX + 14;
                int barY = cardY + 82;
                int barW = cardW - 28;
                int barH = 8;
                RenderUtils.drawFlatRect(g, barX, barY, barW, barH, 0xFF0D0E11, 0xFF232731);
                // The bar fills as the timer drops from 30. With barW 150 and 15 ticks left, fillW
                // is 0.5 × 148 = 74, and at 30 nothing is drawn.
                int fillW = (int) ((30.0 - autoValidationTimer) / 30.0 * (barW - 2));
                if (fillW > 0)
                    g.fill(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1, 0xFF00FF66);
            } else if (remaining == 0) {
                RenderUtils.drawBadge(g, font, "TICKET EXPIRÉ", cardX + 14, cardY + 72, 0xFF2B1414, 0xFFFF4455);
            } else if (validatedThisSession) {
                RenderUtils.drawBadge(g, font, "VALIDÉ AVEC SUCCÈS", cardX + 14, cardY + 72, 0xFF142B1A, 0xFF00FF66);
            }
        } else {
            RenderUtils.drawTitleBody(g, font, Component.translatable("gui.eryndorrp_core.ticket_validator.slot_title"), cardX + 44, cardY + 12, 0xFFFFFFFF);
            RenderUtils.drawLabel(g, font, Component.literal("AUCUN TICKET SÉLECTIONNÉ"), cardX + 44, cardY + 24, 0xFF70737C);
            RenderUtils.drawLabel(g, font, Component.translatable("gui.eryndorrp_core.ticket_validator.select_prompt1"), cardX + 14, cardY + 50, 0xFF70737C);
            RenderUtils.drawLabel(g, font, Component.translatable("gui.eryndorrp_core.ticket_validator.select_prompt2"), cardX + 14, cardY + 66, 0xFF70737C);
            RenderUtils.drawLabel(g, font, Component.translatable("gui.eryndorrp_core.ticket_validator.select_prompt3"), cardX + 14, cardY + 82, 0xFF00FF66);
        }

        // The admin card is drawn even when no ticket is selected, but then it only shows a
        // prompt, because the widgets are hidden in that case.
        if (isAdmin) {
            int rightX = cardX + cardW + 6;
            RenderUtils.drawFlatRect(g, rightX, cardY, cardW, cardH, 0xFF14161B, 0xFF232731);
            RenderUtils.drawTitleBody(g, font, Component.literal("ADMINISTRATION"), rightX + 10, cardY + 8, 0xFF00FF66);
            if (selectedSlotIndex >= 0) {
                RenderUtils.drawLabel(g, font, Component.literal("RESTANT :"), rightX + 10, cardY + 28, 0xFF70737C);
                RenderUtils.drawLabel(g, font, Component.literal("MAX :"), rightX + 10, cardY + 52, 0xFF70737C);
            } else {
                RenderUtils.drawLabel(g, font, Component.literal("Sélectionnez un ticket"), rightX + 10, cardY + 36, 0xFF70737C);
                RenderUtils.drawLabel(g, font, Component.literal("pour le configurer."), rightX + 10, cardY + 48, 0xFF70737C);
            }
        }

        int invY = cardY + cardH + 6;
        int invH = 52;
        int invX = cx + 2;
        int invW = cw - 4;
        RenderUtils.drawFlatRect(g, invX, invY, invW, invH, 0xFF14161B, 0xFF232731);
        RenderUtils.drawLabel(g, font, Component.literal("TICKETS DANS VOTRE INVENTAIRE"), invX + 8, invY + 6, 0xFF70737C);

        if (inventoryTickets.isEmpty()) {
            RenderUtils.drawLabel(g, font, Component.literal("Aucun ticket trouvé dans l'inventaire"), invX + 10, invY + 24, 0xFFFF4455);
        } else {
            for (int i = 0; i < inventoryTickets.size(); i++) {
                int slotIX = invX + 8 + i * 24;
                int slotIY = invY + 20;
                // The highlight compares inventory slot numbers, so it follows the selected slot
                // rather than a position in the list.
                boolean isSel = ticketSlotIndexes.get(i) == selectedSlotIndex;
                boolean hov = mouseX >= slotIX && mouseX <= slotIX + 22 && mouseY >= slotIY && mouseY <= slotIY + 22;
                int slotBg = isSel ? 0xFF18281E : (hov ? 0xFF232731 : 0xFF0D0E11);
                int slotBorder = isSel ? 0xFF00FF66 : (hov ? 0xFF404856 : 0xFF232731);
                RenderUtils.drawFlatRect(g, slotIX, slotIY, 22, 22, slotBg, slotBorder);
                g.renderItem(inventoryTickets.get(i), slotIX + 3, slotIY + 3);
            }
        }
    }

    private void renderTabWhitelist(GuiGraphics g, int cx, int cy, int cw, int mouseX, int mouseY) {
        int wlX = cx + 2;
        int wlY = cy + 54;
        int wlW = cw - 4;
        // 7 rows of 18 px plus a 26 px header give a 152 px panel.
        int wlH = WHITELIST_VISIBLE_ROWS * WHITELIST_ROW_HEIGHT + 26;

        RenderUtils.drawFlatRect(g, wlX, wlY, wlW, wlH, 0xFF14161B, 0xFF232731);

        // The /50 in the label is fixed text, and this screen does not check the list against it.
        String countLabel = "NOMS AUTORISÉS (" + whitelistNames.size() + "/50)";
        RenderUtils.drawTitleBody(g, font, Component.literal(countLabel), wlX + 8, wlY + 6, 0xFF00FF66);

        int listY = wlY + 22;
        if (whitelistNames.isEmpty()) {
            RenderUtils.drawCenteredText(g, font, Component.literal("TOUS AUTORISÉS (AUCUN FILTRE ACTIF)"), wlX + wlW / 2, listY + 40, 0xFF00FF66);
        } else {
            for (int i = 0; i < WHITELIST_VISIBLE_ROWS; i++) {
                int nameIdx = i + whitelistScroll;
                if (nameIdx >= whitelistNames.size()) break;
                int rowY = listY + i * WHITELIST_ROW_HEIGHT;
                String name = whitelistNames.get(nameIdx);

                // Row shading alternates by visible row, so a row's shade changes as the list
                // scrolls.
                int rowBg = (i % 2 == 0) ? 0xFF14161B : 0xFF101217;
                RenderUtils.drawFlatRect(g, wlX + 4, rowY, wlW - 8, 16, rowBg, 0xFF232731);

                RenderUtils.drawBadge(g, font, "#" + (nameIdx + 1), wlX + 8, rowY + 2, 0xFF0D0E11, 0xFF70737C);
                RenderUtils.drawText(g, font, name, wlX + 36, rowY + 4, 0xFFFFFFFF);

                if (isAdmin) {
                    // Button geometry matches the hit test in mouseClicked. Changing it here
                    // without changing it there would make the drawn button and the clickable area
                    // drift apart.
                    int btnX = wlX + wlW - 56;
                    int btnW = 48;
                    boolean hv = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= rowY + 2 && mouseY <= rowY + 16;
                    RenderUtils.drawFlatRect(g, btnX, rowY + 2, btnW, 14,
                            hv ? 0xFF4A181C : 0xFF2A1215, hv ? 0xFFFF3344 : 0xFF661E24);
                    RenderUtils.drawCenteredText(g, font, Component.literal("RETIRER"), btnX + btnW / 2, rowY + 4,
                            hv ? 0xFFFFFFFF : 0xFFFF4455);
                }
            }

            int maxScroll = Math.max(0, whitelistNames.size() - WHITELIST_VISIBLE_ROWS);
            if (maxScroll > 0) {
                int barX = wlX + wlW - 6;
                int barH = WHITELIST_VISIBLE_ROWS * WHITELIST_ROW_HEIGHT;
                g.fill(barX, listY, barX + 3, listY + barH, 0xFF0D0E11);
                // The thumb is sized to the visible share of the list, with a minimum of 12 px.
                // For 14 names it is 126 × 7 / 14 = 63 px, and at the maximum scroll of 7 it sits
                // 63 px down the track.
                int thumbH = Math.max(12, barH * WHITELIST_VISIBLE_ROWS / whitelistNames.size());
                int thumbY = listY + (int) ((double) whitelistScroll / maxScroll * (barH - thumbH));
                g.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xFF00FF66);
            }
        }
    }
}
