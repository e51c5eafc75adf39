// Stand-in for Minecraft's SimpleSoundInstance (plain version for running the mod without the game).
package net.minecraft.client.resources.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z) {
        super(sound, source);
        this.volume = volume; this.pitch = pitch; this.x = x; this.y = y; this.z = z;
    }

    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, boolean looping,
                               int delay, boolean relative, double x, double y, double z) {
        super(location, source);
        this.volume = volume; this.pitch = pitch; this.looping = looping; this.delay = delay; this.relative = relative;
        this.x = x; this.y = y; this.z = z;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return forUI(sound, pitch, 0.25F); }
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) { return forUI(sound.value(), pitch); }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation(), SoundSource.MASTER, volume, pitch, false, 0, true, 0.0, 0.0, 0.0);
    }

    public static SimpleSoundInstance forMusic(SoundEvent sound) {
        return new SimpleSoundInstance(sound.getLocation(), SoundSource.MUSIC, 1.0F, 1.0F, false, 0, true, 0.0, 0.0, 0.0);
    }

    public static SimpleSoundInstance forRecord(SoundEvent sound, net.minecraft.world.phys.Vec3 pos) {
        return new SimpleSoundInstance(sound, SoundSource.RECORDS, 4.0F, 1.0F, pos.x, pos.y, pos.z);
    }

    public static SimpleSoundInstance forLocalAmbience(SoundEvent sound, float volume, float pitch) {
        return new SimpleSoundInstance(sound.getLocation(), SoundSource.AMBIENT, volume, pitch, false, 0, true, 0.0, 0.0, 0.0);
    }

    public static SimpleSoundInstance forAmbientAddition(SoundEvent sound) { return forLocalAmbience(sound, 1.0F, 1.0F); }

    /**
     * The random source is ignored here; Minecraft passes it on to pick the sound's variant.
     */
    public static SimpleSoundInstance forAmbientMood(SoundEvent sound, net.minecraft.util.RandomSource random, double x, double y, double z) {
        return new SimpleSoundInstance(sound, SoundSource.AMBIENT, 1.0F, 1.0F, x, y, z);
    }

    public static SimpleSoundInstance forBlockAt(SoundEvent sound, BlockPos pos) {
        return new SimpleSoundInstance(sound, SoundSource.BLOCKS, 1.0F, 1.0F, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }
}
