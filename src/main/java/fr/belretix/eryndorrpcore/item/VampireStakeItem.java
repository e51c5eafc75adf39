/*
 * Makes a stake that, on the server, instantly kills a living vampire horse it hits, plays a
 * breaking sound and uses one stake; other targets take only the normal hit. Players are told what
 * happened and keep the stake in creative, while any other attacker always loses one.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.entity.VampireHorseEntity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Wooden stake. Against anything else it is a plain stick, but a vampire horse struck with it
 * dies at once; the stake stays in the body.
 */
public class VampireStakeItem extends Item {
	public VampireStakeItem() {
		super(new Item.Properties().stacksTo(16));
	}

	@Override
	public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		// The isAlive test stops a horse that is already dying from costing a second stake.
		if (!attacker.level().isClientSide() && target instanceof VampireHorseEntity && target.isAlive()) {
			// kill() ends the horse whatever health it has left.
			target.kill();
			attacker.level().playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.WOOD_BREAK, SoundSource.PLAYERS, 1.0F, 0.8F);
			if (attacker instanceof Player player) {
				player.displayClientMessage(Component.literal("§4Le pieu transperce le cœur du cheval vampire."), true);
				if (!player.getAbilities().instabuild) {
					stack.shrink(1);
				}
			} else {
				stack.shrink(1);
			}
		}
		return true;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltip, flag);
		tooltip.add(Component.literal("§7Frappez un cheval vampire pour lui transpercer le cœur."));
	}
}
