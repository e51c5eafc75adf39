/*
 * Registers the cooking pot and chicken farm menu types on a menu DeferredRegister in the
 * eryndorrp_ressources namespace, and aliases the eryndorrp_food cooking_pot menu id onto the new
 * one.
 */
package fr.belretix.eryndorrpressources.init;

import fr.belretix.eryndorrpressources.world.inventory.ChickenFarmMenu;
import fr.belretix.eryndorrpressources.world.inventory.CookingPotMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
   public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(Registries.MENU, "eryndorrp_ressources");

   static {
      // Sits after REGISTRY for the same static-initialization-order reason as in ModItems;
      // chicken_farm has no alias.
      REGISTRY.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_food", "cooking_pot"), ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "cooking_pot"));
   }

   /**
    * IMenuTypeExtension.create builds a menu type whose factory also gets the extra buffer the
    * server sends when opening the menu, so each menu class needs a matching (id, inventory,
    * buffer) constructor.
    */
   public static final DeferredHolder<MenuType<?>, MenuType<CookingPotMenu>> COOKING_POT = REGISTRY.register("cooking_pot", () -> IMenuTypeExtension.create(CookingPotMenu::new));
   public static final DeferredHolder<MenuType<?>, MenuType<ChickenFarmMenu>> CHICKEN_FARM = REGISTRY.register("chicken_farm", () -> IMenuTypeExtension.create(ChickenFarmMenu::new));

   public static void register(IEventBus eventBus) {
      // The holders above only resolve after this has been called with a bus and the menu registry
      // event has fired.
      REGISTRY.register(eventBus);
   }
}
