// Stand-in for Minecraft's Coordinates (plain version for running the mod without the game).
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Lacks the game's getRotation method.
 */
public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);

    boolean isXRelative();

    boolean isYRelative();

    boolean isZRelative();

    default BlockPos getBlockPos(CommandSourceStack source) {
        return BlockPos.containing(getPosition(source));
    }
}
