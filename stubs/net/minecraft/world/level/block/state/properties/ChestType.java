// Stand-in for Minecraft's ChestType block-state value (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable {
    SINGLE("single"),
    LEFT("left"),
    RIGHT("right");

    private final String name;

    ChestType(String name) { this.name = name; }

    @Override public String getSerializedName() { return name; }

    @Override public String toString() { return name; }

    public ChestType getOpposite() { return this == LEFT ? RIGHT : this == RIGHT ? LEFT : SINGLE; }
}
