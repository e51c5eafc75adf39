// Stand-in for Minecraft's InteractionHand (plain in-memory version for running the mod without the game).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
