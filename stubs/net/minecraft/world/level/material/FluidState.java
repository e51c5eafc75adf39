// Stand-in for Minecraft's FluidState: which fluid is at a place and whether it is a source
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final boolean source;
    private final int amount;

    FluidState(Fluid type, boolean source, int amount) {
        this.type = type;
        this.source = source;
        this.amount = amount;
    }

    public Fluid getType() { return type; }

    public boolean is(Fluid fluid) { return type == fluid; }

    /** Vanilla's water and lava tags, matched by name: the stand-in keeps no fluid tag data. */
    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && tag.location().getNamespace().equals("minecraft") && tag.location().getPath().equals(type.name());
    }

    public boolean isSource() { return source && !isEmpty(); }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public int getAmount() { return isEmpty() ? 0 : amount; }

    public float getOwnHeight() { return getAmount() / 9.0F; }

    public BlockState createLegacyBlock() { return type.createLegacyBlock(); }

    @Override
    public String toString() { return type + (source ? "[source]" : "[flowing]"); }
}
