// Stand-in for Minecraft's NumericTag (plain in-memory version for running the mod without the game).
package net.minecraft.nbt;

/** The conversions follow Java's casts from the held number; decimal tags floor to int. */
public abstract class NumericTag implements Tag {
    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public short getAsShort() {
        return (short) getAsInt();
    }

    public byte getAsByte() {
        return (byte) getAsInt();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public abstract Number getAsNumber();

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public String getAsString() {
        return toString();
    }
}
