/*
 * Opens the ID card screen on the client, either from a server message or locally from a held card
 * stack.
 */
package fr.belretix.eryndorrpcore.network.idcard;

import fr.belretix.eryndorrpcore.client.gui.IdCardScreen;
import fr.belretix.eryndorrpcore.idcard.IdCardData;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class OpenIdCardScreenMessageClientHandler {
    private OpenIdCardScreenMessageClientHandler() {
    }

    public static void open(final OpenIdCardScreenMessage message) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return;
        }
        minecraft.setScreen(new IdCardScreen(message.data(), message.readOnly(), message.useOffHand(), message.globalDisplayName()));
    }

    /**
     * Builds card data from the stack's custom data tag and decides editability on the client,
     * with a fixed global display name.
     */
    public static void openLocal(Player player, ItemStack stack, boolean useOffHand) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        IdCardData data = IdCardData.fromNbt(tag);

        UUID ownerUuid = data.ownerUuid();
        // If no owner is recorded, or the owner equals the UUID built here from two zero longs,
        // the card counts as the viewer's own. Otherwise the viewer's UUID must match the owner's.
        boolean isOwner = ownerUuid == null || ownerUuid.equals(new UUID(0L, 0L)) || (player != null && ownerUuid.equals(player.getUUID()));
        // Owners still get a read-only view when they carry the edit-locked entity tag checked
        // here.
        boolean readOnly = !isOwner || (player != null && player.getTags().contains("eryndorrp.balise.edit.locked"));

        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return;
        }

        minecraft.setScreen(new IdCardScreen(data, readOnly, useOffHand, "VILLE ROLEPLAY"));
    }
}
