// Stand-in for Minecraft's SoundInstance (plain version for running the mod without the game).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();
    SoundSource getSource();
    float getVolume();
    float getPitch();
    double getX();
    double getY();
    double getZ();
    default boolean isLooping() { return false; }
    default boolean isRelative() { return false; }
    default int getDelay() { return 0; }
    default boolean canPlaySound() { return true; }
}
