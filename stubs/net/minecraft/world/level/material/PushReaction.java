// Stand-in for Minecraft's PushReaction (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY
}
