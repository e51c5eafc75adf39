/*
 * Carries the client's full waypoint list to the server, which replaces the Waypoints list stored
 * on the player's held Balise. The codec writes a count followed by a position, name and colour
 * per waypoint, and the decoder rebuilds the list in that order. On the server, the handler picks
 * a hand and confirms the item is a Balise. It then calls IdCardService.ensureOwner and writes
 * only when the returned owner is the sending player.
 */
package fr.belretix.eryndorrpcore.network.idcard;

import fr.belretix.eryndorrpcore.idcard.IdCardService;
import fr.belretix.eryndorrpcore.idcard.Waypoint;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * useOffHand is the client's hint about which hand holds the Balise. waypoints is the complete new
 * list, not a set of changes.
 */
public record SyncWaypointsMessage(
        boolean useOffHand,
        List<Waypoint> waypoints) implements CustomPacketPayload {
    public static final Type<SyncWaypointsMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "sync_waypoints_message"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncWaypointsMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> {
                buffer.writeBoolean(message.useOffHand());
                // The count is written as a plain int before the entries so the decoder knows how
                // many triples to read; an empty list writes just 0.
                buffer.writeInt(message.waypoints().size());
                for (Waypoint wp : message.waypoints()) {
                    buffer.writeBlockPos(wp.pos());
                    buffer.writeUtf(wp.name());
                    buffer.writeInt(wp.color());
                }
            },
            buffer -> {
                boolean offHand = buffer.readBoolean();
                int size = buffer.readInt();
                List<Waypoint> wps = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    // Java evaluates the arguments left to right, which matches the write order of
                    // position, name, colour.
                    wps.add(new Waypoint(buffer.readBlockPos(), buffer.readUtf(), buffer.readInt()));
                }
                return new SyncWaypointsMessage(offHand, wps);
            }
    );

    @Override
    public Type<SyncWaypointsMessage> type() {
        return TYPE;
    }

    public static void handleData(SyncWaypointsMessage message, IPayloadContext context) {
        // Only serverbound packets whose player is a ServerPlayer are handled; anything else is
        // ignored.
        if (context.flow() == PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                // Write waypoints to the currently held Balise item
                InteractionHand hand = message.useOffHand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                ItemStack stack = player.getItemInHand(hand);
                
                // If the hinted hand holds no Balise, the off hand and then the main hand are
                // tried, so a Balise in either hand is found whatever the hint says.
                if (stack.getItem() != EryndorrpCoreModItems.BALISE.get()) {
                    stack = player.getItemInHand(InteractionHand.OFF_HAND);
                    if (stack.getItem() != EryndorrpCoreModItems.BALISE.get()) {
                        stack = player.getItemInHand(InteractionHand.MAIN_HAND);
                    }
                }

                if (stack.getItem() == EryndorrpCoreModItems.BALISE.get()) {
                    UUID ownerUuid = IdCardService.ensureOwner(player, stack);
                    
                    // The write goes ahead only when the owner UUID equals the sender's account
                    // UUID; otherwise the packet changes nothing.
                    if (ownerUuid.equals(player.getUUID())) {
                        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                        CompoundTag tag = customData.copyTag();
                        
                        // The list is built from scratch and stored under "Waypoints", so it
                        // replaces any earlier list entirely; an empty message clears all
                        // waypoints. Other keys in the tag are kept.
                        ListTag newWaypointList = new ListTag();
                        for (Waypoint wp : message.waypoints()) {
                            CompoundTag posTag = new CompoundTag();
                            posTag.putInt("X", wp.pos().getX());
                            posTag.putInt("Y", wp.pos().getY());
                            posTag.putInt("Z", wp.pos().getZ());
                            posTag.putString("Name", wp.name());
                            posTag.putInt("Color", wp.color());
                            newWaypointList.add(posTag);
                        }
                        tag.put("Waypoints", newWaypointList);
                        
                        // Setting the component is the step that stores the edited tag on the item
                        // stack.
                        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                    }
                }
            });
        }
    }
}
