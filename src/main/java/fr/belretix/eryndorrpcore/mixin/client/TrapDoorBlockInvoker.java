/*
 * Exposes TrapDoorBlock's playSound through this interface. Code can cast a trapdoor block to it
 * to play the opening or closing sound, and the player argument may be null.
 */
package fr.belretix.eryndorrpcore.mixin.client;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TrapDoorBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(TrapDoorBlock.class)
public interface TrapDoorBlockInvoker {

    @Invoker("playSound")
    void callPlaySound(
            @Nullable Player player,
            Level level,
            BlockPos pos,
            boolean opening
    );
}
