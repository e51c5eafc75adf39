// Stand-in for Minecraft's SoundManager: plays nothing; remembers the last sounds asked for (tests may look).
package net.minecraft.client.sounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final Deque<SoundInstance> recent = new ArrayDeque<>();

    public void play(SoundInstance sound) {
        synchronized (recent) {
            recent.addLast(sound);
            if (recent.size() > 64) recent.removeFirst();
        }
    }

    public void playDelayed(SoundInstance sound, int delay) { play(sound); }
    public void stop(SoundInstance sound) {}
    public void stop() {}
    public void stop(net.minecraft.resources.ResourceLocation id, net.minecraft.sounds.SoundSource source) {}
    /**
     * Always false in this stub, since nothing ever plays.
     */
    public boolean isActive(SoundInstance sound) { return false; }
    public void pause() {}
    public void resume() {}

    /** Stand-in: the sounds played lately, oldest first. */
    public List<SoundInstance> recentSounds() { synchronized (recent) { return new ArrayList<>(recent); } }
}
