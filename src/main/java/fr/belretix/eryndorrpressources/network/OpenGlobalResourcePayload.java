/*
 * Snapshots global ore-resource state into a flat record of eighteen values. These are the overall
 * reserve and recovery rate, totals, base delays in minutes, a maximum multiplier, a frozen flag,
 * and per-ore depletion and mined counts for five ores. fromData copies the values from a
 * GlobalResourceData, and write and read carry them over the wire under the open_global_resource
 * id. OpenAdminHubPayload reuses write and read to embed this block, so changing the layout here
 * changes that payload too.
 */
package fr.belretix.eryndorrpressources.network;

import fr.belretix.eryndorrpressources.mining.GlobalResourceData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Ouvre l'écran de gestion des ressources globales de minerais.
 * Contient les statistiques, l'état gelé/dégelé et les compteurs par minerai.
 */
public record OpenGlobalResourcePayload(
        double globalReserve,
        double recoveryPerHour,
        int totalMined,
        int activeDepleted,
        int standardBaseDelayMinutes,
        int redCobaltBaseDelayMinutes,
        double maxMultiplier,
        boolean isFrozen,
        // Épuisement par minerai
        double depletionCoal,
        double depletionIron,
        double depletionGold,
        double depletionCobalt,
        double depletionRedCobalt,
        // Quantités extraites au total par Minerai
        int minedCoal,
        int minedIron,
        int minedGold,
        int minedCobalt,
        int minedRedCobalt
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenGlobalResourcePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "open_global_resource"));

    /**
     * The codec only forwards to write and read, so the byte layout lives in those two methods and
     * they must change together.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenGlobalResourcePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> payload.write(buf),
                    buf -> read(buf)
            );

    /**
     * The constructor is positional, so this argument list must follow the record declaration.
     * Many neighbouring components share a type, so swapping getDepletionIron and
     * getDepletionGold, for example, would compile and mislabel both values.
     */
    public static OpenGlobalResourcePayload fromData(GlobalResourceData data) {
        return new OpenGlobalResourcePayload(
                data.getGlobalReserve(),
                data.getRecoveryPerHour(),
                data.getTotalMined(),
                data.getActiveDepleted(),
                data.getStandardBaseDelayMinutes(),
                data.getRedCobaltBaseDelayMinutes(),
                data.getMaxMultiplier(),
                data.isFrozen(),
                data.getDepletionCoal(),
                data.getDepletionIron(),
                data.getDepletionGold(),
                data.getDepletionCobalt(),
                data.getDepletionRedCobalt(),
                data.getMinedCoal(),
                data.getMinedIron(),
                data.getMinedGold(),
                data.getMinedCobalt(),
                data.getMinedRedCobalt()
        );
    }

    /**
     * The encoding is fixed-width: eight doubles at 8 bytes, nine ints at 4 bytes and one boolean
     * byte. Every body is therefore 101 bytes, whatever the values.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeDouble(globalReserve);
        buf.writeDouble(recoveryPerHour);
        buf.writeInt(totalMined);
        buf.writeInt(activeDepleted);
        buf.writeInt(standardBaseDelayMinutes);
        buf.writeInt(redCobaltBaseDelayMinutes);
        buf.writeDouble(maxMultiplier);
        buf.writeBoolean(isFrozen);
        // Per-ore depletion follows in the order coal, iron, gold, cobalt, red cobalt, and the
        // mined counts below use the same ore order.
        buf.writeDouble(depletionCoal);
        buf.writeDouble(depletionIron);
        buf.writeDouble(depletionGold);
        buf.writeDouble(depletionCobalt);
        buf.writeDouble(depletionRedCobalt);
        buf.writeInt(minedCoal);
        buf.writeInt(minedIron);
        buf.writeInt(minedGold);
        buf.writeInt(minedCobalt);
        buf.writeInt(minedRedCobalt);
    }

    /**
     * Reads mirror write call for call, as positional constructor arguments evaluated left to
     * right. It consumes exactly 101 bytes, which leaves the buffer positioned for the fields
     * OpenAdminHubPayload reads next.
     */
    public static OpenGlobalResourcePayload read(FriendlyByteBuf buf) {
        return new OpenGlobalResourcePayload(
                buf.readDouble(),
                buf.readDouble(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readDouble(),
                buf.readBoolean(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt()
        );
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
