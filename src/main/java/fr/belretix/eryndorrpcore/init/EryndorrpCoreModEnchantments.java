/*
 * Only builds lookup keys for two enchantments; nothing is registered, so any lookup through these
 * keys finds an entry only if an enchantment with that id is defined in data.
 */
package fr.belretix.eryndorrpcore.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public class EryndorrpCoreModEnchantments {
	public static final ResourceKey<Enchantment> STATIC = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "static"));
	public static final ResourceKey<Enchantment> BOOM_BOOM = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "boom_boom"));
}
