// Stand-in for Minecraft's Rarity (plain in-memory version for running the mod without the game).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Locale;
import net.minecraft.ChatFormatting;
import net.minecraft.network.codec.StreamCodec;

public enum Rarity {
    COMMON(ChatFormatting.WHITE),
    UNCOMMON(ChatFormatting.YELLOW),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE);

    /**
     * An unknown name makes valueOf throw here, where the game's codec returns an error result.
     */
    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(s -> Rarity.valueOf(s.toUpperCase(Locale.ROOT)), r -> r.name().toLowerCase(Locale.ROOT));
    public static final StreamCodec<ByteBuf, Rarity> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Rarity decode(ByteBuf buf) {
            return values()[buf.readByte()];
        }

        @Override
        public void encode(ByteBuf buf, Rarity rarity) {
            buf.writeByte(rarity.ordinal());
        }
    };

    private final ChatFormatting color;

    Rarity(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting color() {
        return color;
    }

    public ChatFormatting getStyleModifier() {
        return color;
    }
}
