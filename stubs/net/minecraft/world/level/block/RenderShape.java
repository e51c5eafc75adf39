// Stand-in for Minecraft's RenderShape (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
