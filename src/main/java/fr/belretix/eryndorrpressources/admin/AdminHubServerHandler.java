/*
 * Serves the operator-only admin hub, either by building a snapshot of server and roleplay state
 * for the client or by applying one action the client sends back. openHub and handleAction both
 * require permission level 2. openHub sends a fresh snapshot, and handleAction applies the chosen
 * action and then always sends another snapshot. The snapshot mixes server-wide values (the
 * blood-rain flag, knockout config, coma tolerance, knockout and player counts, the balise name)
 * with the requesting admin's own staff-spy, inventory-lock and edit flags. Several "all players"
 * toggles work out their new state from those per-admin flags.
 */
package fr.belretix.eryndorrpressources.admin;

import fr.belretix.eryndorrpcore.command.BloodRainCommand;
import fr.belretix.eryndorrpcore.config.RPKnockoutConfig;
import fr.belretix.eryndorrpcore.idcard.BaliseEditPermissionService;
import fr.belretix.eryndorrpcore.idcard.BaliseGlobalNameService;
import fr.belretix.eryndorrpcore.idcard.BaliseInventoryLockService;
import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.knockout.KnockoutManager;
import fr.belretix.eryndorrpcore.profile.ProfileService;
import fr.belretix.eryndorrpcore.system.StaffSpyManager;
import fr.belretix.eryndorrpressources.mining.GlobalResourceData;
import fr.belretix.eryndorrpressources.network.AdminHubActionPayload;
import fr.belretix.eryndorrpressources.network.OpenAdminHubPayload;
import fr.belretix.eryndorrpressources.network.OpenGlobalResourcePayload;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class AdminHubServerHandler {

    /**
     * Opens the hub only for permission level 2 and up. A lower player gets a chat refusal and no
     * packet.
     */
    public static void openHub(ServerPlayer player) {
        if (!player.hasPermissions(2)) {
            player.sendSystemMessage(Component.literal("§cVous n'avez pas la permission d'ouvrir le panneau d'administration."));
            return;
        }
        
        OpenAdminHubPayload payload = createPayload(player);
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * Builds the snapshot from current live values on every call, so calling it again after a
     * change reflects that change. It reads server-wide state, plus the last three flags, which
     * come from this admin only, not from every player.
     */
    public static OpenAdminHubPayload createPayload(ServerPlayer player) {
        // 1. Données des ressources
        GlobalResourceData resourceData = GlobalResourceData.get(player.serverLevel());
        OpenGlobalResourcePayload resPayload = OpenGlobalResourcePayload.fromData(resourceData);
        
        // 2. Paramètres RP
        boolean bloodRain = BloodRainCommand.isBloodRainActive;
        // Coma tolerance is read per server, and the other knockout settings come from the shared
        // config values.
        int trauma = HeadTraumaTracker.getComaTolerance(player.server);
        boolean ko = RPKnockoutConfig.ENABLE_KNOCKOUT.get();
        int downedTimer = RPKnockoutConfig.DOWNED_TIMER_SECONDS.get();
        boolean bleedAccel = RPKnockoutConfig.BLEEDING_ACCELERATES_TIMER.get();
        
        // Counts the knockouts KnockoutManager reports as active, which is not the number of
        // players on the server.
        int downedCount = KnockoutManager.getActiveKnockouts().size();
        int count = player.server.getPlayerList().getPlayerCount();
        
        // 3. Identifiant global de la balise
        String baliseName = BaliseGlobalNameService.getDisplayName(player.server);
        
        // 4. Système & configuration balises
        boolean staffSpy = StaffSpyManager.isStaffSpyActive(player);
        boolean invLocked = BaliseInventoryLockService.isLocked(player);
        boolean editAllowed = BaliseEditPermissionService.canEdit(player);
        
        return new OpenAdminHubPayload(
            resPayload, bloodRain, trauma, ko, downedTimer, bleedAccel,
            downedCount, count, baliseName, staffSpy, invLocked, editAllowed
        );
    }

    /**
     * Unlike openHub, a player without permission is dropped silently, with no message and no
     * refreshed snapshot.
     */
    public static void handleAction(ServerPlayer player, AdminHubActionPayload action) {
        if (!player.hasPermissions(2)) return;
        
        int id = action.actionId();
        switch (id) {
            case AdminHubActionPayload.ACTION_TOGGLE_BLOOD_RAIN -> {
                // Blood rain is toggled on the overworld no matter which level the admin is in.
                ServerLevel level = player.server.overworld();
                if (BloodRainCommand.isBloodRainActive) {
                    BloodRainCommand.disableBloodRain(level, false);
                    // After disabling, clear weather is forced for 6000 ticks (five minutes at 20
                    // ticks per second) with no rain or thunder.
                    level.setWeatherParameters(6000, 0, false, false);
                    player.sendSystemMessage(Component.literal("§7[Admin] §cPluie de sang désactivée (Ciel dégagé)."));
                } else {
                    // Lancement de la commande standard du mod
                    player.getServer().getCommands().performPrefixedCommand(
                        player.createCommandSourceStack(), 
                        "weather blood"
                    );
                }
            }
            case AdminHubActionPayload.ACTION_HEAL_ALL_TRAUMA -> {
                // For every online player, including the admin, trauma is healed by 100 percent,
                // health is set to maximum and bleeding is cleared.
                for (ServerPlayer target : player.server.getPlayerList().getPlayers()) {
                    HeadTraumaTracker.healTraumaPercent(target, 100);
                    target.setHealth(target.getMaxHealth());
                    KnockoutManager.clearBleeding(target);
                }
                player.sendSystemMessage(Component.literal("§7[Admin] §aTous les joueurs ont été soignés, hémorragies stoppées et traumas remis à 0."));
            }
            case AdminHubActionPayload.ACTION_SET_COMA_TOLERANCE -> {
                // Rounds the requested value and clamps it to 1..20. For example, 25.6 rounds to
                // 26 and becomes 20, and 0.4 rounds to 0 and becomes 1.
                int newTol = Math.max(1, Math.min(20, (int)Math.round(action.value())));
                HeadTraumaTracker.setComaTolerance(newTol, player.server);
                player.sendSystemMessage(Component.literal("§7[Admin] §bTolérance au coma définie sur : §e" + newTol));
            }
            case AdminHubActionPayload.ACTION_TOGGLE_KNOCKOUT -> {
                boolean currentKo = RPKnockoutConfig.ENABLE_KNOCKOUT.get();
                // Flips the stored value, then SPEC.save() is called so the flipped value is saved
                // with the config as well as being set.
                RPKnockoutConfig.ENABLE_KNOCKOUT.set(!currentKo);
                RPKnockoutConfig.SPEC.save();
                player.sendSystemMessage(Component.literal("§7[Admin] §6Système de KO : " + (!currentKo ? "§aACTIVÉ" : "§cDÉSACTIVÉ")));
            }
            case AdminHubActionPayload.ACTION_SET_DOWNED_TIMER -> {
                // Clamps to 10..3600 seconds after rounding. For example, 5 becomes 10 and 7200
                // becomes 3600.
                int newSeconds = Math.max(10, Math.min(3600, (int)Math.round(action.value())));
                RPKnockoutConfig.DOWNED_TIMER_SECONDS.set(newSeconds);
                RPKnockoutConfig.SPEC.save();
                player.sendSystemMessage(Component.literal("§7[Admin] §bDurée d'agonie (timer KO) définie sur : §e" + newSeconds + "s"));
            }
            case AdminHubActionPayload.ACTION_REVIVE_ALL -> {
                int count = 0;
                for (ServerPlayer target : player.server.getPlayerList().getPlayers()) {
                    // Only knocked-out players are revived, and the admin is passed as the
                    // reviver. The count decides which of the two summary messages the admin gets.
                    if (KnockoutManager.isKnockedOut(target)) {
                        KnockoutManager.reviveAndCure(target, player);
                        target.sendSystemMessage(Component.literal("§d[REVIVE] §aVous avez été réanimé par §e" + player.getScoreboardName() + "§a."));
                        count++;
                    }
                }
                if (count > 0) {
                    player.sendSystemMessage(Component.literal("§7[Admin] §a" + count + " joueur(s) au sol réanimé(s) avec succès."));
                } else {
                    player.sendSystemMessage(Component.literal("§7[Admin] §eAucun joueur n'est actuellement au sol."));
                }
            }
            case AdminHubActionPayload.ACTION_HEAL_SELF_TRAUMA -> {
                HeadTraumaTracker.healTraumaPercent(player, 100);
                player.setHealth(player.getMaxHealth());
                KnockoutManager.clearBleeding(player);
                player.sendSystemMessage(Component.literal("§7[Admin] §aVos traumatismes et hémorragies ont été entièrement soignés."));
            }
            case AdminHubActionPayload.ACTION_TOGGLE_BLEEDING_ACCEL -> {
                boolean currentBleed = RPKnockoutConfig.BLEEDING_ACCELERATES_TIMER.get();
                RPKnockoutConfig.BLEEDING_ACCELERATES_TIMER.set(!currentBleed);
                RPKnockoutConfig.SPEC.save();
                player.sendSystemMessage(Component.literal("§7[Admin] §bAccélération KO par hémorragie : " + (!currentBleed ? "§aACTIVÉE" : "§cDÉSACTIVÉE")));
            }
            case AdminHubActionPayload.ACTION_SET_BALISE_SERVER_NAME -> {
                // A null or blank name is ignored with no feedback. Otherwise the trimmed name is
                // stored, and the message shows the value setDisplayName returns rather than the
                // raw input.
                String newName = action.extra();
                if (newName != null && !newName.trim().isEmpty()) {
                    String updated = BaliseGlobalNameService.setDisplayName(player.server, newName.trim());
                    player.sendSystemMessage(Component.literal("§7[Admin] §aNom global de la balise défini sur : §e" + updated));
                }
            }
            case AdminHubActionPayload.ACTION_GIVE_BALISE_SELF -> {
                ItemStack balise = new ItemStack(EryndorrpCoreModItems.BALISE.get());
                // If the inventory has no room, the balise is dropped at the player instead of
                // being lost.
                if (!player.getInventory().add(balise)) {
                    player.drop(balise, false);
                }
                player.sendSystemMessage(Component.literal("§7[Admin] §aUne Balise d'Identité vous a été remise."));
            }
            case AdminHubActionPayload.ACTION_TOGGLE_INVENTORY_LOCK_ALL -> {
                // The new state is the inverse of the admin's own lock state, not of each
                // target's. Every online player, the admin included, ends up with the same value.
                // For example, if the admin is unlocked, everyone becomes locked.
                boolean currentlyLocked = BaliseInventoryLockService.isLocked(player);
                boolean newLockState = !currentlyLocked;
                for (ServerPlayer target : player.server.getPlayerList().getPlayers()) {
                    BaliseInventoryLockService.setLocked(target, newLockState);
                    // Passing true shows the notice on each target's action bar rather than in
                    // chat.
                    target.displayClientMessage(Component.literal("§eVerrouillage de la balise inventaire: " + (newLockState ? "§aactivé" : "§cdésactivé")), true);
                }
                player.sendSystemMessage(Component.literal("§7[Admin] §bVerrouillage balise inventaire (slot 8) : " + (newLockState ? "§aACTIVÉ POUR TOUS" : "§cDÉSACTIVÉ POUR TOUS")));
            }
            case AdminHubActionPayload.ACTION_TOGGLE_BALISE_EDIT_ALL -> {
                // This follows the same rule as the lock toggle: the admin's current edit
                // permission decides the single new state that is applied to everyone online.
                boolean currentlyCanEdit = BaliseEditPermissionService.canEdit(player);
                boolean newEditState = !currentlyCanEdit;
                for (ServerPlayer target : player.server.getPlayerList().getPlayers()) {
                    BaliseEditPermissionService.setCanEdit(target, newEditState);
                    target.displayClientMessage(Component.literal("§eModification de votre balise: " + (newEditState ? "§aautorisée" : "§cinterdite")), true);
                }
                player.sendSystemMessage(Component.literal("§7[Admin] §bPermission d'édition des balises : " + (newEditState ? "§aAUTORISÉE POUR TOUS" : "§cVERROUILLÉE POUR TOUS")));
            }
            case AdminHubActionPayload.ACTION_TOGGLE_STAFF_SPY -> {
                // Staff spy is per admin. toggleStaffSpy returns the resulting state, which the
                // message reports.
                boolean enabled = StaffSpyManager.toggleStaffSpy(player);
                player.sendSystemMessage(Component.literal("§7[Admin] §bStaff Spy (espionnage RP) : " + (enabled ? "§aACTIVÉ" : "§cDÉSACTIVÉ")));
            }
            case AdminHubActionPayload.ACTION_SYNC_ALL_BALISES -> {
                int synced = 0;
                for (ServerPlayer target : player.server.getPlayerList().getPlayers()) {
                    // For each online player, the active profile is reloaded and the inventory is
                    // marked changed. broadcastFullState then resends the whole open container so
                    // the client sees the reloaded items. synced ends up equal to the online
                    // player count.
                    ProfileService.loadActiveProfileOnRespawn(target);
                    target.getInventory().setChanged();
                    target.containerMenu.broadcastFullState();
                    synced++;
                }
                player.sendSystemMessage(Component.literal("§7[Admin] §aSynchronisation des balises effectuée pour §e" + synced + " §ajoueur(s)."));
            }
            // Unknown action ids change nothing, but they still reach the refresh below.
            default -> {
            }
        }
        
        // Synchroniser et rafraichir l'hub ouvert sur l'action de l'admin
        PacketDistributor.sendToPlayer(player, createPayload(player));
    }
}
