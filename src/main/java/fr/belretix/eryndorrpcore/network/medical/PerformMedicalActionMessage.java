/*
 * Resolves one treatment step that a doctor performs on a patient, on the server side.
 * STREAM_CODEC decodes the payload. handleData then runs on the server thread: it finds the
 * patient, draws a roll scaled by the sent multiplier, and picks an outcome tier for the action
 * type and the patient's protocol. It then moves the treatment gauge and saved step, both kept in
 * the patient's persistent data, and narrates the result. Gauge and step persist between messages,
 * so a treatment advances over several calls; reaching 100 removes that state, heals the patient
 * and, with the consequences mod loaded, clears and resynchronises qualifying consequences. Each
 * handled step is reported back to the doctor as an UpdateMedicalTreatmentResultMessage.
 */
package fr.belretix.eryndorrpcore.network.medical;

import fr.belretix.eryndorrpconsequences.EryndorRPConsequencesMod;
import fr.belretix.eryndorrpconsequences.consequence.ConsequenceData;
import fr.belretix.eryndorrpconsequences.consequence.PlayerConsequences;
import fr.belretix.eryndorrpconsequences.network.ConsequenceSyncMessage;
import fr.belretix.eryndorrpconsequences.util.EffectsHelper;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.item.StethoscopeItem;
import fr.belretix.eryndorrpcore.medical.MedicalProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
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
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The handler acts on patientName, actionType and multiplier; it recomputes the gauge from the
 * patient's stored data and echoes the sent currentGauge only in the two early error replies about
 * the patient.
 */
