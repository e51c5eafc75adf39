/*
 * Named, colored block position stored in an ID card's waypoint list.
 */
package fr.belretix.eryndorrpcore.idcard;

import net.minecraft.core.BlockPos;

public record Waypoint(BlockPos pos, String name, int color) {
    public Waypoint(BlockPos pos) {
        this(pos, "Repère", 0xFFFF0000);
    }
}
