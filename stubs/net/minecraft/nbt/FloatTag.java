// Stand-in for Minecraft's FloatTag (plain in-memory version for running the mod without the game).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import net.minecraft.util.Mth;

public class FloatTag extends NumericTag {
    private final float data;

    FloatTag(float data) {
        this.data = data;
    }

    /**
     * Always a new tag, where the game returns a shared one for zero.
     */
    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(data);
    }

    @Override
    public int getAsInt() {
        return Mth.floor(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatTag other && other.data == data;
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
