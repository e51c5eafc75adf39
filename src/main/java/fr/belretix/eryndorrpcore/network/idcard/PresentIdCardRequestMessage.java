/*
 * Handles a client's request to show the ID card held in one hand to the player it is aimed at.
 * The server checks that the held item is the BALISE item and that the presenter owns it, then
 * finds a target within 4 blocks. It sends that target a read-only OpenIdCardScreenMessage and
 * records each player as a contact of the other.
 */
package fr.belretix.eryndorrpcore.network.idcard;

import fr.belretix.eryndorrpcore.idcard.BaliseGlobalNameService;
import fr.belretix.eryndorrpcore.idcard.IdCardData;
import fr.belretix.eryndorrpcore.idcard.IdCardService;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PresentIdCardRequestMessage(boolean useOffHand) implements CustomPacketPayload {
    public static final Type<PresentIdCardRequestMessage> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "present_id_card_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PresentIdCardRequestMessage> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeBoolean(msg.useOffHand()),
                    buf -> new PresentIdCardRequestMessage(buf.readBoolean())
            );

    @Override
    public Type<PresentIdCardRequestMessage> type() {
        return TYPE;
    }

    public static void handleData(final PresentIdCardRequestMessage message, final IPayloadContext context) {
        // Only serverbound requests from a ServerPlayer are handled.
        if (context.flow() != PacketFlow.SERVERBOUND || !(context.player() instanceof ServerPlayer presenter)) {
            return;
        }

        context.enqueueWork(() -> {
            // The client picks only the hand; the stack is read from the server's inventory, so a
            // request naming an empty or non-card hand does nothing.
            InteractionHand hand = message.useOffHand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            ItemStack stack = presenter.getItemInHand(hand);

            if (!stack.is(EryndorrpCoreModItems.BALISE.get())) {
                return;
            }

            // Only the presenter's own card, as reported by ensureOwner, can be shown; otherwise a
            // refusal message is displayed.
            UUID uuid = IdCardService.ensureOwner(presenter, stack);
            if (!presenter.getUUID().equals(uuid)) {
                presenter.displayClientMessage(Component.literal("Impossible de présenter une carte qui n'est pas la vôtre."), true);
                return;
            }

            // The target must be a player within 4.0 blocks; if none is found the presenter is
            // told and nothing is sent.
            ServerPlayer target = IdCardService.findTargetedPlayer(presenter, 4.0D);
            if (target == null) {
                presenter.displayClientMessage(Component.literal("Aucun joueur ciblé dans un rayon de 4 blocs."), true);
                return;
            }

            IdCardData data = IdCardService.resolveCardData(presenter.server.getPlayerList(), stack, uuid);
            String globalDisplayName = BaliseGlobalNameService.getDisplayName(presenter.server);
            // readOnly is true, so the target's screen only displays the card.
            PacketDistributor.sendToPlayer(target, new OpenIdCardScreenMessage(data, true, false, globalDisplayName));
            presenter.displayClientMessage(Component.literal("Vous présentez votre carte d'identité à " + target.getName().getString() + "."), true);

            // Contacts are added in both directions, so each player appears in the other's list.
            ProfileService.addContact(presenter, target);
            ProfileService.addContact(target, presenter);
        });
    }
}
