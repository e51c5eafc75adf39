// Stand-in for Minecraft's NumericTag (plain in-memory version for running the mod without the game).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract short getAsShort();

    public abstract byte getAsByte();

    public abstract double getAsDouble();

    public abstract float getAsFloat();

    public abstract Number getAsNumber();

    @Override
    public String getAsString() {
        return toString();
    }
}
