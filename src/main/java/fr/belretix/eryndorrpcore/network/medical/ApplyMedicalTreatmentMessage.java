/*
 * Applies a doctor's treatment to a named patient on the server. The handler first finds the
 * patient, by online name or else by roleplay or scoreboard name among nearby players. It then
 * checks the range, decides whether care is needed and finds an accepted medical item in the
 * doctor's inventory. Only then does it cure bleeding, heal, wake a knocked-out patient and use up
 * one item. Each early exit only sends the doctor a chat message, so a refused request leaves both
 * players and the inventory unchanged. The consequences mod is optional and is read only when it
 * is loaded.
 */
package fr.belretix.eryndorrpcore.network.medical;

import fr.belretix.eryndorrpconsequences.EryndorRPConsequencesMod;
import fr.belretix.eryndorrpconsequences.consequence.ConsequenceData;
import fr.belretix.eryndorrpconsequences.consequence.PlayerConsequences;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.item.StethoscopeItem;
import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ApplyMedicalTreatmentMessage(String patientName) implements CustomPacketPayload {

    public static final Type<ApplyMedicalTreatmentMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "apply_medical_treatment"));

    /**
     * The patient name is the only field, written as a length-prefixed UTF string.
     */
    public static final StreamCodec<FriendlyByteBuf, ApplyMedicalTreatmentMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, msg) -> buffer.writeUtf(msg.patientName),
            buffer -> new ApplyMedicalTreatmentMessage(buffer.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleData(final ApplyMedicalTreatmentMessage message, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer doctor) {
                // The first lookup uses the name as an online player name and applies no distance
                // limit of its own.
                ServerPlayer patient = doctor.server.getPlayerList().getPlayerByName(message.patientName());
                
                if (patient == null) {
                    // The fallback goes through every online player but considers only those
                    // within a squared distance of 25 (5 blocks). It compares the resolved
                    // roleplay name or the scoreboard name, ignoring case, and the first match in
                    // list order wins when two players share a name.
                    for (ServerPlayer p : doctor.server.getPlayerList().getPlayers()) {
                        if (p.distanceToSqr(doctor) <= 25.0) {
                            String rpName = StethoscopeItem.resolveRoleplayName(p);
                            if (rpName.equalsIgnoreCase(message.patientName()) || p.getScoreboardName().equalsIgnoreCase(message.patientName())) {
                                patient = p;
                                break;
                            }
                        }
                    }
                }

                if (patient == null) {
                    doctor.sendSystemMessage(Component.literal("§c[Soin] Le patient n'est plus à proximité ou en ligne."));
                    return;
                }

                // This check holds both lookup paths to the same 5-block limit. For example, a
                // patient offset by 4 and 3 blocks is at 16+9=25 and passes, while an offset of 4
                // and 4 gives 32 and is refused.
                if (doctor.distanceToSqr(patient) > 25.0) {
                    doctor.sendSystemMessage(Component.literal("§c[Soin] Vous êtes trop éloigné du patient pour effectuer les soins."));
                    return;
                }

                // Checks status conditions
                boolean isBleeding = patient.hasEffect(EryndorrpCoreModMobEffects.BLEEDING);
                boolean isDamaged = patient.getHealth() < patient.getMaxHealth();
                // Only a consequence whose roll is 77 or lower counts toward this flag, so a roll
                // of 77 needs care and a roll of 78 does not.
                boolean hasConsequences = false;
                
                // The classes of the consequences mod are touched only when it is loaded. Any
                // exception thrown while reading its data leaves hasConsequences false.
                if (ModList.get().isLoaded("eryndorrp_consequences")) {
                    try {
                        PlayerConsequences playerCons = patient.getData(EryndorRPConsequencesMod.PLAYER_CONSEQUENCES.get());
                        if (playerCons != null && playerCons.hasAny()) {
                            for (ConsequenceData cData : playerCons.getActiveConsequences()) {
                                if (cData.getRoll() <= 77) {
                                    hasConsequences = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Consequence data unavailable; treated as none
                    }
                }

                // The patient needs care if any one of the three conditions holds. Returning here,
                // before the inventory search, means a healthy patient never costs the doctor an
                // item.
                if (!isBleeding && !isDamaged && !hasConsequences) {
                    doctor.sendSystemMessage(Component.literal("§e[Soin] Le patient est déjà en parfaite santé et ne nécessite pas de soins immédiats."));
                    return;
                }

                // Search doctor inventory for a bandage or care kit
                ItemStack requiredItem = net.minecraft.world.item.ItemStack.EMPTY;
                // The scan covers every slot in the container, and the first matching slot in slot
                // order is used. All five item kinds count equally, so which one is used up
                // depends only on position.
                for (int i = 0; i < doctor.getInventory().getContainerSize(); ++i) {
                    net.minecraft.world.item.ItemStack stack = doctor.getInventory().getItem(i);
                    if (stack.is(EryndorrpCoreModItems.HEMOSTATIC_BAND.get()) ||
                        stack.is(EryndorrpCoreModItems.BANDAGE.get()) ||
                        stack.is(EryndorrpCoreModItems.FIRST_AID_KIT.get()) ||
                        stack.is(EryndorrpCoreModItems.ANTIBIOTIC_BAND.get()) ||
                        stack.is(EryndorrpCoreModItems.MEDICAL_KIT.get())) {
                        requiredItem = stack;
                        break;
                    }
                }

                if (requiredItem.isEmpty()) {
                    doctor.sendSystemMessage(Component.literal("§c[Soin] Conditions non remplies : Vous devez posséder un Bandage (Hémostatique/Antibiotique) ou une Trousse de Soins dans votre inventaire."));
                    return;
                }

                // Consume Item and Apply Cures
                if (isBleeding) {
                    patient.removeEffect(EryndorrpCoreModMobEffects.BLEEDING);
                }
                // heal adds 6 health (three hearts) on top of the bleeding cure. The game's health
                // setter clamps the result to the maximum.
                patient.heal(6.0f);
                
                // Revives automatically if player was knocked out (wakes them up)
                if (KnockoutManager.isKnockedOut(patient)) {
                    // Health is read after the heal, so the revive health is at least 6. For
                    // example, a patient at 2 after healing is revived at 6, and one at 14 is
                    // revived at 14.
                    KnockoutManager.reviveImmediate(patient, doctor, Math.max(6.0f, patient.getHealth()));
                }

                // The stack is the live inventory stack, so shrinking it removes the item from the
                // doctor's inventory, and a stack of 1 becomes empty. This happens after all cures
                // have been applied.
                requiredItem.shrink(1);

                // Sound & chat feedback
                doctor.level().playSound(null, doctor.getX(), doctor.getY(), doctor.getZ(), SoundEvents.HONEY_DRINK, SoundSource.PLAYERS, 1.0f, 1.0f);
                
                String doctorName = StethoscopeItem.resolveRoleplayName(doctor);
                // The doctor's confirmation repeats the name exactly as sent in the request, not
                // the name of the resolved player.
                doctor.sendSystemMessage(Component.literal("§a[Soin] Soin appliqué avec succès sur §e" + message.patientName() + "§a."));
                patient.sendSystemMessage(Component.literal("§a[RP] Le docteur §e" + doctorName + " §avous applique un soin médical. Vous vous sentez mieux."));
            }
        });
    }
}
