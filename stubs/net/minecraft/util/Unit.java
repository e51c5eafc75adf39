// Stand-in for Minecraft's Unit (plain version).
package net.minecraft.util;

public enum Unit {
    INSTANCE;
}
