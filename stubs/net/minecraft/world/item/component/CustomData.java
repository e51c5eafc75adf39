// Stand-in for Minecraft's CustomData (plain in-memory version for running the mod without the game).
// An immutable wrapper around a CompoundTag: readers get copies, writers make a new CustomData.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final Codec<CustomData> CODEC = CompoundTag.CODEC.xmap(CustomData::new, data -> data.tag);
    public static final StreamCodec<ByteBuf, CustomData> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CustomData decode(ByteBuf buf) {
            CompoundTag tag = new FriendlyByteBuf(buf).readNbt();
            return tag == null ? EMPTY : CustomData.of(tag);
        }

        @Override
        public void encode(ByteBuf buf, CustomData data) {
            new FriendlyByteBuf(buf).writeNbt(data.tag);
        }
    };

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) {
            stack.remove(type);
        } else {
            stack.set(type, of(tag));
        }
    }

    /** Copies the stack's tag, lets the updater change the copy, then stores it back (removing the component when empty). */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag copy = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(copy);
        set(type, stack, copy);
    }

    public CustomData update(Consumer<CompoundTag> updater) {
        CompoundTag copy = tag.copy();
        updater.accept(copy);
        return new CustomData(copy);
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    /**
     * Here every key of the given tag must equal this tag's value exactly, nested compounds and
     * lists included. Minecraft's check lets a nested compound or list in the given tag match when
     * it is only a subset of this one.
     */
    public boolean matchedBy(CompoundTag other) {
        for (String key : other.getAllKeys()) {
            if (!other.get(key).equals(tag.get(key))) {
                return false;
            }
        }
        return true;
    }

    public void loadInto(CompoundTag target) {
        target.merge(tag);
    }

    public int size() {
        return tag.size();
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Deprecated
    public CompoundTag getUnsafe() {
        return tag;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomData data && tag.equals(data.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
