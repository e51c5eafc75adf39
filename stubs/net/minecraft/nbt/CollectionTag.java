// Stand-in for Minecraft's CollectionTag (plain in-memory version for running the mod without the game).
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    public abstract byte getElementType();
}
