/*
 * Carries the outcome of a medical treatment step from the server to the client, namely the roll,
 * the updated gauge, the action name, a result text and whether treatment is over. The client
 * handler hands the whole message to the inspection screen so it can refresh its display.
 */
package fr.belretix.eryndorrpcore.network.medical;

import fr.belretix.eryndorrpcore.client.gui.MedicalInspectionScreen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateMedicalTreatmentResultMessage(int roll, int newGauge, String actionName, String resultMessage, boolean isFinished) implements CustomPacketPayload {
    public static final Type<UpdateMedicalTreatmentResultMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "update_medical_treatment_result"));

    /**
     * Field order on the wire is roll, gauge, action name, result text, finished flag; the writer
     * and reader must keep the same sequence.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdateMedicalTreatmentResultMessage> STREAM_CODEC = StreamCodec.of(
        (buffer, msg) -> {
            buffer.writeInt(msg.roll);
            buffer.writeInt(msg.newGauge);
            buffer.writeUtf(msg.actionName);
            buffer.writeUtf(msg.resultMessage);
            buffer.writeBoolean(msg.isFinished);
        },
        (buffer) -> new UpdateMedicalTreatmentResultMessage(
            buffer.readInt(),
            buffer.readInt(),
            buffer.readUtf(),
            buffer.readUtf(),
            buffer.readBoolean()
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleData(UpdateMedicalTreatmentResultMessage message, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The work is queued for the main thread and only forwarded when the packet is
            // travelling toward the client, so a copy arriving on the server does nothing.
            if (context.flow().isClientbound()) {
                MedicalInspectionScreen.updateResult(message);
            }
        });
    }
}
