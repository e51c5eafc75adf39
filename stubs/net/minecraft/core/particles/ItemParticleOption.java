// Stand-in for Minecraft's ItemParticleOption (plain in-memory version for running the mod without the game).
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack itemStack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty stacks are not allowed");
        this.type = type;
        this.itemStack = stack;
    }

    @Override
    public ParticleType<ItemParticleOption> getType() { return type; }

    public ItemStack getItem() { return itemStack; }
}
