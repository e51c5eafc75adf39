/*
 * Server-to-client payload that carries a list of contacts, each with a profile id, roleplay name
 * and online flag, to the ID card screen. The list is written as an int count followed by each
 * contact's fields. The client delivers it through a reflective call to a static update method.
 */
package fr.belretix.eryndorrpcore.network.idcard;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ReceiveCommunicationListMessage(List<ReceiveCommunicationListMessage.Contact> contacts) implements CustomPacketPayload {
    public static final Type<ReceiveCommunicationListMessage> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "receive_communication_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ReceiveCommunicationListMessage> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> {
                        // The count prefix tells the decoder how many contacts to read; an empty
                        // list sends just a zero.
                        buf.writeInt(msg.contacts().size());
                        for (Contact contact : msg.contacts()) {
                            buf.writeUUID(contact.profileId());
                            // Names use the default maximum string length on both sides, unlike
                            // the 64-character cap in the other payloads.
                            buf.writeUtf(contact.roleplayName());
                            buf.writeBoolean(contact.online());
                        }
                    },
                    buf -> {
                        int size = buf.readInt();
                        List<Contact> contacts = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            contacts.add(new Contact(buf.readUUID(), buf.readUtf(), buf.readBoolean()));
                        }
                        return new ReceiveCommunicationListMessage(contacts);
                    }
            );

    public record Contact(UUID profileId, String roleplayName, boolean online) {}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ReceiveCommunicationListMessage message, IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                try {
                    Class<?> screenClass = Class.forName("fr.belretix.eryndorrpcore.client.gui.IdCardScreen");
                    // Requires a public updateContactList method taking a List. The null receiver
                    // passed to invoke means that method must be static.
                    java.lang.reflect.Method updateMethod = screenClass.getMethod("updateContactList", List.class);
                    updateMethod.invoke(null, message.contacts());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
