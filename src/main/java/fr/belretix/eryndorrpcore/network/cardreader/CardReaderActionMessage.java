/*
 * Handles card reader admin requests from a client on the server, and builds the reply that
 * reopens the reader screen. handleData checks the target reader and the card in the main hand,
 * then looks up that card's level in this reader. Only at level 2 or higher does it run the
 * requested action: starting add mode, removing a card by index, or cycling a card's level. After
 * a removal or a level change, sendGui rebuilds the card lists and logs from the reader and sends
 * them back as an OpenCardReaderGuiMessage. CardReaderCreateCardMessage reuses sendGui after it
 * creates a card.
 */
package fr.belretix.eryndorrpcore.network.cardreader;

import fr.belretix.eryndorrpcore.block.entity.CardReaderBlockEntity;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Message client -> serveur : action sur le lecteur de cartes.
 *
 * Actions :
 *   0 = Démarrer mode ajout (cible la prochaine carte scannée)
 *   1 = Supprimer une carte (cardIndex)
 *   2 = Changer niveau d'une carte (cardIndex, le serveur cycle 0->1->2->0)
 */
public record CardReaderActionMessage(BlockPos pos, int action, int cardIndex) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CardReaderActionMessage> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "card_reader_action")
    );

    /**
     * Fields are written and read in the same order: block position, then action, then card index,
     * each of the last two as a plain int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CardReaderActionMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> { buf.writeBlockPos(msg.pos()); buf.writeInt(msg.action()); buf.writeInt(msg.cardIndex()); },
            buf -> new CardReaderActionMessage(buf.readBlockPos(), buf.readInt(), buf.readInt())
    );

    @Override public CustomPacketPayload.Type<CardReaderActionMessage> type() { return TYPE; }

    public static void handleData(CardReaderActionMessage msg, IPayloadContext ctx) {
        // The work is queued so that the reader and the inventory are read and changed on the main
        // game thread, not on the network thread.
        ctx.enqueueWork(() -> {
            // The ServerPlayer cast below relies on this side check.
            if (ctx.player().level().isClientSide()) return;
            ServerPlayer player = (ServerPlayer) ctx.player();
            Level level = player.level();

            // A stale or forged position that no longer holds a card reader, is not loaded or is
            // out of the player's reach is dropped without reply.
            if (!level.isLoaded(msg.pos())) return;
            BlockEntity be = level.getBlockEntity(msg.pos());
            if (!(be instanceof CardReaderBlockEntity reader)) return;
            if (!Container.stillValidBlockEntity(reader, player)) return;

            // Vérifier permission Admin (niveau 2) via la carte tenue
            ItemStack heldCard = player.getItemInHand(InteractionHand.MAIN_HAND);
            if (!heldCard.is(EryndorrpCoreModItems.CARD_MEDICINE.get())) {
                player.displayClientMessage(Component.literal("§c[Lecteur] Vous devez tenir votre Carte Médicale."), true);
                return;
            }
            CompoundTag heldTag = heldCard.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (!heldTag.hasUUID("CardUUID")) {
                player.displayClientMessage(Component.literal("§c[Lecteur] Carte invalide."), true);
                return;
            }
            // Permission comes from the level this reader has stored for the held card's UUID, not
            // from the CardLevel tag on the item, so the same card can carry different levels at
            // different readers.
            int playerLevel = reader.getCardLevel(heldTag.getUUID("CardUUID"));

            // An action number other than 0, 1 or 2 matches no case and does nothing.
            switch (msg.action()) {
                case 0 -> {
                    // Ajout de carte : Admin+
                    if (playerLevel < 2) { player.displayClientMessage(Component.literal("§c[Lecteur] Permission Admin requise."), true); return; }
                    // Unlike actions 1 and 2, this action sends no GUI refresh.
                    reader.startAddMode();
                    player.displayClientMessage(Component.literal("§6[Lecteur] Mode ajout actif pendant 10 secondes. Scannez la nouvelle carte."), true);
                }
                case 1 -> {
                    // Supprimer carte : Admin+
                    if (playerLevel < 2) { player.displayClientMessage(Component.literal("§c[Lecteur] Permission Admin requise."), true); return; }
                    // Index checking is left to removeCard; when it returns false, no refresh and
                    // no message are sent.
                    if (reader.removeCard(msg.cardIndex())) {
                        sendGui(level, msg.pos(), reader, player);
                        player.displayClientMessage(Component.literal("§a[Lecteur] Carte retirée."), true);
                    }
                }
                case 2 -> {
                    // Changer niveau : Admin+
                    if (playerLevel < 2) { player.displayClientMessage(Component.literal("§c[Lecteur] Permission Admin requise."), true); return; }
                    // An out-of-range index, including a negative one, is ignored without any
                    // message.
                    if (msg.cardIndex() >= 0 && msg.cardIndex() < reader.getRegisteredCards().size()) {
                        int currentLvl = reader.getRegisteredCards().get(msg.cardIndex()).level();
                        // Levels cycle 0 to 1, 1 to 2, and 2 back to 0. For example, 2 + 1 = 3 and
                        // 3 % 3 = 0.
                        int nextLvl = (currentLvl + 1) % 3;
                        reader.setCardLevel(msg.cardIndex(), nextLvl);
                        sendGui(level, msg.pos(), reader, player);
                    }
                }
            }
        });
    }

    /**
     * Card names and levels are sent as two parallel lists in the reader's registration order, so
     * position i on the client is the cardIndex that actions 1 and 2 send back.
     */
    public static void sendGui(Level level, BlockPos pos, CardReaderBlockEntity reader, ServerPlayer player) {
        List<String> cardNames  = new ArrayList<>();
        List<Integer> cardLevels = new ArrayList<>();
        for (var c : reader.getRegisteredCards()) { cardNames.add(c.rpName()); cardLevels.add(c.level()); }

        // Niveau du joueur via carte tenue
        int playerLevel = 0;
        // The player level stays 0 when the main hand holds no medical card or the card has no
        // CardUUID. The screen is still sent in that case, and it is recomputed from the held item
        // at send time.
        ItemStack heldCard = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (heldCard.is(EryndorrpCoreModItems.CARD_MEDICINE.get())) {
            CustomData cd = heldCard.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag heldTag = cd.copyTag();
            if (heldTag.hasUUID("CardUUID")) playerLevel = reader.getCardLevel(heldTag.getUUID("CardUUID"));
        }

        PacketDistributor.sendToPlayer(player, new OpenCardReaderGuiMessage(pos, List.copyOf(reader.getEntryLogs()), cardNames, cardLevels, playerLevel));
    }
}
