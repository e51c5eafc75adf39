// Stand-in for DataFixerUpper's Lifecycle (plain version for running the mod without the game).
package com.mojang.serialization;

/**
 * Stable and experimental only; the library also has deprecated lifecycles.
 */
public class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("Stable");
    private static final Lifecycle EXPERIMENTAL = new Lifecycle("Experimental");
    private final String name;

    private Lifecycle(String name) {
        this.name = name;
    }

    public static Lifecycle stable() {
        return STABLE;
    }

    public static Lifecycle experimental() {
        return EXPERIMENTAL;
    }

    public Lifecycle add(Lifecycle other) {
        return this == EXPERIMENTAL || other == EXPERIMENTAL ? EXPERIMENTAL : STABLE;
    }

    @Override
    public String toString() {
        return name;
    }
}
