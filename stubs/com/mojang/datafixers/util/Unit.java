// Stand-in for DataFixerUpper's Unit (plain version for running the mod without the game).
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE;

    @Override
    public String toString() {
        return "Unit";
    }
}
