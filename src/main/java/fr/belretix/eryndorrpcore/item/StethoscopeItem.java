/*
 * Runs a medical examination when one player uses this item on another, on the server only. It
 * collects the patient's health, a blood level derived from it, bleeding status, optional
 * consequence entries and two treatment counters from persistent data. These go in one packet to
 * the examiner, and each side gets a chat line. resolveRoleplayName picks the name shown for both
 * patient and doctor by trying several sources in turn. On the client, or when either side is not
 * a server player, the interaction passes.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpconsequences.EryndorRPConsequencesMod;
import fr.belretix.eryndorrpconsequences.consequence.ConsequenceData;
import fr.belretix.eryndorrpconsequences.consequence.PlayerConsequences;
import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.idcard.IdCardService;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.network.EryndorrpCoreModVariables;
import fr.belretix.eryndorrpcore.network.medical.OpenMedicalInspectionMessage;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

public class StethoscopeItem extends Item {

    public StethoscopeItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Returns the first usable name from a fixed chain: the profile name, then the balise's
     * RoleplayName tag, then its FirstName and LastName joined, then the RoleplayName player
     * variable, and last the profile name again or the scoreboard name. A null player yields an
     * empty string.
     */
    public static String resolveRoleplayName(ServerPlayer player) {
        if (player == null) return "";
        String rpName = ProfileService.getRoleplayName(player);
        // A profile name equal to the scoreboard name is treated as unset here, so the balise and
        // the variables are tried first. It is still preferred over the scoreboard name in the
        // last step.
        if (rpName != null && !rpName.isBlank() && !rpName.equals(player.getScoreboardName())) {
            return rpName;
        }
        ItemStack balise = HeadTraumaTracker.findOwnedBalise(player);
        if (!balise.isEmpty()) {
            CompoundTag tag = IdCardService.getCustomTagCopy(balise);
            if (tag.contains("RoleplayName") && !tag.getString("RoleplayName").isBlank()) {
                // Double quotes are stripped from the tagged name before it is returned.
                return tag.getString("RoleplayName").replace("\"", "");
            }
            String fn = tag.getString("FirstName");
            String ln = tag.getString("LastName");
            if (!fn.isBlank() || !ln.isBlank()) {
                // With only one part set, trim drops the extra space, so an empty first name and
                // "Doe" give "Doe".
                return (fn + " " + ln).trim();
            }
        }
        EryndorrpCoreModVariables.PlayerVariables vars = player.getData(EryndorrpCoreModVariables.PLAYER_VARIABLES);
        // A value made of just two double quotes counts as empty, like a blank one.
        if (vars != null && vars.RoleplayName != null && !vars.RoleplayName.isBlank() && !vars.RoleplayName.equals("\"\"")) {
            return vars.RoleplayName.replace("\"", "");
        }
        return rpName != null && !rpName.isBlank() ? rpName : player.getScoreboardName();
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player doctor, LivingEntity target, InteractionHand hand) {
        if (!doctor.level().isClientSide() && target instanceof ServerPlayer patient && doctor instanceof ServerPlayer serverDoctor) {

            float health = patient.getHealth();
            float maxHealth = patient.getMaxHealth();

            // Resolve roleplay names
            String displayName = resolveRoleplayName(patient);
            String doctorName = resolveRoleplayName(serverDoctor);

            boolean isBleeding = patient.hasEffect(EryndorrpCoreModMobEffects.BLEEDING);
            // Health as a percentage of max health, clamped to 0..100. A max below 1 is treated as
            // 1, so division by zero cannot happen. Example: 15 of 20 gives 75.0.
            double bloodLevel = Math.max(0.0, Math.min(100.0, (health / Math.max(1.0F, maxHealth)) * 100.0));

            // 1. Gather active consequences from EryndorRP mods
            List<OpenMedicalInspectionMessage.ConsequenceInfo> consequences = new ArrayList<>();
            // Consequence data is read only when that mod is loaded. An exception stops the loop
            // but keeps the entries already added.
            if (ModList.get().isLoaded("eryndorrp_consequences")) {
                try {
                    PlayerConsequences playerCons = patient.getData(EryndorRPConsequencesMod.PLAYER_CONSEQUENCES.get());
                    if (playerCons != null && playerCons.hasAny()) {
                        for (ConsequenceData data : playerCons.getActiveConsequences()) {
                            // Entries with a roll above 77 are left out of the report.
                            if (data.getRoll() > 77) {
                                continue;
                            }
                            consequences.add(new OpenMedicalInspectionMessage.ConsequenceInfo(
                                    data.getTitle(),
                                    data.getDescription(),
                                    data.getRpEffects(),
                                    data.getCategory(),
                                    data.getRoll()
                            ));
                        }
                    }
                } catch (Exception e) {
                    // Consequences are optional; keep whatever was gathered
                }
            }

            // Missing keys read as 0, so an untreated patient shows 0 for both counters.
            int treatmentGauge = patient.getPersistentData().getInt("MedicalTreatmentGauge");
            int treatmentStep = patient.getPersistentData().getInt("MedicalTreatmentStep");

            // 2. Build and transmit packet
            OpenMedicalInspectionMessage packet = new OpenMedicalInspectionMessage(
                    displayName,
                    health,
                    maxHealth,
                    bloodLevel,
                    isBleeding,
                    consequences,
                    treatmentGauge,
                    treatmentStep
            );

            // Only the examining doctor receives the inspection data; the patient gets just the
            // chat line below.
            PacketDistributor.sendToPlayer(serverDoctor, packet);

            // Medical Chat Messages
            serverDoctor.sendSystemMessage(Component.literal("§a[Auscultation] Examen médical de §e" + displayName + " §atermin\u00e9."));
            patient.sendSystemMessage(Component.literal("§7[RP] Le docteur §e" + doctorName + " §7ausculte votre poitrine avec un stéthoscope."));

            // SUCCESS only on the server path above; every client-side call and any non-player
            // target falls through to PASS.
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("§7Faites un §eClic Droit §7sur un joueur pour ausculter sa poitrine et d\u00e9celer ses blessures et cons\u00e9quences m\u00e9dicales."));
    }
}
