// Stand-in for Minecraft's Fluid: empty, water or lava, with its still and flowing states
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
    private final String name;
    private final int tickDelay;
    private final FluidState source;
    private final FluidState flowing;

    Fluid(String name, int tickDelay) {
        this.name = name;
        this.tickDelay = tickDelay;
        this.source = new FluidState(this, true, 8);
        this.flowing = new FluidState(this, false, 7);
    }

    public final FluidState defaultFluidState() {
        return source;
    }

    public FluidState getSource(boolean falling) {
        return source;
    }

    /**
     * Any amount below 8 gives the one flowing state of amount 7, and falling is ignored; the game
     * keeps a state for each level and falling flag.
     */
    public FluidState getFlowing(int amount, boolean falling) {
        return amount >= 8 ? source : flowing;
    }

    /**
     * Fixed per fluid; the game's lava flows faster in ultra-warm dimensions.
     */
    public int getTickDelay(LevelReader level) {
        return tickDelay;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    BlockState createLegacyBlock() {
        if (this == Fluids.WATER) return Blocks.WATER.defaultBlockState();
        if (this == Fluids.LAVA) return Blocks.LAVA.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    String name() {
        return name;
    }

    @Override
    public String toString() {
        return "Fluid{minecraft:" + name + "}";
    }
}
