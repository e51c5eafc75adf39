/*
 * Client-side registration hooks, each a static method taking one loading event and sharing no
 * state: onClientSetup queues render-layer and item-model changes, onRegisterEntityRenderers binds
 * the insecticide projectile and chicken farm block entity to renderers, and onRegisterScreens
 * binds the cooking pot and chicken farm menus to their screens. Every object is read through
 * get(), so it must already be registered when the event fires.
 */
package fr.belretix.eryndorrpressources.client;

import fr.belretix.eryndorrpressources.init.ModBlockEntities;
import fr.belretix.eryndorrpressources.init.ModBlocks;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.init.ModMenus;
import fr.belretix.eryndorrpressources.item.InsecticideProjectile;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class EryndorRPRessourcesClient {

    public static void onClientSetup(final FMLClientSetupEvent event) {
        // enqueueWork runs the lambda on the main thread rather than the parallel setup thread, so
        // these global client tables are changed from one thread only.
        event.enqueueWork(() -> {

            // Cutout rendering draws each pixel either fully or not at all, so transparent areas
            // of these four block models stay see-through.
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                    ModBlocks.COOKING_POT.get(), net.minecraft.client.renderer.RenderType.cutout());
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                    ModBlocks.CRUCIBLE_FORGE.get(), net.minecraft.client.renderer.RenderType.cutout());
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                    ModBlocks.ELECTRICAL_FORGE.get(), net.minecraft.client.renderer.RenderType.cutout());
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                    ModBlocks.CHICKEN_FARM.get(), net.minecraft.client.renderer.RenderType.cutout());

            // Registers a "filled" predicate that returns 1.0 once the stored count reaches
            // MAX_CAPACITY and 0.0 otherwise, including when the stack has no count component. An
            // item model can use it to pick a full-sack look; a count one short of capacity still
            // gives 0.0.
            net.minecraft.client.renderer.item.ItemProperties.register(ModItems.MEAT_SACK.get(), ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "filled"),
                    (stack, level, entity, seed) -> {
                        Integer count = stack.get(fr.belretix.eryndorrpressources.item.MeatSackItem.STORED_COUNT.get());
                        return count != null && count >= fr.belretix.eryndorrpressources.item.MeatSackItem.MAX_CAPACITY ? 1.0F : 0.0F;
                    });
            // Same rule for the grain sack, using its own component and capacity.
            net.minecraft.client.renderer.item.ItemProperties.register(ModItems.GRAIN_SACK.get(), ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "filled"),
                    (stack, level, entity, seed) -> {
                        Integer count = stack.get(fr.belretix.eryndorrpressources.item.GrainSackItem.STORED_COUNT.get());
                        return count != null && count >= fr.belretix.eryndorrpressources.item.GrainSackItem.MAX_CAPACITY ? 1.0F : 0.0F;
                    });
        });
    }

    public static void onRegisterEntityRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(InsecticideProjectile.TYPE.get(), ThrownItemRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CHICKEN_FARM.get(), ChickenFarmBlockEntityRenderer::new);
    }

    public static void onRegisterScreens(final RegisterMenuScreensEvent event) {
        // The cast fixes the menu and screen type parameters for the generic register call.
        event.register(ModMenus.COOKING_POT.get(),
                (MenuScreens.ScreenConstructor<fr.belretix.eryndorrpressources.world.inventory.CookingPotMenu, CookingPotScreen>) (menu, inventory, title) -> 
                        new CookingPotScreen(menu, inventory, title));
        event.register(ModMenus.CHICKEN_FARM.get(),
                (MenuScreens.ScreenConstructor<fr.belretix.eryndorrpressources.world.inventory.ChickenFarmMenu, ChickenFarmScreen>) (menu, inventory, title) -> 
                        new ChickenFarmScreen(menu, inventory, title));
    }
}
