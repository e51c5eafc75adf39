// Stand-in for Minecraft's DeltaTracker: a fixed partial tick (the stand-in game has no frame timing).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new Fixed(0.0F);
    DeltaTracker ONE = new Fixed(1.0F);

    float getGameTimeDeltaTicks();
    float getGameTimeDeltaPartialTick(boolean runsNormally);
    float getRealtimeDeltaTicks();

    record Fixed(float value) implements DeltaTracker {
        public float getGameTimeDeltaTicks() { return value; }
        public float getGameTimeDeltaPartialTick(boolean runsNormally) { return value; }
        public float getRealtimeDeltaTicks() { return value; }
    }
}