public record PerformMedicalActionMessage(String patientName, int actionType, int currentGauge, int baseRoll,
        float multiplier) implements CustomPacketPayload {
    /**
     * Identifier eryndorrp_core:perform_medical_action, under which this payload type and its
     * codec are known to the network layer.
     */
    public static final Type<PerformMedicalActionMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "perform_medical_action"));

    /**
     * The writer emits patientName as UTF, then actionType, currentGauge and baseRoll as ints,
     * then multiplier as a float, and the reader consumes them in exactly that order; reordering
     * one side without the other shifts every later field.
     */
    public static final StreamCodec<FriendlyByteBuf, PerformMedicalActionMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, msg) -> {
                buffer.writeUtf(msg.patientName);
                buffer.writeInt(msg.actionType);
                buffer.writeInt(msg.currentGauge);
                buffer.writeInt(msg.baseRoll);
                buffer.writeFloat(msg.multiplier);
            },
            buffer -> new PerformMedicalActionMessage(
                    buffer.readUtf(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readFloat()));

    /**
     * Returns the shared TYPE constant so the network layer can map this instance to its
     * registered identifier.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Runs the full step: locate and range-check the patient, compute the roll, apply the chosen
     * action's gauge change and side effects, persist gauge and step, play sounds, broadcast
     * narration, reply to the doctor and, if the gauge reaches 100, finish the treatment. Every
     * early return happens before the patient's data, the inventory or health is touched.
     */
    public static void handleData(PerformMedicalActionMessage message, IPayloadContext context) {
        // enqueueWork defers the body to the main server thread, so the reads and writes of player
        // data, inventory, effects and health below happen on the game loop rather than the
        // network thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            // Only a server-side player as sender proceeds; for any other sender the message does
            // nothing.
            if (player instanceof ServerPlayer doctor) {
                // First an exact online-name lookup; a player found this way may be anywhere in
                // the world, which is why distance is checked again further down.
                ServerPlayer patient = doctor.server.getPlayerList().getPlayerByName(message.patientName());
                if (patient == null) {
                    // Fall back to a nearby player whose roleplay or scoreboard name matches
                    for (ServerPlayer p : doctor.server.getPlayerList().getPlayers()) {
                        // 25.0 is a squared distance, so only players within 5 blocks of the
                        // doctor are considered, and the loop keeps the first match in player-list
                        // order.
                        if (p.distanceToSqr(doctor) <= 25.0) {
                            String rpName = StethoscopeItem.resolveRoleplayName(p);
                            // The comparison ignores case and accepts either the roleplay name or
                            // the scoreboard name.
                            if (rpName.equalsIgnoreCase(message.patientName())
                                    || p.getScoreboardName().equalsIgnoreCase(message.patientName())) {
                                patient = p;
                                break;
                            }
                        }
                    }
                }
                // Neither route found anyone: the doctor receives an unfinished result with roll 0
                // and the gauge value they sent, and nothing else changes.
                if (patient == null) {
                    PacketDistributor.sendToPlayer(doctor,
                            new UpdateMedicalTreatmentResultMessage(0, message.currentGauge(), "Erreur",
                                    "\u00a7cLe patient n'est plus \u00e0 proximit\u00e9 ou en ligne.", false));
                    return;
                }
                // Same 5-block limit (squared 25.0), needed here for a patient found through the
                // name lookup, which has no range of its own.
                if (doctor.distanceToSqr(patient) > 25.0) {
                    PacketDistributor.sendToPlayer(doctor,
                            new UpdateMedicalTreatmentResultMessage(0, message.currentGauge(), "Erreur",
                                    "\u00a7cVous \u00eates trop \u00e9loign\u00e9 du patient pour agir.", false));
                    return;
                }
                // The gauge is taken from the patient, not from the message, and clamped to
                // 0..100; a patient with no stored key starts at 0 because getInt yields 0 for a
                // missing key.
                int currentGauge = Math.max(0, Math.min(100,
                        patient.getPersistentData().getInt("MedicalTreatmentGauge")));
                // The server draws its own base roll, uniformly from 1 to 50 inclusive.
                int baseRoll = 1 + doctor.getRandom().nextInt(50);
                // The multiplier from the message is clamped to 0.1..2.5 before use, which bounds
                // both the bonus and the scaled roll.
                float multiplier = Math.max(0.1F, Math.min(2.5F, message.multiplier()));
                // Mastery bonus from the clamped multiplier: 2.0 and above adds 15, 1.5 up to
                // below 2.0 adds 8, 0.5 and below subtracts 5, and anything strictly between 0.5
                // and 1.5 adds nothing.
                int masteryBonus = 0;
                if (multiplier >= 2.0F) {
                    masteryBonus = 15;
                } else if (multiplier >= 1.5F) {
                    masteryBonus = 8;
                } else if (multiplier <= 0.5F) {
                    masteryBonus = -5;
                }
                // Final roll, rounded and clamped to 0..100. Base 30 at x2.0 gives 60+15 = 75;
                // base 40 at x2.5 gives 100+15 = 115, clamped to 100; base 1 at x0.1 gives 0.1-5,
                // rounded to -5, clamped to 0. At x1.0 the highest possible roll is 50, so the 60
                // tier needs a multiplier of at least 1.2 (50 x 1.2 = 60).
                int roll = Math.max(0, Math.min(100, Math.round(baseRoll * multiplier + masteryBonus)));
                int deltaGauge = 0;
                String resultMessage = "";
                // The protocol is resolved from the patient through StartMedicalActionMessage; it
                // selects which text every tier shows, and any protocol other than BONE_FRACTURE,
                // BURNS_CONTUSIONS and NEURO_SHOCK falls to the default texts.
                MedicalProtocol protocol = StartMedicalActionMessage.resolveProtocol(patient);
                // The action name is looked up before the switch below, so it is available both
                // for the missing-item error and for the final result.
                String actionName = protocol.getActionName(message.actionType());
                // Suffix for the roll breakdown: " +15", " +8", " -5" or nothing; the negative
                // case needs no sign added because the number already carries it.
                String bonusText = masteryBonus > 0 ? " +" + masteryBonus : (masteryBonus < 0 ? " " + masteryBonus : "");
                // Locale.ROOT keeps the multiplier's decimal separator a dot on any server locale;
                // base 30, x2.0 and bonus 15 render as 30 x2.0 +15 = 75/100 inside the grey
                // bracket set by the §7 formatting code.
                String multStr = String.format(Locale.ROOT, " \u00a77[\ud83c\udfb2 %d x%.1f%s = %d/100]", baseRoll,
                        multiplier, bonusText, roll);
                // Every action uses the same four tiers: 60 and up, 30 to 59, 15 to 29, and below
                // 15 as a failure. An actionType outside 0..2 matches no case, so the gauge change
                // stays 0 and the result text stays empty.
                switch (message.actionType()) {
                    // Action 0 adds 35, 34 or 34 on success and loses 5 on failure; it needs no
                    // item and has no side effect on the patient.
                    case 0:
                        // Top tier: gauge 0 goes to 35 here, and later steps build on that value.
                        if (roll >= 60) {
                            deltaGauge = 35;
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE -> s = "\u2605 R\u00e9alignement anatomique parfait ! Axe osseux verrouill\u00e9. (+35%)"
                                        + multStr;
                                case BURNS_CONTUSIONS -> s = "\u2605 Cryoth\u00e9rapie id\u00e9ale ! Foyers de chaleur totalement \u00e9vacu\u00e9s. (+35%)"
                                        + multStr;
                                case NEURO_SHOCK -> s = "\u2605 Oxyg\u00e9nation optimale ! SpO2 remont\u00e9e \u00e0 99%. (+35%)"
                                        + multStr;
                                default -> s = "\u2605 Asepsie parfaite ! Plaie nettoy\u00e9e de fond en comble. (+35%)"
                                        + multStr;
                            }
                            resultMessage = s;
                        } else if (roll >= 30) {
                            deltaGauge = 34;
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE ->
                                    s = "\u2714 Segment r\u00e9align\u00e9 de fa\u00e7on m\u00e9thodique. (+34%)"
                                            + multStr;
                                case BURNS_CONTUSIONS -> s = "\u2714 Refroidissement efficace des zones d'inflammation. (+34%)"
                                        + multStr;
                                case NEURO_SHOCK -> s = "\u2714 Respiration guid\u00e9e stabilis\u00e9e. (+34%)"
                                        + multStr;
                                default -> s = "\u2714 Nettoyage efficace et m\u00e9thodique. (+34%)"
                                        + multStr;
                            }
                            resultMessage = s;
                        } else if (roll >= 15) {
                            // The low success tier adds the same 34 as the middle tier, so from
                            // gauge 0 either one ends at 34.
                            deltaGauge = 34;
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE ->
                                    s = "\u26a1 R\u00e9alignement sommaire suffisant. (+34%)" + multStr;
                                case BURNS_CONTUSIONS ->
                                    s = "\u26a1 Chaleur superficielle att\u00e9nu\u00e9e. (+34%)" + multStr;
                                case NEURO_SHOCK ->
                                    s = "\u26a1 Oxyg\u00e8ne d'urgence administr\u00e9. (+34%)" + multStr;
                                default ->
                                    s = "\u26a1 D\u00e9sinfection superficielle r\u00e9ussie. (+34%)" + multStr;
                            }
                            resultMessage = s;
                        } else {
                            // Failure subtracts 5, and the clamp further down stops it at 0: a
                            // gauge of 3 becomes 0, not -2.
                            deltaGauge = -5;
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE ->
                                    s = "\u2716 Faux mouvement ! Spasme et d\u00e9placement du foyer. (-5%)"
                                            + multStr;
                                case BURNS_CONTUSIONS ->
                                    s = "\u2716 Refroidissement insuffisant, tissu toujours br\u00fblant. (-5%)"
                                            + multStr;
                                case NEURO_SHOCK ->
                                    s = "\u2716 Asynchronisme respiratoire, panique persistante. (-5%)"
                                            + multStr;
                                default -> s = "\u2716 \u00c9chec ! Mauvais geste ou zone non st\u00e9rile. (-5%)"
                                        + multStr;
                            }
                            resultMessage = s;
                        }
                        break;
                    // Action 1 is the only action that needs an item from the doctor's inventory.
                    case 1:
                        ItemStack medicalItem = findMedicalItem(doctor);
                        // Without an accepted item the handler replies with an error and stops, so
                        // the roll drawn above has no effect on gauge, step, sounds or narration.
                        if (medicalItem.isEmpty()) {
                            PacketDistributor.sendToPlayer(doctor,
                                    new UpdateMedicalTreatmentResultMessage(0, currentGauge, actionName,
                                            "\u00a7cMat\u00e9riel manquant : Aucun Bandage, Pl\u00e2tre ou Trousse de Soin !",
                                            false));
                            return;
                        }
                        // One item is consumed in each successful tier (roll 15 or more); the
                        // failure tier further down consumes nothing.
                        if (roll >= 60) {
                            deltaGauge = 35;
                            medicalItem.shrink(1);
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE ->
                                    s = "\u2605 Pl\u00e2tre impeccable ! Immobilisation rigide sans compression vasculaire."
                                            + multStr;
                                case BURNS_CONTUSIONS ->
                                    s = "\u2605 Pansement st\u00e9rile parfait ! Maintien doux et non-adh\u00e9rent."
                                            + multStr;
                                case NEURO_SHOCK ->
                                    s = "\u2605 Perfusion intraveineuse millim\u00e9tr\u00e9e ! D\u00e9bit th\u00e9rapeutique stabilis\u00e9."
                                            + multStr;
                                default ->
                                    s = "\u2605 Bandage parfait ! Compression id\u00e9ale sans garrot." + multStr;
                            }
                            resultMessage = s;
                        } else if (roll >= 30) {
                            deltaGauge = 34;
                            medicalItem.shrink(1);
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE -> s = "\u2714 Pl\u00e2tre bien moul\u00e9 et s\u00e9curis\u00e9." + multStr;
                                case BURNS_CONTUSIONS ->
                                    s = "\u2714 Pansement protecteur ajust\u00e9 avec douceur." + multStr;
                                case NEURO_SHOCK -> s = "\u2714 D\u00e9bit de perfusion r\u00e9gulier et apaisant."
                                        + multStr;
                                default -> s = "\u2714 Bandage bien ajust\u00e9 et s\u00e9curis\u00e9." + multStr;
                            }
                            resultMessage = s;
                        } else if (roll >= 15) {
                            // The lowest successful tier still uses up an item and adds 33.
                            deltaGauge = 33;
                            medicalItem.shrink(1);
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE -> s = "\u26a1 Pl\u00e2tre de maintien en place." + multStr;
                                case BURNS_CONTUSIONS -> s = "\u26a1 Pansement pos\u00e9 avec succ\u00e8s." + multStr;
                                case NEURO_SHOCK -> s = "\u26a1 Perfusion active et tol\u00e9r\u00e9e." + multStr;
                                default -> s = "\u26a1 Bandage protecteur pos\u00e9 avec succ\u00e8s." + multStr;
                            }
                            resultMessage = s;
                        } else {
                            // A failed application costs 10 gauge points and no item.
                            deltaGauge = -10;
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE ->
                                    s = "\u2716 \u00c9chec ! Pl\u00e2tre mal ajust\u00e9 ou trop l\u00e2che. (-10%)"
                                            + multStr;
                                case BURNS_CONTUSIONS ->
                                    s = "\u2716 Pression excessive, risque d'arrachement cutan\u00e9 ! (-10%)"
                                            + multStr;
                                case NEURO_SHOCK ->
                                    s = "\u2716 D\u00e9bit de perfusion instable ou bulle d'air ! (-10%)"
                                            + multStr;
                                default ->
                                    s = "\u2716 \u00c9chec ! Pression inad\u00e9quate ou bande d\u00e9t\u00e9rior\u00e9e. (-10%)"
                                            + multStr;
                            }
                            resultMessage = s;
                        }
                        break;
                    // Action 2 adds 35, 33 or 33 on success; its failure costs 15 gauge points and
                    // also damages the patient.
                    case 2:
                        if (roll >= 60) {
                            deltaGauge = 35;
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE ->
                                    s = "\u2605 R\u00e9duction magistrale ! Articulation r\u00e9embo\u00eet\u00e9e nette. (+35%)"
                                            + multStr;
                                case BURNS_CONTUSIONS ->
                                    s = "\u2605 Baume \u00e9tal\u00e9 \u00e0 la perfection ! Couverture apaisante int\u00e9grale. (+35%)"
                                            + multStr;
                                case NEURO_SHOCK ->
                                    s = "\u2605 R\u00e9flexes vifs et sym\u00e9triques ! Bilan neurologique optimal. (+35%)"
                                            + multStr;
                                default ->
                                    s = "\u2605 Suture d'expert ! Points millim\u00e9tr\u00e9s et bien nou\u00e9s. (+35%)"
                                            + multStr;
                            }
                            resultMessage = s;
                        } else if (roll >= 30) {
                            // Middle and low success both add 33; the stage floor applied after
                            // the switch lifts the result to at least 67.
                            deltaGauge = 33;
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE ->
                                    s = "\u2714 Traction efficace, os remis en position. (+33%)" + multStr;
                                case BURNS_CONTUSIONS ->
                                    s = "\u2714 Baume appliqu\u00e9 convenablement sur la surface. (+33%)"
                                            + multStr;
                                case NEURO_SHOCK ->
                                    s = "\u2714 R\u00e9activit\u00e9 nerveuse satisfaisante. (+33%)" + multStr;
                                default -> s = "\u2714 Suture r\u00e9guli\u00e8re et bien tenue. (+33%)"
                                        + multStr;
                            }
                            resultMessage = s;
                        } else if (roll >= 15) {
                            deltaGauge = 33;
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE -> s = "\u26a1 R\u00e9duction partielle maintenue. (+33%)"
                                        + multStr;
                                case BURNS_CONTUSIONS ->
                                    s = "\u26a1 Couche protectrice pos\u00e9e. (+33%)" + multStr;
                                case NEURO_SHOCK -> s = "\u26a1 R\u00e9flexes minimaux confirm\u00e9s. (+33%)"
                                        + multStr;
                                default -> s = "\u26a1 Points ferm\u00e9s avec succ\u00e8s. (+33%)" + multStr;
                            }
                            resultMessage = s;
                        } else {
                            deltaGauge = -15;
                            String s;
                            switch (protocol) {
                                case BONE_FRACTURE ->
                                    s = "\u2716 D\u00e9rapage lors de la r\u00e9duction, douleur aigu\u00eb ! (-15%)"
                                            + multStr;
                                case BURNS_CONTUSIONS ->
                                    s = "\u2716 Application rugueuse, frottement douloureux ! (-15%)" + multStr;
                                case NEURO_SHOCK -> s = "\u2716 Absence de r\u00e9action au stimulus, r\u00e9flexes ralentis ! (-15%)"
                                        + multStr;
                                default ->
                                    s = "\u2716 \u00c9chec critique ! D\u00e9rapage avec l'aiguille, vive douleur ! (-15%)"
                                            + multStr;
                            }
                            resultMessage = s;
                            // Generic damage of 1.0 health point is applied to the patient, and
                            // only in this failure tier of action 2.
                            patient.hurt(patient.damageSources().generic(), 1.0F);
                        }
                        break;
                }
                // The raw change is clamped to 0..100 first; the floors that follow can only raise
                // the value, never lower it.
                int newGauge = Math.max(0, Math.min(100, currentGauge + deltaGauge));
                // A successful step guarantees a minimum gauge for its stage
                if (message.actionType() == 0 && roll >= 15 && newGauge < 34) {
                    newGauge = 34;
                }
                // Gauge 34 after action 0, then action 2 with roll 40, gives 34+33 = 67. A
                // successful action 2 from gauge 0 gives 33, which this floor raises to 67.
                if (message.actionType() == 2 && roll >= 15 && newGauge < 67) {
                    newGauge = 67;
                }
                // This test uses the gauge as read before this action: a successful action 1 from
                // 50 or more jumps straight to 100 and finishes. Below 50 it keeps only its tier
                // gain, so 0 + 35 = 35.
                if (message.actionType() == 1 && roll >= 15 && currentGauge >= 50) {
                    newGauge = 100;
                }
                // Typical path: action 0 succeeds from 0 and gives 34, action 2 gives 67, and
                // action 1 sees 67 >= 50 and sets 100. Three successful steps in that order
                // therefore finish a treatment.
                boolean isFinished = newGauge >= 100;
                // The saved step records the last action that succeeded: 1 after action 0, 2 after
                // action 2, 3 after action 1. A failed roll or an unknown action writes back the
                // stored value unchanged.
                int currentSavedStep = patient.getPersistentData().getInt("MedicalTreatmentStep");
                int nextSavedStep = currentSavedStep;
                if (roll >= 15) {
                    if (message.actionType() == 0) {
                        nextSavedStep = 1;
                    } else if (message.actionType() == 2) {
                        nextSavedStep = 2;
                    } else if (message.actionType() == 1) {
                        nextSavedStep = 3;
                    }
                }
                // On completion both keys are removed rather than set to zero, so a later
                // treatment of this patient reads gauge 0 and step 0 again. Otherwise both are
                // written back for the next message to read.
                if (isFinished) {
                    patient.getPersistentData().remove("MedicalTreatmentGauge");
                    patient.getPersistentData().remove("MedicalTreatmentStep");
                } else {
                    patient.getPersistentData().putInt("MedicalTreatmentGauge", newGauge);
                    patient.getPersistentData().putInt("MedicalTreatmentStep", nextSavedStep);
                }
                // Passing null as the player plays the sound for everyone nearby, the doctor
                // included. Rolls of 30 and up get the leather-equip sound; lower rolls, including
                // the successful 15 to 29 band, get the hurt sound.
                doctor.level()
                        .playSound(null, doctor.getX(), doctor.getY(), doctor.getZ(),
                                roll >= 30 ? SoundEvents.ARMOR_EQUIP_LEATHER.value()
                                        : SoundEvents.PLAYER_HURT,
                                SoundSource.PLAYERS, 1.0F, 1.0F);
                // Narration uses roleplay names for both players, resolved the same way as the
                // fallback patient match above.
                String docName = StethoscopeItem.resolveRoleplayName(doctor);
                String patName = StethoscopeItem.resolveRoleplayName(patient);
                String endRpText = "";
                // The broadcast has three tiers per protocol and action (60 and up, 30 and up,
                // below 30), so a roll from 15 to 29 raises the gauge but gets the lowest line
                // here. The §6, §e and §7 codes colour the prefix gold, the names yellow and the
                // prose grey.
                switch (protocol) {
                    case BONE_FRACTURE:
                        switch (message.actionType()) {
                            case 0:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77r\u00e9aligne \u00e0 la perfection l'axe osseux de \u00a7e"
                                            + patName + "\u00a77, r\u00e9tablissant la continuit\u00e9 anatomique.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77corrige l'angulation de la fracture de \u00a7e" + patName
                                            + "\u00a77 avec fermet\u00e9 et m\u00e9thode.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77tente de r\u00e9aligner l'os fractur\u00e9 de \u00a7e"
                                            + patName + "\u00a77, provoquant un craquement douloureux et un spasme.";
                                }
                                break;
                            case 1:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77ach\u00e8ve un moulage pl\u00e2tr\u00e9 irr\u00e9prochable sur le membre de \u00a7e"
                                            + patName + "\u00a77, garantissant une consolidation optimale.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77applique et lisse le pl\u00e2tre de contention autour de \u00a7e"
                                            + patName + "\u00a77, assurant une immobilisation solide.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77pose le pl\u00e2tre de fa\u00e7on irr\u00e9guli\u00e8re sur \u00a7e"
                                            + patName + "\u00a77 : le maintien reste pr\u00e9caire.";
                                }
                                break;
                            case 2:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77ex\u00e9cute une r\u00e9duction de traction parfaite : un \u00ab CLAC \u00bb net retentit alors que l'articulation de \u00a7e"
                                            + patName + " \u00a77se r\u00e9embo\u00eete sans accroc.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77r\u00e9duit la luxation de \u00a7e" + patName
                                            + "\u00a77, ramenant la t\u00eate articulaire dans son logement.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77force excessivement sur l'articulation de \u00a7e" + patName
                                            + " \u00a77qui hurle de douleur sous la tension ligamentaire.";
                                }
                                break;
                        }
                        break;
                    case BURNS_CONTUSIONS:
                        switch (message.actionType()) {
                            case 0:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77neutralise totalement la surchauffe tissulaire de \u00a7e"
                                            + patName
                                            + "\u00a77 \u00e0 l'aide de compresses cryog\u00e8nes bien dos\u00e9es.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77apaise la sensation de br\u00fblure de \u00a7e" + patName
                                            + "\u00a77 par un refroidissement m\u00e9thodique.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77applique maladroitement les compresses sur \u00a7e" + patName
                                            + "\u00a77, sans parvenir \u00e0 chasser l'inflammation.";
                                }
                                break;
                            case 1:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77ajuste un pansement non-adh\u00e9rent avec une douceur remarquable sur \u00a7e"
                                            + patName
                                            + "\u00a77, pr\u00e9servant l'\u00e9piderme r\u00e9g\u00e9n\u00e9r\u00e9.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77fixe le pansement protecteur sur les cloques de \u00a7e"
                                            + patName + "\u00a77 sans pression excessive.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77serre trop le pansement sur les chairs br\u00fbl\u00e9es de \u00a7e"
                                            + patName + "\u00a77, \u00e9crasant les phlyct\u00e8nes fragiles.";
                                }
                                break;
                            case 2:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77nappe les tissus l\u00e9s\u00e9s de \u00a7e"
                                            + patName
                                            + "\u00a77 d'une \u00e9mulsion cicatrisante et de tulle gras hautement protecteur.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77recouvre les br\u00fblures de \u00a7e" + patName
                                            + "\u00a77 d'une couche uniforme de baume apaisant.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77frotte trop vigoureusement la zone \u00e0 vif de \u00a7e"
                                            + patName + "\u00a77, d\u00e9clenchant une vive br\u00fblure.";
                                }
                                break;
                        }
                        break;
                    case NEURO_SHOCK:
                        switch (message.actionType()) {
                            case 0:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77r\u00e9gule parfaitement le flux respiratoire de \u00a7e"
                                            + patName
                                            + "\u00a77 au masque d'oxyg\u00e8ne, stabilisant le pouls et dissipant l'anoxie.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77guide le souffle de \u00a7e" + patName
                                            + "\u00a77 et r\u00e9tablit une oxyg\u00e9nation ad\u00e9quate.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77tente de ventiler \u00a7e" + patName
                                            + "\u00a77, mais l'agitation et la panique compliquent l'oxyg\u00e9nation.";
                                }
                                break;
                            case 1:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77stabilise le d\u00e9bit de la perfusion de \u00a7e" + patName
                                            + "\u00a77 : le s\u00e9datif calme le syst\u00e8me nerveux et normalise la tension.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77amorce la perfusion intraveineuse de \u00a7e" + patName
                                            + "\u00a77 avec un d\u00e9bit r\u00e9gulier.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77r\u00e8gle mal la molette de perfusion sur \u00a7e" + patName
                                            + "\u00a77, provoquant un \u00e0-coup de pression.";
                                }
                                break;
                            case 2:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77constate une r\u00e9activit\u00e9 pupillaire bilat\u00e9rale parfaite chez \u00a7e"
                                            + patName
                                            + "\u00a77, confirmant l'absence d'engagement c\u00e9r\u00e9bral.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77\u00e9value avec succ\u00e8s les r\u00e9flexes photomoteurs de \u00a7e"
                                            + patName + "\u00a77.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77observe une lenteur pr\u00e9occupante des r\u00e9flexes neurologiques chez \u00a7e"
                                            + patName + "\u00a77.";
                                }
                                break;
                        }
                        break;
                    // Protocols not named above use these wound-care lines, matching the default
                    // branches of the result texts.
                    default:
                        switch (message.actionType()) {
                            case 0:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77d\u00e9sinfecte minutieusement chaque recoin de la plaie de \u00a7e"
                                            + patName
                                            + "\u00a77 avec une compresse st\u00e9rile, garantissant une asepsie impeccable.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77applique une solution antiseptique sur la plaie nettoy\u00e9e de \u00a7e"
                                            + patName + "\u00a77, \u00e9liminant les risques infectieux.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77tente de d\u00e9sinfecter la plaie de \u00a7e" + patName
                                            + "\u00a77, mais le geste impr\u00e9cis manque d'asepsie et provoque une vive br\u00fblure.";
                                }
                                break;
                            case 1:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77verrouille les attaches du bandage compressif sur \u00a7e"
                                            + patName
                                            + "\u00a77, maintenant une pression h\u00e9mostatique id\u00e9ale sans couper la circulation.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77ajuste et s\u00e9curise fermement le bandage autour de la plaie de \u00a7e"
                                            + patName + "\u00a77, assurant un maintien stable et protecteur.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77b\u00e2cle la pose du bandage sur \u00a7e" + patName
                                            + "\u00a77 : la bande trop serr\u00e9e forme un garrot risqu\u00e9.";
                                }
                                break;
                            case 2:
                                if (roll >= 60) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77r\u00e9alise une s\u00e9rie de n\u0153uds chirurgicaux parfaits sur la chair de \u00a7e"
                                            + patName
                                            + "\u00a77, refermant herm\u00e9tiquement la plaie avec une pr\u00e9cision d'expert.";
                                } else if (roll >= 30) {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77ligature et serre convenablement les points de suture sur la coupure de \u00a7e"
                                            + patName
                                            + "\u00a77, r\u00e9sorbant la b\u00e9ance cutan\u00e9e.";
                                } else {
                                    endRpText = "\u00a76[RP] \u00a7e" + docName
                                            + " \u00a77d\u00e9rape brutalement avec l'aiguille chirurgicale ! Une vive douleur transperce la chair de \u00a7e"
                                            + patName + " \u00a77qui g\u00e9mit de souffrance.";
                                }
                                break;
                        }
                        break;
                }
                // The text is empty only when actionType is outside 0..2, and then nothing is
                // broadcast.
                if (!endRpText.isEmpty()) {
                    StartMedicalActionMessage.broadcastRpMessage(doctor, Component.literal(endRpText));
                }
                // The completion line goes out after the step's own narration, so nearby players
                // read the final gesture before the outcome.
                if (isFinished) {
                    String finishRpText = "\u00a7a[RP] \u00a7e" + docName
                            + " \u00a7afinalise l'intervention : le protocole (" + protocol.getDisplayName()
                            + ") a \u00e9t\u00e9 men\u00e9 \u00e0 terme avec succ\u00e8s, l'\u00e9tat de \u00a7e"
                            + patName + " \u00a7aest enti\u00e8rement r\u00e9tabli !";
                    StartMedicalActionMessage.broadcastRpMessage(doctor, Component.literal(finishRpText));
                }
                // The doctor receives the computed roll, the gauge after clamping and floors, the
                // action name, the tier text and the finished flag. When finished the gauge sent
                // is 100, although the stored key has already been removed.
                PacketDistributor.sendToPlayer(doctor,
                        new UpdateMedicalTreatmentResultMessage(roll, newGauge, actionName, resultMessage, isFinished));
                if (isFinished) {
                    // Completion rewards follow the reply: bleeding is removed if present, and the
                    // patient is healed by 8 health points.
                    boolean isBleeding = patient.hasEffect(EryndorrpCoreModMobEffects.BLEEDING);
                    if (isBleeding) {
                        patient.removeEffect(EryndorrpCoreModMobEffects.BLEEDING);
                    }
                    patient.heal(8.0F);
                    // The consequences mod is optional, so its types are reached only after
                    // ModList reports it loaded.
                    if (ModList.get().isLoaded("eryndorrp_consequences")) {
                        try {
                            // The mod's data is read from the patient; a null value or one without
                            // any consequence skips both the cleanup and the sync.
                            PlayerConsequences playerCons = patient.getData(EryndorRPConsequencesMod.PLAYER_CONSEQUENCES.get());
                            if (playerCons != null && playerCons.hasAny()) {
                                // A completed treatment clears consequences whose roll is at most 77
                                List<UUID> toRemove = new ArrayList<>();
                                // Matching ids are gathered in one pass and removed in a second,
                                // so the loop never removes from the collection it is walking.
                                for (ConsequenceData cData : playerCons.getActiveConsequences()) {
                                    if (cData.getRoll() <= 77) {
                                        toRemove.add(cData.getId());
                                    }
                                }
                                for (UUID id : toRemove) {
                                    playerCons.removeConsequence(id);
                                }
                                // After removal, effects are recomputed. The whole consequence
                                // state is then serialised once, and that one tag goes to both the
                                // patient and the doctor, so both clients match the server.
                                EffectsHelper.updatePlayerEffects(patient);
                                CompoundTag syncTag = playerCons.serializeNBT(patient.registryAccess());
                                PacketDistributor.sendToPlayer(patient,
                                        new ConsequenceSyncMessage(patient.getUUID(), syncTag));
                                PacketDistributor.sendToPlayer(doctor,
                                        new ConsequenceSyncMessage(patient.getUUID(), syncTag));
                            }
                        } catch (Exception e) {
                        }
                    }
                    // A level-up sound at pitch 1.2, audible to everyone nearby, marks completion.
                    doctor.level().playSound(null, doctor.getX(), doctor.getY(), doctor.getZ(),
                            SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.2F);
                }
            }
        });
    }

    /**
     * Scans inventory slots in index order and returns the first stack that is any of the five
     * accepted medical items; a later slot is never checked once one matches.
     */
    private static ItemStack findMedicalItem(ServerPlayer doctor) {
        for (int i = 0; i < doctor.getInventory().getContainerSize(); i++) {
            ItemStack stack = doctor.getInventory().getItem(i);
            // The returned stack is the inventory's own stack, so the caller's shrink(1) removes
            // the item from the inventory itself.
            if (stack.is(EryndorrpCoreModItems.HEMOSTATIC_BAND.get()) || stack.is(EryndorrpCoreModItems.BANDAGE.get())
                    || stack.is(EryndorrpCoreModItems.FIRST_AID_KIT.get())
                    || stack.is(EryndorrpCoreModItems.ANTIBIOTIC_BAND.get())
                    || stack.is(EryndorrpCoreModItems.MEDICAL_KIT.get()))
                return stack;
        }
        // No accepted item in any slot: EMPTY makes isEmpty() true, which the caller treats as
        // missing equipment.
        return ItemStack.EMPTY;
    }
}
