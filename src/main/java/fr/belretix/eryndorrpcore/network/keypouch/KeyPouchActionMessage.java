/*
 * Forwards one integer action code from the client to the key pouch menu that the sending player
 * has open on the server. The codec writes the code as a fixed four-byte int. The handler defers
 * to the main server thread through enqueueWork, then calls KeyPouchMenu.handleAction. Nothing
 * happens if the sender is not a ServerPlayer.
 */
package fr.belretix.eryndorrpcore.network.keypouch;

import fr.belretix.eryndorrpcore.menu.KeyPouchMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from Client to Server when the player interacts with the Key Pouch GUI.
 */
public record KeyPouchActionMessage(int actionType) implements CustomPacketPayload {

    public static final Type<KeyPouchActionMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "key_pouch_action"));

    public static final StreamCodec<FriendlyByteBuf, KeyPouchActionMessage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, KeyPouchActionMessage::actionType,
            KeyPouchActionMessage::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleData(final KeyPouchActionMessage message, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                // The action is applied only if the sender's currently open container is a
                // KeyPouchMenu, so a code that arrives after the pouch screen has closed, or while
                // another container is open, is dropped.
                if (player.containerMenu instanceof KeyPouchMenu menu) {
                    menu.handleAction(message.actionType());
                }
            }
        });
    }
}
