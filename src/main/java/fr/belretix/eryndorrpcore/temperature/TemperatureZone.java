/*
 * Decides whether a point in a server level lies inside a fixed block box in one dimension at the
 * right time of day, and stores that box in NBT. The constructor turns the two corners into an
 * inclusive min and max and normalises the time condition. contains checks the dimension, then the
 * bounds, then the day cycle. save and load carry every field through a CompoundTag.
 */
package fr.belretix.eryndorrpcore.temperature;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * A named box of blocks in one dimension that is cold or hot, always, by day ("jour") or by
 * night ("nuit"). The two corners may be given in any order; both are inside the zone.
 */
public class TemperatureZone {
    private final String name;
    private final TemperatureType type;
    private final ResourceLocation dimension;
    private final BlockPos min;
    private final BlockPos max;
    /**
     * Lowercased and trimmed, with null turned into "toujours"; contains treats any value other
     * than "jour" and "nuit" as always active.
     */
    private final String timeCondition;

    public TemperatureZone(String name, TemperatureType type, ResourceLocation dimension, BlockPos pos1, BlockPos pos2, String timeCondition) {
        this.name = name;
        this.type = type;
        this.dimension = dimension;
        // Example: corners (5, 70, -3) and (2, 64, 1) give min (2, 64, -3) and max (5, 70, 1).
        this.min = new BlockPos(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
        this.max = new BlockPos(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
        this.timeCondition = timeCondition == null ? "toujours" : timeCondition.toLowerCase().trim();
    }

    public String getName() {
        return name;
    }

    public TemperatureType getType() {
        return type;
    }

    public ResourceLocation getDimension() {
        return dimension;
    }

    public String getTimeCondition() {
        return timeCondition;
    }

    /** True when the point lies in one of the zone's blocks, in its dimension, at a time the zone is active. */
    public boolean contains(ServerLevel level, double x, double y, double z) {
        if (!level.dimension().location().equals(dimension)) {
            return false;
        }
        // Max is an inclusive block, so the zone's far face is at max + 1: with a max x of 5, x =
        // 5.9 is inside and x = 6.0 is not.
        if (x < min.getX() || x >= max.getX() + 1 || y < min.getY() || y >= max.getY() + 1 || z < min.getZ() || z >= max.getZ() + 1) {
            return false;
        }
        long timeOfDay = level.getDayTime() % 24000L;
        // Ticks 0 to 12999 and 23000 to 23999 of each day count as day, so 13500 is night and
        // 23500 is day.
        boolean day = timeOfDay < 13000L || timeOfDay >= 23000L;
        return switch (timeCondition) {
            case "jour" -> day;
            case "nuit" -> !day;
            default -> true;
        };
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", name);
        tag.putString("Type", type.name());
        tag.putString("Dimension", dimension.toString());
        tag.putLong("Min", min.asLong());
        tag.putLong("Max", max.asLong());
        tag.putString("TimeCondition", timeCondition);
        return tag;
    }

    public static TemperatureZone load(CompoundTag tag) {
        TemperatureType type;
        try {
            // A type name that is not a TemperatureType constant falls back to NONE instead of
            // failing the whole load.
            type = TemperatureType.valueOf(tag.getString("Type"));
        } catch (IllegalArgumentException e) {
            type = TemperatureType.NONE;
        }
        return new TemperatureZone(tag.getString("Name"), type, ResourceLocation.parse(tag.getString("Dimension")),
                BlockPos.of(tag.getLong("Min")), BlockPos.of(tag.getLong("Max")), tag.getString("TimeCondition"));
    }
}
