// Stand-in for Minecraft's LevelRenderer: only the light helper the mod calls (full brightness; no lighting engine).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    public static final int FULL_BRIGHT = 15728880;

    /**
     * Fixed full brightness. The game reads block and sky light.
     */
    public static int getLightColor(BlockGetter level, BlockPos pos) { return FULL_BRIGHT; }
}
