package fr.belretix.eryndorrpcore.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * Key cut by PadlockItem. Its lock id is the "LockId" string in the stack's custom data, which
 * LockEventHandler and KeyPouchItem compare with the lock stored by LockManager.
 */
public class KeyItem extends Item {
	public KeyItem(Properties properties) {
		super(properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltip, flag);

		// The tag is a copy, so reading it leaves the stack unchanged.
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		// A key without LockId is blank and opens no lock.
		if (tag.contains("LockId")) {
			// Math.min keeps an id shorter than eight characters from failing; "abc" is shown as
			// "abc...".
			String lockId = tag.getString("LockId");
			// Only the first 8 characters of the lock UUID are shown.
			tooltip.add(Component.literal("§7Verrou : " + lockId.substring(0, Math.min(8, lockId.length())) + "..."));
		} else {
			tooltip.add(Component.literal("§7Clef vierge"));
		}
	}
}
