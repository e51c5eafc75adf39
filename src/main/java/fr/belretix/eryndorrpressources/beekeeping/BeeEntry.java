/*
 * Carries one bee's id, age, maximum age, role and baby flag as a network record, encoded and
 * decoded in a fixed field order.
 */
package fr.belretix.eryndorrpressources.beekeeping;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record BeeEntry(int id, int ageMinutes, int maxAgeMinutes, String role, boolean isBaby) {
    /**
     * The encode and decode order follows the argument order here, so both sides must use the same
     * codec.
     */
    public static final StreamCodec<ByteBuf, BeeEntry> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BeeEntry::id,
            ByteBufCodecs.VAR_INT, BeeEntry::ageMinutes,
            ByteBufCodecs.VAR_INT, BeeEntry::maxAgeMinutes,
            ByteBufCodecs.STRING_UTF8, BeeEntry::role,
            ByteBufCodecs.BOOL, BeeEntry::isBaby,
            BeeEntry::new
    );
}
