/*
 * Keeps a server-wide boolean gamerule that is rerolled once per in-game day and pushes its value
 * to clients. Registering the rule attaches a change callback that stores the value in a static
 * field and sends an update message to every online player, while players who log in later are
 * sent the current value on their own. The last rolled day is shared static state: it is loaded
 * from overworld saved data when the overworld loads and written back after each roll, so a
 * restart within the same day does not reroll.
 */
package fr.belretix.eryndorrpcore.system;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Gestionnaire du système de luck Map Scramble.
 * Gère la Gamerule "mapScrambled" et la synchronisation avec les clients.
 */
@EventBusSubscriber
public final class MapScrambleManager {

    private MapScrambleManager() {}

    // La Gamerule partagée par tout le monde
    public static final GameRules.Key<GameRules.BooleanValue> RULE_MAP_SCRAMBLED = 
            GameRules.register("mapScrambled", GameRules.Category.MISC, 
            GameRules.BooleanValue.create(false, (server, rule) -> {
                // Quand la gamerule change, on prévient immédiatement tous les joueurs
                boolean scrambled = rule.get();
                // Set before the loop, so the static value changes even when no players are
                // online.
                isMapScrambledClient = scrambled;
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p, new fr.belretix.eryndorrpcore.network.map.MapScrambleUpdateMessage(scrambled));
                }
            }));

    /**
     * Starts false to match the rule's default value.
     */
    public static boolean isMapScrambledClient = false;

    /**
     * -1 differs from day 0 and every later day, so if no saved value has been loaded the first
     * tick triggers a roll.
     */
    public static long lastDayChecked = -1;

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only the joining player is sent the value here; players already online get it
            // through the change callback.
            boolean scrambled = player.level().getGameRules().getBoolean(RULE_MAP_SCRAMBLED);
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, new fr.belretix.eryndorrpcore.network.map.MapScrambleUpdateMessage(scrambled));
        }
    }

    @SubscribeEvent
    public static void onLevelLoad(net.neoforged.neoforge.event.level.LevelEvent.Load event) {
        // Only the overworld holds the saved day, which matches the level the tick handler reads
        // the time from.
        if (event.getLevel() instanceof ServerLevel level && level.dimension() == Level.OVERWORLD) {
            fr.belretix.eryndorrpcore.world.MapScrambleWorldData data = level.getDataStorage().computeIfAbsent(
                    new net.minecraft.world.level.saveddata.SavedData.Factory<>(
                            fr.belretix.eryndorrpcore.world.MapScrambleWorldData::new,
                            fr.belretix.eryndorrpcore.world.MapScrambleWorldData::load,
                            net.minecraft.util.datafix.DataFixTypes.LEVEL),
                    "eryndorrp_map_scramble"
            );
            // Restoring the saved day keeps the tick handler from rerolling a day that was already
            // rolled before the restart.
            lastDayChecked = data.lastDayChecked;
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        ServerLevel overworld = server.overworld();
        
        // Chaque fois qu'une nouvelle journée Minecraft commence
        long currentTime = overworld.getDayTime();
        // Example: a day time of 50000 gives day 2, and 72000 starts day 3.
        long currentDay = currentTime / 24000L;

        // The test is inequality rather than greater-than, so setting the time back to an earlier
        // day also triggers a roll.
        if (currentDay != lastDayChecked) {
            // Updated before rolling, so the roll happens once per day change and not on every
            // tick of that day.
            lastDayChecked = currentDay;

            // 75% de chance
            boolean shouldScramble = overworld.random.nextFloat() < 0.75f;
            
            // On modifie la gamerule -> Tous les joueurs sont prévenus
            overworld.getGameRules().getRule(RULE_MAP_SCRAMBLED).set(shouldScramble, server);
            
            // Sauvegarde l'état dans le monde
            fr.belretix.eryndorrpcore.world.MapScrambleWorldData data = overworld.getDataStorage().computeIfAbsent(
                    new net.minecraft.world.level.saveddata.SavedData.Factory<>(
                            fr.belretix.eryndorrpcore.world.MapScrambleWorldData::new,
                            fr.belretix.eryndorrpcore.world.MapScrambleWorldData::load,
                            net.minecraft.util.datafix.DataFixTypes.LEVEL),
                    "eryndorrp_map_scramble"
            );
            // Uses the same saved data key as onLevelLoad, so the next load reads back this day.
            data.lastDayChecked = lastDayChecked;
            // Marks the data as changed so it is written at the next world save.
            data.setDirty();
        }
    }
}
