// Stand-in for Minecraft's ItemLore (plain in-memory version for running the mod without the game).
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public static final int MAX_LINES = 256;
    public static final ItemLore EMPTY = new ItemLore(List.of());
    /**
     * Neither codec here caps the list at MAX_LINES, unlike Minecraft, which rejects lore longer
     * than 256 lines.
     */
    public static final Codec<ItemLore> CODEC = ComponentSerialization.CODEC.listOf().xmap(ItemLore::new, ItemLore::lines);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemLore> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemLore decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            List<Component> lines = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                lines.add(ComponentSerialization.STREAM_CODEC.decode(buf));
            }
            return new ItemLore(lines);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemLore lore) {
            buf.writeVarInt(lore.lines.size());
            for (Component line : lore.lines) {
                ComponentSerialization.STREAM_CODEC.encode(buf, line);
            }
        }
    };

    /**
     * styledLines is an unstyled copy of lines here, unlike Minecraft, which gives each line the
     * default grey italic lore style.
     */
    public ItemLore(List<Component> lines) {
        this(List.copyOf(lines), List.copyOf(lines));
    }

    public ItemLore withLineAdded(Component line) {
        List<Component> copy = new ArrayList<>(lines);
        copy.add(line);
        return new ItemLore(copy);
    }
}
