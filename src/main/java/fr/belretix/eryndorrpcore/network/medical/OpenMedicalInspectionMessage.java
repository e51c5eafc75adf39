/*
 * Sends a patient's medical state from server to client and opens it in MedicalInspectionScreen on
 * the client main thread. The state holds the name, health, maximum health, blood level and
 * bleeding flag, a list of consequences, and a treatment gauge and step. The codec is written by
 * hand, so the writer and the reader must keep exactly the same field order. The length-prefixed
 * consequence list sits between the bleeding flag and the gauge, and any change on one side breaks
 * decoding of every field after it.
 */
package fr.belretix.eryndorrpcore.network.medical;

import fr.belretix.eryndorrpcore.client.gui.MedicalInspectionScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenMedicalInspectionMessage(
    String patientName, 
    float health, 
    float maxHealth, 
    double bloodLevel, 
    boolean isBleeding, 
    List<OpenMedicalInspectionMessage.ConsequenceInfo> consequences,
    int treatmentGauge,
    int treatmentStep
) implements CustomPacketPayload {

    /**
     * Each entry is written as four strings and an int. A null string is written as an empty one,
     * so after decoding a missing text field arrives as "" and never as null.
     */
    public record ConsequenceInfo(String title, String description, String rpEffects, String category, int roll) {
        public void write(FriendlyByteBuf buffer) {
            buffer.writeUtf(title != null ? title : "");
            buffer.writeUtf(description != null ? description : "");
            buffer.writeUtf(rpEffects != null ? rpEffects : "");
            buffer.writeUtf(category != null ? category : "");
            // The roll is a fixed four-byte int, matching readInt in read.
            buffer.writeInt(roll);
        }

        public static ConsequenceInfo read(FriendlyByteBuf buffer) {
            return new ConsequenceInfo(buffer.readUtf(), buffer.readUtf(), buffer.readUtf(), buffer.readUtf(), buffer.readInt());
        }
    }

    public static final Type<OpenMedicalInspectionMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "open_medical_inspection"));

    public static final StreamCodec<FriendlyByteBuf, OpenMedicalInspectionMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, msg) -> {
                buffer.writeUtf(msg.patientName);
                buffer.writeFloat(msg.health);
                buffer.writeFloat(msg.maxHealth);
                buffer.writeDouble(msg.bloodLevel);
                buffer.writeBoolean(msg.isBleeding);
                // The entry count goes first as a four-byte int, so the reader knows how many
                // entries to expect; an empty list writes just 0.
                buffer.writeInt(msg.consequences.size());
                for (ConsequenceInfo info : msg.consequences) {
                    info.write(buffer);
                }
                buffer.writeInt(msg.treatmentGauge);
                buffer.writeInt(msg.treatmentStep);
            },
            buffer -> {
                String name = buffer.readUtf();
                float hp = buffer.readFloat();
                float maxHp = buffer.readFloat();
                double blood = buffer.readDouble();
                boolean bleeding = buffer.readBoolean();
                // The loop runs exactly as many times as the count the writer sent, so a count of
                // 0 gives an empty list and the reader goes straight on to the gauge.
                int size = buffer.readInt();
                List<ConsequenceInfo> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    list.add(ConsequenceInfo.read(buffer));
                }
                // The gauge and step are read after the list, in the same order the writer put
                // them.
                int gauge = buffer.readInt();
                int step = buffer.readInt();
                return new OpenMedicalInspectionMessage(name, hp, maxHp, blood, bleeding, list, gauge, step);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleData(final OpenMedicalInspectionMessage message, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // The screen is opened only for clientbound packets, so a copy that reaches the server
            // does nothing.
            if (context.flow().isClientbound()) {
                MedicalInspectionScreen.open(message);
            }
        });
    }
}
