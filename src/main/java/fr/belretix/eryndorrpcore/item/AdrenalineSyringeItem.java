package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Adrenaline shot: gives the adrenaline buff for one minute and sets AdrenalineSyringeDebuffTimer,
 * which MedicalEffectsHandler counts down (20 per second) before swapping the buff for forced
 * rest. Injected into a downed player, it revives them. The empty syringe goes back to the user.
 */
public class AdrenalineSyringeItem extends Item {
	/**
	 * 1200 ticks, 60 seconds; the timer is in ticks like the effect duration.
	 */
	private static final int BUFF_TICKS = 1200;

	/**
	 * Stacks of 16.
	 */
	public AdrenalineSyringeItem() {
		super(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));
	}

	@Override
	public UseAnim getUseAnimation(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	@Override
	public int getUseDuration(ItemStack itemstack, LivingEntity livingEntity) {
		// 30 ticks, 1.5 seconds to inject oneself.
		return 30;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player entity, InteractionHand hand) {
		// Only starts the use; the shot is given in finishUsingItem once the use time is over.
		entity.startUsingItem(hand);
		return InteractionResultHolder.consume(entity.getItemInHand(hand));
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemstack, Level world, LivingEntity entity) {
		// The client changes nothing and returns the stack as it is; the server's result is the
		// one that counts.
		if (!world.isClientSide() && entity instanceof ServerPlayer player) {
			inject(player);
			player.displayClientMessage(Component.literal("§eVous vous injectez de l'adrénaline. Votre cœur s'emballe !"), true);
			// Creative players keep the syringe and get no empty one back.
			if (!player.getAbilities().instabuild) {
				itemstack.shrink(1);
				ItemStack emptySyringe = new ItemStack(EryndorrpCoreModItems.EMPTY_SYRINGE.get(), 1);
				// A used-up stack is replaced by the empty syringe in hand.
				if (itemstack.isEmpty()) {
					return emptySyringe;
				}
				// With a full inventory the empty syringe is dropped at the player instead of
				// being lost.
				if (!player.getInventory().add(emptySyringe)) {
					player.drop(emptySyringe, false);
				}
			}
		}
		return itemstack;
	}

	/**
	 * Called by SyringeEvents once the timed application on another player is over.
	 */
	public void applyToOther(ItemStack itemstack, Player user, ServerPlayer target) {
		// The revive comes before the injection, so a downed target also gets the buff and the
		// timer.
		if (KnockoutManager.isKnockedOut(target)) {
			KnockoutManager.reviveImmediate(target, user instanceof ServerPlayer reviver ? reviver : null, 6.0F);
		}
		inject(target);
		// false puts this line in the user's chat, not the action bar.
		user.displayClientMessage(Component.literal("§a[Soin] Vous injectez de l'adrénaline à §e" + BandageItem.nameOf(target) + "§a."), false);
		target.sendSystemMessage(Component.literal("§7[RP] §e" + BandageItem.nameOf(user) + " §7vous injecte de l'adrénaline."));
		// Here the empty syringe always goes to the user's inventory; the held stack is never
		// replaced, even when it runs out.
		if (!user.getAbilities().instabuild) {
			itemstack.shrink(1);
			ItemStack emptySyringe = new ItemStack(EryndorrpCoreModItems.EMPTY_SYRINGE.get(), 1);
			if (!user.getInventory().add(emptySyringe)) {
				user.drop(emptySyringe, false);
			}
		}
	}

	private static void inject(ServerPlayer target) {
		// The effect outlasts the timer by a second so the handler, not the expiry, ends it and
		// applies forced rest.
		target.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.ADRENALINE_BUFF, BUFF_TICKS + 20, 0));
		// A second shot restarts the timer at 1200, whatever was left of the first.
		target.getPersistentData().putInt("AdrenalineSyringeDebuffTimer", BUFF_TICKS);
		// With a null player, everyone nearby hears it, the target included.
		target.level().playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.HONEY_BLOCK_PLACE, SoundSource.PLAYERS, 1.0F, 1.0F);
	}
}
