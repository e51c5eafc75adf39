// Stand-in for Minecraft's StreamMemberEncoder (value-first encoder, for instance methods).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
