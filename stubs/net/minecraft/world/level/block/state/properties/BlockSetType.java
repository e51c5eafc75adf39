// Stand-in for Minecraft's BlockSetType (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.block.state.properties;

/**
 * Keeps only name and canOpenByHand; Minecraft's record also carries the set's sounds.
 */
public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType IRON = new BlockSetType("iron", false);
    public static final BlockSetType OAK = new BlockSetType("oak", true);
    public static final BlockSetType SPRUCE = new BlockSetType("spruce", true);
}
