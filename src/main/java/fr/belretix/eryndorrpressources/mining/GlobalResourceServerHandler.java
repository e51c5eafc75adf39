package fr.belretix.eryndorrpressources.mining;

import fr.belretix.eryndorrpressources.command.DepositCommand;
import fr.belretix.eryndorrpressources.network.GlobalResourceActionPayload;
import fr.belretix.eryndorrpressources.network.OpenGlobalResourcePayload;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Gestionnaire serveur pour le panneau Ressources Globales.
 */
public class GlobalResourceServerHandler {

    /**
     * Ouvre le panneau de ressources globales pour un joueur (OP 2 requis).
     */
    public static void openGui(ServerPlayer player) {
        // Permission level 2 is checked on the server; the client's own gate does not count.
        if (!player.hasPermissions(2)) {
            player.displayClientMessage(Component.literal("§c❌ Permission administrateur requise (OP 2)."), true);
            return;
        }
        GlobalResourceData data = GlobalResourceData.get(player.serverLevel());
        PacketDistributor.sendToPlayer(player, OpenGlobalResourcePayload.fromData(data));
    }

    /**
     * Traite une action émise depuis le client (action packet).
     */
    public static void handleAction(ServerPlayer player, GlobalResourceActionPayload payload) {
        // Checked again here because action packets can be sent without the panel being opened.
        if (!player.hasPermissions(2)) {
            player.displayClientMessage(Component.literal("§c❌ Action non autorisée (OP 2 requis)."), true);
            return;
        }

        GlobalResourceData data = GlobalResourceData.get(player.serverLevel());

        // Action ids are a protocol shared with the client panel; changing a number breaks the
        // mapping. Unknown ids do nothing but still resend the state.
        switch (payload.actionId()) {
            case GlobalResourceActionPayload.ACTION_ADD_RESERVE -> // Ajouter Réserve
                    data.addGlobalReserve(payload.value());
            case GlobalResourceActionPayload.ACTION_RESET_RESERVE -> // Restauration complète
            {
                data.setGlobalReserve(100.0);
                data.setActiveDepleted(0);
            }
            case GlobalResourceActionPayload.ACTION_TOGGLE_FREEZE -> // Toggle gel
                    data.setFrozen(!data.isFrozen());
            // Adds one hour's rate at once, without touching the recovery clock.
            case GlobalResourceActionPayload.ACTION_TRIGGER_RECOVERY -> // Forcer Récupération (+1h simulée)
                    data.addGlobalReserve(data.getRecoveryPerHour());
            // The 500 value is passed to the reset command along with the player's position.
            case GlobalResourceActionPayload.ACTION_REGEN_ALL -> {
                // Réinitialisation des gisements autour du joueur
                DepositCommand.executeResetDirect(
                        player.serverLevel(),
                        player.blockPosition(),
                        500
                );
            }
            case GlobalResourceActionPayload.ACTION_CHANGE_STD_CD -> {
                // Ajuster délai standard de base
                int cur = data.getStandardBaseDelayMinutes();
                // Fractional steps are cut off after adding. Example: 30 + 0.5 gives 30.
                data.setStandardBaseDelayMinutes((int) Math.max(1.0, cur + payload.value()));
            }
            case GlobalResourceActionPayload.ACTION_CHANGE_RED_CD -> {
                // Ajuster délai rouge de base
                int cur = data.getRedCobaltBaseDelayMinutes();
                data.setRedCobaltBaseDelayMinutes((int) Math.max(1.0, cur + payload.value()));
            }
            case GlobalResourceActionPayload.ACTION_CHANGE_MAX_MULT -> {
                // Ajuster multiplicateur maximum
                double cur = data.getMaxMultiplier();
                data.setMaxMultiplier(Math.max(1.0, cur + payload.value()));
            }
            case GlobalResourceActionPayload.ACTION_CHANGE_RECOVERY -> {
                // Ajuster taux de récupération (Rec/h)
                double cur = data.getRecoveryPerHour();
                data.setRecoveryPerHour(Math.max(0.0, cur + payload.value()));
            }
            case GlobalResourceActionPayload.ACTION_CHANGE_DEPLETION -> {
                // Ajuster coût d'épuisement du type donné par extra (ex: "coal_stone")
                double cur = data.getDepletionCost(payload.extra());
                // An unknown id reads the default of 0.5, and the setter then ignores it.
                data.setDepletionCost(payload.extra(), Math.max(0.0, cur + payload.value()));
            }
            default -> {
            }
        }

        // Renvoyer l'état mis à jour au client
        PacketDistributor.sendToPlayer(player, OpenGlobalResourcePayload.fromData(data));
    }
}
