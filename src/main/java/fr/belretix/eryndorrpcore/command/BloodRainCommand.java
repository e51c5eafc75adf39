/*
 * Adds a "blood" subcommand to /weather that starts rain in the overworld, marks it as blood rain
 * and notifies clients with BloodRainUpdateMessage packets. The on/off state and the affected
 * dimension live in public static fields; saveWorldData copies them into the overworld's saved
 * data and onLevelLoad reads them back. The login, respawn and dimension-change handlers resend
 * the state to players entering the active level. The tick handler ends blood rain once that level
 * stops raining.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import fr.belretix.eryndorrpcore.network.bloodrain.BloodRainUpdateMessage;
import fr.belretix.eryndorrpcore.world.BloodRainWorldData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.TimeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber
public final class BloodRainCommand {
   public static boolean isBloodRainActive = false;
   // Set while this command changes the weather itself
   public static boolean isSettingBloodRain = false;
   /**
    * Dimension where blood rain runs; setBloodRain stores the overworld's key and disableBloodRain
    * resets it to null.
    */
   public static ResourceKey<Level> activeLevelKey = null;

   private BloodRainCommand() {
   }

   @SubscribeEvent
   public static void registerCommand(RegisterCommandsEvent event) {
      CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
      // The existing weather node is looked up and extended, so nothing is registered if it is
      // absent when this event runs.
      LiteralCommandNode<CommandSourceStack> weatherNode = (LiteralCommandNode<CommandSourceStack>)dispatcher.getRoot().getChild("weather");
      if (weatherNode != null) {
         // Needs permission level 2; the bare form passes -1 so a random length is drawn, while an
         // explicit time is at least one tick.
         LiteralArgumentBuilder<CommandSourceStack> bloodBuilder = Commands.literal("blood").requires(source -> source.hasPermission(2))
               .executes(context -> setBloodRain(context.getSource(), -1))
            .then(
               Commands.argument("duration", TimeArgument.time(1))
                  .executes(context -> setBloodRain(context.getSource(), IntegerArgumentType.getInteger(context, "duration")))
            );
         weatherNode.addChild(bloodBuilder.build());
      }
   }

   /**
    * -1 can only come from the bare form because the argument's minimum is 1; for example, 2400 is
    * returned unchanged, while -1 samples the provider with the overworld's random source.
    */
   private static int getDuration(CommandSourceStack source, int time, IntProvider timeProvider) {
      return time == -1 ? timeProvider.sample(source.getServer().overworld().getRandom()) : time;
   }

   private static int setBloodRain(CommandSourceStack source, int time) {
      ServerLevel level = source.getServer().overworld();
      int duration = getDuration(source, time, ServerLevel.RAIN_DURATION);
      isSettingBloodRain = true;

      try {
         // Clear time 0, rain for the chosen duration, raining on and thunder off; the finally
         // block lowers the flag even if this call throws.
         level.setWeatherParameters(0, duration, true, false);
      } finally {
         isSettingBloodRain = false;
      }

      isBloodRainActive = true;
      activeLevelKey = level.dimension();
      saveWorldData(level);

      // Only players in the overworld are told here; the join, respawn and dimension-change
      // handlers reach players who arrive later.
      for (ServerPlayer player : level.players()) {
         PacketDistributor.sendToPlayer(player, new BloodRainUpdateMessage(true, true, duration), new CustomPacketPayload[0]);
      }

      source.sendSystemMessage(Component.literal("Weather changed to blood rain"));
      // Returns the requested time, which is -1 for the bare form, not the sampled duration.
      return time;
   }

   public static void disableBloodRain(ServerLevel level, boolean nextIsRaining) {
      // Does nothing when already inactive, so repeated calls send no extra packets; nextIsRaining
      // is forwarded to each player in the level.
      if (isBloodRainActive) {
         isBloodRainActive = false;
         activeLevelKey = null;
         saveWorldData(level);

         for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, new BloodRainUpdateMessage(false, nextIsRaining, 0), new CustomPacketPayload[0]);
         }
      }
   }

   @SubscribeEvent
   public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
      if (isBloodRainActive && activeLevelKey != null && event.getEntity() instanceof ServerPlayer player && player.level().dimension() == activeLevelKey) {
         // The remaining rain time is not kept anywhere in this class, so a fixed 6000 ticks is
         // sent as the duration.
         PacketDistributor.sendToPlayer(player, new BloodRainUpdateMessage(true, true, 6000), new CustomPacketPayload[0]);
      }
   }

   @SubscribeEvent
   public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         // Unlike login and respawn, a dimension change always sends a message: an enable in the
         // active level, otherwise a disable carrying the new level's raining flag.
         if (isBloodRainActive && activeLevelKey != null && player.level().dimension() == activeLevelKey) {
            PacketDistributor.sendToPlayer(player, new BloodRainUpdateMessage(true, true, 6000), new CustomPacketPayload[0]);
         } else {
            boolean serverIsRaining = player.level().getLevelData().isRaining();
            PacketDistributor.sendToPlayer(player, new BloodRainUpdateMessage(false, serverIsRaining, 0), new CustomPacketPayload[0]);
         }
      }
   }

   @SubscribeEvent
   public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
      if (isBloodRainActive && activeLevelKey != null && event.getEntity() instanceof ServerPlayer player && player.level().dimension() == activeLevelKey) {
         PacketDistributor.sendToPlayer(player, new BloodRainUpdateMessage(true, true, 6000), new CustomPacketPayload[0]);
      }
   }

   @SubscribeEvent
   public static void onServerTick(ServerTickEvent.Post event) {
      if (isBloodRainActive && activeLevelKey != null) {
         MinecraftServer server = event.getServer();
         if (server != null) {
            ServerLevel level = server.getLevel(activeLevelKey);
            // Rain that ends on its own timer or through another weather change is caught here on
            // the next tick and turns blood rain off with nextIsRaining false.
            if (level != null && !level.getLevelData().isRaining()) {
               disableBloodRain(level, false);
            }
         }
      }
   }

   private static void saveWorldData(ServerLevel level) {
      // Always writes to the overworld's storage, whatever level is passed, using the key and
      // factory that onLevelLoad reads; setDirty makes the game save the change.
      ServerLevel overworld = level.getServer().overworld();
      BloodRainWorldData data = overworld.getDataStorage()
         .computeIfAbsent(
            new SavedData.Factory<BloodRainWorldData>(BloodRainWorldData::new, BloodRainWorldData::load, DataFixTypes.LEVEL), "eryndorrp_blood_rain"
         );
      data.isBloodRainActive = isBloodRainActive;
      data.activeLevelKey = activeLevelKey;
      data.setDirty();
   }

   @SubscribeEvent
   public static void onLevelLoad(LevelEvent.Load event) {
      // Only the overworld's load restores the fields, since that is the only place where
      // saveWorldData writes.
      if (event.getLevel() instanceof ServerLevel level && level.dimension() == Level.OVERWORLD) {
         BloodRainWorldData data = level.getDataStorage()
            .computeIfAbsent(
               new SavedData.Factory<BloodRainWorldData>(BloodRainWorldData::new, BloodRainWorldData::load, DataFixTypes.LEVEL), "eryndorrp_blood_rain"
            );
         isBloodRainActive = data.isBloodRainActive;
         activeLevelKey = data.activeLevelKey;
      }
   }
}
