// Stand-in for the Consequences mod's sync payload: carries a player's serialized consequences to a
// client, which loads them into that player's attachment there.
package fr.belretix.eryndorrpconsequences.network;

import java.util.UUID;

import fr.belretix.eryndorrpconsequences.EryndorRPConsequencesMod;
import fr.belretix.eryndorrpconsequences.consequence.PlayerConsequences;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ConsequenceSyncMessage(UUID playerId, CompoundTag data) implements CustomPacketPayload {
    public static final Type<ConsequenceSyncMessage> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(EryndorRPConsequencesMod.MODID, "consequence_sync"));

    public static final StreamCodec<FriendlyByteBuf, ConsequenceSyncMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> {
                buffer.writeUUID(message.playerId());
                buffer.writeNbt(message.data());
            },
            buffer -> new ConsequenceSyncMessage(buffer.readUUID(), buffer.readNbt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ConsequenceSyncMessage message, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!context.flow().isClientbound() || message.data() == null) return;
            Player receiver = context.player();
            Player target = receiver.level().getPlayerByUUID(message.playerId());
            if (target == null) return;
            PlayerConsequences cons = target.getData(EryndorRPConsequencesMod.PLAYER_CONSEQUENCES.get());
            cons.deserializeNBT(target.registryAccess(), message.data());
        });
    }
}
