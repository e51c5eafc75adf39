/*
 * Registers the mod's menu types in a DeferredRegister for the menu registry; each Supplier field
 * returns its MenuType once registration has run.
 */
package fr.belretix.eryndorrpcore.init;

import fr.belretix.eryndorrpcore.menu.BoomBoomRechargeMenu;
import fr.belretix.eryndorrpcore.menu.KeyPouchMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EryndorrpCoreModMenus {
	public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(Registries.MENU, "eryndorrp_core");
	/**
	 * IMenuTypeExtension.create lets the menu constructor also receive a buffer of extra data that
	 * the server sends when opening.
	 */
	public static final Supplier<MenuType<KeyPouchMenu>> KEY_POUCH_MENU = REGISTRY.register("key_pouch", () -> IMenuTypeExtension.create(KeyPouchMenu::new));
	public static final Supplier<MenuType<BoomBoomRechargeMenu>> BOOM_BOOM_RECHARGE_MENU = REGISTRY.register("boom_boom_recharge", () -> IMenuTypeExtension.create(BoomBoomRechargeMenu::new));
}
