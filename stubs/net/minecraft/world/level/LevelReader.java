// Stand-in for Minecraft's LevelReader (plain in-memory version for running the mod without the game).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    RegistryAccess registryAccess();

    /** Every chunk of the stand-in level is loaded (there is no terrain to generate). */
    default boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    default boolean hasChunkAt(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return this.getBlockState(pos).isAir();
    }

    default boolean isWaterAt(BlockPos pos) {
        return this.getFluidState(pos).is(net.minecraft.world.level.material.Fluids.WATER);
    }

    default int getSeaLevel() {
        return 63;
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        // Always 15 here, whatever the position; the game reads its light engine.
        return 15;
    }

    default int getRawBrightness(BlockPos pos, int amount) {
        return Math.max(0, 15 - amount);
    }

    boolean canSeeSky(BlockPos pos);
}
