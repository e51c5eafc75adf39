package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Plain bandage: stops the bleeding (effect and balise flag) and heals one heart. Used on oneself
 * by holding right click, or on another player through SyringeEvents.
 */
public class BandageItem extends Item {
	/**
	 * In ticks; the bands each pass their own.
	 */
	private final int useDuration;
	private final String selfMessage;
	private final String treatmentName;

	public BandageItem() {
		// Stacks of 16, 40-tick (2 second) application.
		this(16, 40, "§aVous vous appliquez un bandage. Le saignement s'arrête.", "un bandage");
	}

	/**
	 * The bands are bandages with another treatment: each gives its stack size, use time, the line
	 * shown to a player treating himself and the treatment's name in the chat lines.
	 */
	protected BandageItem(int stackSize, int useDuration, String selfMessage, String treatmentName) {
		super(new Item.Properties().stacksTo(stackSize));
		this.useDuration = useDuration;
		this.selfMessage = selfMessage;
		this.treatmentName = treatmentName;
	}

	@Override
	public UseAnim getUseAnimation(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	@Override
	public int getUseDuration(ItemStack itemstack, LivingEntity livingEntity) {
		return useDuration;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player entity, InteractionHand hand) {
		// Only starts the use; the care is given in finishUsingItem when the use time is over.
		entity.startUsingItem(hand);
		return InteractionResultHolder.consume(entity.getItemInHand(hand));
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemstack, Level world, LivingEntity entity) {
		// On the client the stack is returned untouched.
		if (!world.isClientSide() && entity instanceof ServerPlayer player) {
			treat(player);
			// true shows the line in the action bar.
			player.displayClientMessage(Component.literal(selfMessage), true);
			// The stack is shrunk in place. A last bandage leaves an empty stack in hand, since
			// bandages give nothing back.
			consume(itemstack, player);
		}
		return itemstack;
	}

	/**
	 * Called by SyringeEvents once the timed application on another player is over.
	 */
	public void applyToOther(ItemStack itemstack, Player user, ServerPlayer target) {
		// Order: care, chat lines, then consumption. A band's own treat() override applies here
		// too.
		treat(target);
		announce(user, target, treatmentName);
		consume(itemstack, user);
	}

	/** Stops the bleeding and heals one heart; the bands add their own care. */
	protected void treat(ServerPlayer target) {
		KnockoutManager.clearBleeding(target);
		// 2.0 health is one heart.
		target.heal(2.0F);
		playCareSound(target);
	}

	// ---- Shared by the medical items of this package ----

	/**
	 * Roleplay name for a server player, account name otherwise.
	 */
	static String nameOf(Player player) {
		// Other players, on the client, fall back to the account name.
		if (player instanceof ServerPlayer serverPlayer) {
			return StethoscopeItem.resolveRoleplayName(serverPlayer);
		}
		return player.getName().getString();
	}

	/**
	 * Creative players keep their item.
	 */
	static void consume(ItemStack itemstack, Player user) {
		// A stack of one becomes empty after this.
		if (!user.getAbilities().instabuild) {
			itemstack.shrink(1);
		}
	}

	/**
	 * Chat lines for a treatment given to another player, e.g. "un bandage".
	 */
	static void announce(Player user, ServerPlayer target, String treatment) {
		// false sends the line to the user's chat, not the action bar.
		user.displayClientMessage(Component.literal("§a[Soin] Vous appliquez " + treatment + " sur §e" + nameOf(target) + "§a."), false);
		target.sendSystemMessage(Component.literal("§7[RP] §e" + nameOf(user) + " §7vous applique " + treatment + "."));
	}

	static void playCareSound(ServerPlayer target) {
		// With a null player, everyone nearby hears it, the target included.
		target.level().playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.HONEY_DRINK, SoundSource.PLAYERS, 1.0F, 1.0F);
	}
}
