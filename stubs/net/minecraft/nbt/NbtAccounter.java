// Stand-in for Minecraft's NbtAccounter (plain version: no size accounting).
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }

    /**
     * The quota is ignored here; the game's accounter throws once a read goes past it.
     */
    public static NbtAccounter create(long quota) {
        return new NbtAccounter();
    }
}
