// Stand-in for Minecraft's Difficulty (plain in-memory version for running the mod without the game).
package net.minecraft.world;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum Difficulty implements StringRepresentable {
    PEACEFUL(0, "peaceful"),
    EASY(1, "easy"),
    NORMAL(2, "normal"),
    HARD(3, "hard");

    private final int id;
    private final String key;

    Difficulty(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int getId() { return id; }

    public String getKey() { return key; }

    @Override
    public String getSerializedName() { return key; }

    public Component getDisplayName() { return Component.translatable("options.difficulty." + key); }

    public Component getInfo() { return Component.translatable("options.difficulty." + key + ".info"); }

    public static Difficulty byId(int id) { return values()[Math.floorMod(id, values().length)]; }

    @Nullable
    public static Difficulty byName(String name) {
        for (Difficulty d : values()) if (d.key.equals(name)) return d;
        return null;
    }
}
