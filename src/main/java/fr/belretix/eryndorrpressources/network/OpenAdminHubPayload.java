/*
 * Bundles the global resource statistics with roleplay world settings and player counts for the
 * admin hub screen, under the open_admin_hub id. The codec routes through the FriendlyByteBuf
 * constructor and write, which must mirror each other field by field. The nested resource block is
 * written and read first, by delegating to OpenGlobalResourcePayload. A shorter constructor
 * supplies defaults for the last four fields.
 */
package fr.belretix.eryndorrpressources.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Ouvre l'écran du hub d'administration.
 * Contient les statistiques des ressources globales + les réglages du monde RP.
 */
public record OpenAdminHubPayload(
        OpenGlobalResourcePayload resourceData,
        boolean isBloodRainActive,
        int traumaMultiplier,
        boolean isKnockoutEnabled,
        int downedTimerSeconds,
        boolean bleedingAcceleratesTimer,
        int downedPlayersCount,
        int onlinePlayersCount,
        String baliseGlobalName,
        boolean isStaffSpyActive,
        boolean isInventoryLocked,
        boolean isBaliseEditAllowed
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenAdminHubPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "open_admin_hub"));

    public static final StreamCodec<FriendlyByteBuf, OpenAdminHubPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> payload.write(buf),
                    buf -> new OpenAdminHubPayload(buf)
            );

    /**
     * This eight-argument form fills the last four components with defaults: the label "VILLE
     * ROLEPLAY", staff spy off, inventory locked and balise editing allowed.
     */
    public OpenAdminHubPayload(OpenGlobalResourcePayload resourceData, boolean isBloodRainActive, int traumaMultiplier,
                               boolean isKnockoutEnabled, int downedTimerSeconds, boolean bleedingAcceleratesTimer,
                               int downedPlayersCount, int onlinePlayersCount) {
        this(resourceData, isBloodRainActive, traumaMultiplier, isKnockoutEnabled, downedTimerSeconds,
             bleedingAcceleratesTimer, downedPlayersCount, onlinePlayersCount, "VILLE ROLEPLAY", false, true, true);
    }

    /**
     * Decodes in the exact order write encodes: the nested resource block, then the booleans and
     * ints one by one, then the label capped at 64, then the three trailing flags. Constructor
     * arguments are evaluated left to right, which is what ties each read to its component.
     */
    public OpenAdminHubPayload(net.minecraft.network.FriendlyByteBuf buf) {
        this(
                fr.belretix.eryndorrpressources.network.OpenGlobalResourcePayload.read(buf),
                buf.readBoolean(),
                buf.readInt(),
                buf.readBoolean(),
                buf.readInt(),
                buf.readBoolean(),
                buf.readInt(),
                buf.readInt(),
                buf.readUtf(64),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }

    public void write(FriendlyByteBuf buf) {
        // The nested payload writes its eighteen fields straight into this buffer with no length
        // prefix. Its read must therefore consume exactly those fields before the next boolean is
        // read here.
        resourceData.write(buf);
        buf.writeBoolean(isBloodRainActive);
        buf.writeInt(traumaMultiplier);
        buf.writeBoolean(isKnockoutEnabled);
        buf.writeInt(downedTimerSeconds);
        buf.writeBoolean(bleedingAcceleratesTimer);
        buf.writeInt(downedPlayersCount);
        buf.writeInt(onlinePlayersCount);
        // A null label is replaced by the same default the short constructor uses. The 64 limit
        // matches readUtf(64) on the decoding side, and a longer label makes the write fail rather
        // than be truncated.
        buf.writeUtf(baliseGlobalName != null ? baliseGlobalName : "VILLE ROLEPLAY", 64);
        buf.writeBoolean(isStaffSpyActive);
        buf.writeBoolean(isInventoryLocked);
        buf.writeBoolean(isBaliseEditAllowed);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
