// Stand-in for Minecraft's DoubleTag (plain in-memory version for running the mod without the game).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    private static int floorInt(double d) {
        int i = (int) d;
        return d < i ? i - 1 : i;
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(data);
    }

    @Override
    public long getAsLong() {
        return (long) data;
    }

    @Override
    public int getAsInt() {
        return floorInt(data);
    }

    @Override
    public short getAsShort() {
        return (short) getAsInt();
    }

    @Override
    public byte getAsByte() {
        return (byte) getAsInt();
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public float getAsFloat() {
        return (float) data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleTag other && other.data == data;
    }

    @Override
    public int hashCode() {
        return doubleHash(data);
    }

    private static int doubleHash(double v) {
        return Double.hashCode(v);
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
