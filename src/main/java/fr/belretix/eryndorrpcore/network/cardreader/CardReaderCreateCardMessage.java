package fr.belretix.eryndorrpcore.network.cardreader;

import fr.belretix.eryndorrpcore.block.entity.CardReaderBlockEntity;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Message client -> serveur : créer une nouvelle Carte Médicale physique.
 *
 * Sécurité :
 * - Le joueur doit tenir sa carte médicale en main principale.
 * - Niveau requis : 2 (Admin) minimum — peut créer avec n'importe quel niveau <= son propre niveau.
 */
public record CardReaderCreateCardMessage(BlockPos pos, String cardName, int cardLevel) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CardReaderCreateCardMessage> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "card_reader_create_card")
    );

    /**
     * Name is capped at 48 characters on both write and read; a longer name fails encoding on the
     * client and decoding on the server.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CardReaderCreateCardMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeBlockPos(msg.pos());
                buf.writeUtf(msg.cardName(), 48);
                buf.writeInt(msg.cardLevel());
            },
            buf -> new CardReaderCreateCardMessage(buf.readBlockPos(), buf.readUtf(48), buf.readInt())
    );

    @Override
    public CustomPacketPayload.Type<CardReaderCreateCardMessage> type() { return TYPE; }

    /**
     * Checks run in order: reader in reach and exists, medical card held, card has a UUID, held level at least
     * 2, fewer than 20 cards. The first failure stops with no card created.
     */
    public static void handleData(CardReaderCreateCardMessage msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player().level().isClientSide()) return;
            ServerPlayer player = (ServerPlayer) ctx.player();
            Level level = player.level();

            if (!player.canInteractWithBlock(msg.pos(), 4.0)) return;
            BlockEntity be = level.getBlockEntity(msg.pos());
            if (!(be instanceof CardReaderBlockEntity reader)) return;

            // Vérifier que le joueur tient une carte médicale
            ItemStack heldCard = player.getItemInHand(InteractionHand.MAIN_HAND);
            if (!heldCard.is(EryndorrpCoreModItems.CARD_MEDICINE.get())) {
                player.displayClientMessage(Component.literal("§c[Lecteur] Vous devez tenir votre Carte Médicale."), true);
                return;
            }

            CustomData customData = heldCard.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag heldTag = customData.copyTag();
            if (!heldTag.hasUUID("CardUUID")) {
                player.displayClientMessage(Component.literal("§c[Lecteur] Carte invalide."), true);
                return;
            }

            // Vérifier le niveau de la carte tenue : besoin de niveau 2 (Admin) pour créer
            UUID heldUUID = heldTag.getUUID("CardUUID");
            // The holder's level decides only whether creation is allowed; the new level below is
            // clamped to 0..2 and not capped by this level.
            int heldLevel = reader.getCardLevel(heldUUID);
            if (heldLevel < 2) {
                player.displayClientMessage(Component.literal("§c[Lecteur] Vous n'avez pas la permission de créer des cartes."), true);
                return;
            }

            // Limite de 20 cartes
            if (reader.getRegisteredCards().size() >= 20) {
                player.displayClientMessage(Component.literal("§c[Lecteur] Limite de 20 cartes atteinte."), true);
                return;
            }

            // Créer la nouvelle carte
            String name = msg.cardName().isBlank() ? "Carte sans nom" : msg.cardName().trim();
            // Clamps any client value into 0..2, e.g. -5 gives 0 and 7 gives 2.
            int newLvl = Math.max(0, Math.min(2, msg.cardLevel()));

            ItemStack cardStack = new ItemStack(EryndorrpCoreModItems.CARD_MEDICINE.get());
            // A fresh random UUID per card ties the item stack to its registry entry on this
            // reader.
            UUID cardUuid = UUID.randomUUID();
            CompoundTag tag = new CompoundTag();
            tag.putUUID("CardUUID", cardUuid);
            tag.putString("CardName", name);
            tag.putInt("CardLevel", newLvl);
            cardStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            cardStack.set(DataComponents.CUSTOM_NAME, Component.literal(name + " (Lvl " + newLvl + ")").withStyle(s -> s.withItalic(false)));

            // Enregistrer dans le lecteur
            reader.addCard(cardUuid, name, newLvl);

            // Donner la carte au joueur
            if (!player.getInventory().add(cardStack)) {
                // When the inventory has no room the card is dropped at the player instead of
                // being lost.
                player.drop(cardStack, false);
                player.displayClientMessage(Component.literal("§e[Lecteur] Inventaire plein — carte posée au sol."), true);
            } else {
                player.displayClientMessage(Component.literal("§a[Lecteur] Carte \"§e" + name + "§a\" de niveau §e" + newLvl + "§a créée."), true);
            }

            // Mettre à jour la GUI
            CardReaderActionMessage.sendGui(level, msg.pos(), reader, player);
        });
    }
}
