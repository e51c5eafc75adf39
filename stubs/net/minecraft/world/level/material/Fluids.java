// Stand-in for Minecraft's Fluids (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", 0);
    public static final Fluid WATER = new Fluid("water", 5);
    public static final Fluid LAVA = new Fluid("lava", 30);
    /**
     * Flowing and still fluids share one object here, unlike Minecraft.
     */
    public static final Fluid FLOWING_WATER = WATER;
    public static final Fluid FLOWING_LAVA = LAVA;
}
