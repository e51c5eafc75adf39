// Stand-in for Minecraft's ClipContext: a ray from one point to another, and what stops it
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    /**
     * Entity and collision context go unused, unlike the game.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this(from, to, block, fluid, (Entity) null);
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public Block blockMode() { return block; }

    public Fluid fluidMode() { return fluid; }

    /** Stand-in for the shape test: does this state stop the ray (shapes count as whole blocks)? */
    public boolean stopsAt(BlockState state) {
        if (state.isAir()) return false;
        return switch (block) {
            case COLLIDER, FALLDAMAGE_RESETTING -> state.blocksMotion();
            case OUTLINE, VISUAL -> !state.liquid();
        };
    }

    public boolean stopsAt(FluidState state) {
        return fluid.canPick(state);
    }

    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER;

        public boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.isSource();
                case ANY -> !state.isEmpty();
                // Matches Fluids.WATER alone; the game takes the whole water tag.
                case WATER -> state.is(net.minecraft.world.level.material.Fluids.WATER);
            };
        }
    }
}
