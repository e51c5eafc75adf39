package fr.belretix.eryndorrpcore.effect;

import fr.belretix.eryndorrpcore.command.BloodRainCommand;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Surveille l'environnement des joueurs pour déclencher l'effet défavorable "Trempé de Sang"
 * s'ils sont exposés à une pluie de sang lors d'un événement.
 */
@EventBusSubscriber(modid = "eryndorrp_core")
public final class RainEffectHandler {

    private RainEffectHandler() {}

    /**
     * Applies Blood Soaked while a blood rain is active in the player's dimension and rain reaches
     * them.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        // On vérifie l'exposition seulement une fois par seconde (20 ticks)
        if (player.tickCount % 20 != 0) return;

        // Compares the level key by reference to the stored active key.
        if (BloodRainCommand.isBloodRainActive && player.level().dimension() == BloodRainCommand.activeLevelKey) {
            if (isInRain(player)) {
                // On applique ou actualise l'effet Trempé de Sang pour 5 secondes (100 ticks)
                player.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.BLOOD_SOAKED, 100, 0, true, false, true));
            }
        }
    }

    /**
     * Checks rain at the feet and at the top of the bounding box so partial cover still counts.
     */
    private static boolean isInRain(ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        return player.level().isRainingAt(pos) || player.level().isRainingAt(net.minecraft.core.BlockPos.containing(player.getX(), player.getBoundingBox().maxY, player.getZ()));
    }
}
