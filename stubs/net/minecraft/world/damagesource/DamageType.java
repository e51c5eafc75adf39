// Stand-in for Minecraft's DamageType (plain in-memory version for running the mod without the game).
package net.minecraft.world.damagesource;

/**
 * Holds only msgId and exhaustion; the game's record also has scaling, effects and a death message
 * type.
 */
public record DamageType(String msgId, float exhaustion) {
}
