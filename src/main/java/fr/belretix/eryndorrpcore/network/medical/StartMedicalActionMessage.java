/*
 * Receives a client's request to perform one of three treatment gestures on a named patient and
 * turns it into a roleplay chat line for nearby players. The handler runs on the server thread. It
 * resolves the patient with findPatient and requires them to be within five blocks. It picks a
 * care protocol with resolveProtocol and builds a French line for the protocol and action index.
 * broadcastRpMessage then sends that line to every player near the doctor.
 */
package fr.belretix.eryndorrpcore.network.medical;

import fr.belretix.eryndorrpconsequences.EryndorRPConsequencesMod;
import fr.belretix.eryndorrpconsequences.consequence.ConsequenceData;
import fr.belretix.eryndorrpconsequences.consequence.PlayerConsequences;
import fr.belretix.eryndorrpcore.config.EryndorRPCoreConfig;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.item.StethoscopeItem;
import fr.belretix.eryndorrpcore.medical.MedicalProtocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The payload carries the target as typed by the client plus an action index, where 0, 1 and 2 are
 * the only values that produce text.
 */
public record StartMedicalActionMessage(String patientName, int actionType) implements CustomPacketPayload {
    public static final Type<StartMedicalActionMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "start_medical_action"));

    /**
     * Writes the name then the int, and reads them back in the same order, so both lambdas must
     * change together.
     */
    public static final StreamCodec<FriendlyByteBuf, StartMedicalActionMessage> STREAM_CODEC = StreamCodec.of(
        (buffer, msg) -> {
            buffer.writeUtf(msg.patientName);
            buffer.writeInt(msg.actionType);
        },
        (buffer) -> new StartMedicalActionMessage(
            buffer.readUtf(),
            buffer.readInt()
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleData(StartMedicalActionMessage message, IPayloadContext context) {
        // Deferred to the main thread because it reads player lists, positions and effects.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer doctor) {
                // A null result or a patient farther than 5 blocks (25 is 5 squared) drops the
                // request without any feedback.
                ServerPlayer patient = findPatient(doctor, message.patientName());
                if (patient != null && doctor.distanceToSqr(patient) <= 25.0D) {
                    
                    // Both names go through the roleplay-name resolver so the chat shows character
                    // names rather than account names.
                    String docName = StethoscopeItem.resolveRoleplayName(doctor);
                    String patName = StethoscopeItem.resolveRoleplayName(patient);
                    
                    MedicalProtocol protocol = resolveProtocol(patient);
                    // Starts empty so an action index outside 0 to 2 leaves nothing to broadcast.
                    String actionText = "";
                    
                    // The default label is written first, yet Java still jumps straight to
                    // BURNS_CONTUSIONS, BONE_FRACTURE or NEURO_SHOCK when they match. Every other
                    // protocol, SURGICAL_WOUND included, uses the wound-cleaning, bandage and
                    // suture texts.
                    switch (protocol) {
                        default:
                            switch (message.actionType()) {
                                case 0 -> actionText = "§6[RP] §e" + docName + " §7imbibe une compresse stérile de sérum physiologique et commence à nettoyer méticuleusement la plaie de §e" + patName + "§7, éliminant les impuretés visibles.";
                                case 1 -> actionText = "§6[RP] §e" + docName + " §7déploie une bande élastique et commence l'enroulement compressif autour du pansement de §e" + patName + "§7.";
                                case 2 -> actionText = "§6[RP] §e" + docName + " §7saisit une aiguille courbée avec un fil chirurgical et rapproche délicatement les berges de la blessure de §e" + patName + " §7pour débuter les sutures.";
                            }
                            break;
                        case BURNS_CONTUSIONS:
                            switch (message.actionType()) {
                                case 0 -> actionText = "§6[RP] §e" + docName + " §7applique des compresses cryogènes stériles sur les lésions thermiques de §e" + patName + "§7 afin d'évacuer la chaleur résiduelle.";
                                case 1 -> actionText = "§6[RP] §e" + docName + " §7déploie une compresse non-adhérente douce et ajuste un pansement protecteur sur les tissus fragilisés de §e" + patName + "§7.";
                                case 2 -> actionText = "§6[RP] §e" + docName + " §7étale soigneusement une couche généreuse de baume cicatrisant et de tulle gras sur les brûlures de §e" + patName + "§7.";
                            }
                            break;
                        case BONE_FRACTURE:
                            switch (message.actionType()) {
                                case 0 -> actionText = "§6[RP] §e" + docName + " §7palpe soigneusement le foyer de fracture de §e" + patName + "§7 et entame la manœuvre délicate de réalignement osseux.";
                                case 1 -> actionText = "§6[RP] §e" + docName + " §7immerge des bandes plâtrées et débute le moulage du plâtre de contention autour du membre de §e" + patName + "§7.";
                                case 2 -> actionText = "§6[RP] §e" + docName + " §7applique une traction axiale continue sur le membre de §e" + patName + " §7pour tenter la réduction manuelle de l'articulation.";
                            }
                            break;
                        case NEURO_SHOCK:
                            switch (message.actionType()) {
                                case 0 -> actionText = "§6[RP] §e" + docName + " §7place un masque à oxygène sur le visage de §e" + patName + "§7 et guide sa ventilation pour stabiliser la détresse respiratoire.";
                                case 1 -> actionText = "§6[RP] §e" + docName + " §7pose un cathéter intraveineux sur §e" + patName + "§7 et règle le débit de la perfusion neuro-sédative.";
                                case 2 -> actionText = "§6[RP] §e" + docName + " §7dégage une lampe stylo diagnostique et teste la réactivité pupillaire et les réflexes moteurs de §e" + patName + "§7.";
                            }
                            break;
                    }
                    
                    // Catches unknown action indexes, which fall through every inner switch
                    // without assigning text.
                    if (!actionText.isEmpty()) {
                        broadcastRpMessage(doctor, Component.literal(actionText));
                    }
                }
            }
        });
    }

    /**
     * Only reads consequence data when the consequences mod is loaded, so this mod runs without
     * it. Any exception while reading that data is swallowed and the effect-based fallback is
     * used.
     */
    public static MedicalProtocol resolveProtocol(ServerPlayer patient) {
        boolean isBleeding = patient.hasEffect(EryndorrpCoreModMobEffects.BLEEDING);
        
        if (ModList.get().isLoaded("eryndorrp_consequences")) {
            try {
                PlayerConsequences playerCons = patient.getData(EryndorRPConsequencesMod.PLAYER_CONSEQUENCES.get());
                if (playerCons != null && playerCons.hasAny()) {
                    // The first active consequence with a roll in range decides the protocol
                    for (ConsequenceData cData : playerCons.getActiveConsequences()) {
                        // Rolls of zero or below, or above 77, are skipped. For example,
                        // consequences with rolls 0 then 40 resolve through fromRoll(40,
                        // bleeding).
                        if (cData.getRoll() > 0 && cData.getRoll() <= 77) {
                            return MedicalProtocol.fromRoll(cData.getRoll(), isBleeding);
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        
        // With no usable roll, an active bleeding effect forces the surgical protocol. Otherwise
        // the fixed roll 65 is passed to fromRoll with bleeding false.
        return isBleeding ? MedicalProtocol.SURGICAL_WOUND : MedicalProtocol.fromRoll(65, isBleeding);
    }

    /**
     * Tries an exact account-name lookup first. Only if that finds no one does it scan online
     * players within 5 blocks of the doctor, comparing the name case-insensitively against each
     * one's roleplay name and scoreboard name. The first match in list order wins.
     */
    public static ServerPlayer findPatient(ServerPlayer doctor, String patientName) {
        // This lookup has no distance limit; the caller applies the 5-block check afterwards.
        ServerPlayer patient = doctor.server.getPlayerList().getPlayerByName(patientName);
        if (patient == null) {
            for (ServerPlayer candidate : doctor.server.getPlayerList().getPlayers()) {
                if (candidate.distanceToSqr(doctor) <= 25.0D) {
                    String rpName = StethoscopeItem.resolveRoleplayName(candidate);
                    if (rpName.equalsIgnoreCase(patientName) || candidate.getScoreboardName().equalsIgnoreCase(patientName)) {
                        return candidate;
                    }
                }
            }
        }
        // Null here means neither the direct lookup nor the nearby scan matched.
        return patient;
    }

    /**
     * Sends to players in the source's current level only, including the source. The radius is
     * read from config on each call, so config changes apply without a restart.
     */
    public static void broadcastRpMessage(ServerPlayer source, Component message) {
        double range = EryndorRPCoreConfig.RP_COMMAND_RANGE.get();
        // Squared so it can be compared with distanceToSqr without a square root; for example, a
        // range of 10 gives 100.
        double rangeSq = range * range;
        Vec3 pos = source.position();
        for (ServerPlayer player : source.serverLevel().players()) {
            if (player.distanceToSqr(pos) <= rangeSq) {
                player.sendSystemMessage(message);
            }
        }
    }
}
