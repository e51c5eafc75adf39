/*
 * Keeps the client's current temperature type in one static field, starting at NONE and replaced
 * through TemperatureType.fromId whenever setTemperature receives an id.
 */
package fr.belretix.eryndorrpcore.client.temperature;

import fr.belretix.eryndorrpcore.temperature.TemperatureType;

public final class ClientTemperatureState {
   private static TemperatureType currentTemperature;

   public static TemperatureType getTemperature() {
      return currentTemperature;
   }

   public static void setTemperature(int typeId) {
      currentTemperature = TemperatureType.fromId(typeId);
   }

   static {
      currentTemperature = TemperatureType.NONE;
   }
}
