/*
 * Tracks on the client whether the blood rain tint should show. apply sets three shared static
 * fields: the enabled flag, the fading flag and an expiry tick. isEnabled reads those fields
 * against the live level and clears them once a fade ends or the expiry passes.
 */
package fr.belretix.eryndorrpcore.client.weather;

import net.minecraft.client.Minecraft;

public final class ClientBloodRainState {
   private static boolean enabled = false;
   private static boolean fading = false;
   private static long untilTick = 0L;

   private ClientBloodRainState() {
   }

   public static void apply(boolean shouldEnable, boolean serverIsRaining, int durationTicks) {
      if (!shouldEnable) {
         if (serverIsRaining) {
            enabled = false;
            fading = false;
            untilTick = 0L;
         } else {
            // Rain is stopping: keep the blood tint while the rain fades out
            if (enabled) {
               fading = true;
            } else {
               enabled = false;
               fading = false;
            }

            untilTick = 0L;
         }

      } else {
         enabled = true;
         fading = false;
         long currentTick = getCurrentTick();
         // The duration is raised to at least one tick, so apply never stores the zero expiry that
         // isEnabled treats as unlimited; at tick 100 a duration of 0 gives an expiry of 101.
         untilTick = currentTick + Math.max(1, durationTicks);
      }
   }

   /**
    * A fading tint ignores isRaining, the enabled flag and the expiry, and lasts until the level's
    * rain level reaches zero.
    */
   public static boolean isEnabled() {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.level == null) {
         return false;
      } else if (fading) {
         if (minecraft.level.getRainLevel(1.0F) > 0.0F) {
            return true;
         } else {
            fading = false;
            enabled = false;
            return false;
         }
      } else if (!minecraft.level.isRaining()) {
         return false;
      } else if (!enabled) {
         return false;
      } else if (untilTick <= 0L) {
         return true;
      } else {
         long currentTick = getCurrentTick();
         if (currentTick >= untilTick) {
            enabled = false;
            untilTick = 0L;
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Uses the player's tick count, else the level's game time, else 0, so apply and isEnabled
    * compare ticks from the same source while a player exists.
    */
   private static long getCurrentTick() {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.player != null) {
         return minecraft.player.tickCount;
      } else {
         return minecraft.level != null ? minecraft.level.getGameTime() : 0L;
      }
   }
}
