/*
 * Declares the mod's blocks through a deferred register under eryndorrp_ressources: a chicken farm
 * and its part block, a cooking pot, two forges and a set of deposit stones that differ only by
 * name and map colour. Each DeferredBlock is a handle whose get() returns a block only once block
 * registration has run, which the suppliers in ModBlockEntities depend on. An alias keeps the
 * older eryndorrp_food cooking pot id mapped to the current one.
 */
package fr.belretix.eryndorrpressources.init;

import fr.belretix.eryndorrpressources.block.ChickenFarmBlock;
import fr.belretix.eryndorrpressources.block.ChickenFarmPartBlock;
import fr.belretix.eryndorrpressources.block.CookingPotBlock;
import fr.belretix.eryndorrpressources.block.CrucibleForgeBlock;
import fr.belretix.eryndorrpressources.block.DepositBlock;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("eryndorrp_ressources");

    static {
        // Same redirect as in ModBlockEntities, applied to the block registry so blocks saved
        // under the old id load as this block.
        BLOCKS.addAlias(
                ResourceLocation.fromNamespaceAndPath("eryndorrp_food", "cooking_pot"),
                ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "cooking_pot")
        );
    }

    public static final DeferredBlock<Block> CHICKEN_FARM = BLOCKS.register("chicken_farm", ChickenFarmBlock::new);
    public static final DeferredBlock<Block> CHICKEN_FARM_PART = BLOCKS.register("chicken_farm_part", ChickenFarmPartBlock::new);
    public static final DeferredBlock<Block> COOKING_POT = BLOCKS.register("cooking_pot", CookingPotBlock::new);
    public static final DeferredBlock<Block> CRUCIBLE_FORGE = BLOCKS.register("crucible_forge", CrucibleForgeBlock::new);
    /**
     * Built from the same CrucibleForgeBlock class as the crucible forge; here the two differ only
     * by registry name.
     */
    public static final DeferredBlock<Block> ELECTRICAL_FORGE = BLOCKS.register("electrical_forge", CrucibleForgeBlock::new);

    /**
     * DepositBlock takes the colour the block shows on maps; filled and empty variants share
     * colours pairwise, e.g. cobalt_stone and empty_cobalt_stone are both COLOR_BLUE.
     */
    public static final DeferredBlock<Block> EMPTY_STONE = BLOCKS.register("empty_stone", () -> new DepositBlock(MapColor.STONE));
    public static final DeferredBlock<Block> BLACK_STONE = BLOCKS.register("black_stone", () -> new DepositBlock(MapColor.COLOR_BLACK));
    
    public static final DeferredBlock<Block> COAL_STONE = BLOCKS.register("coal_stone", () -> new DepositBlock(MapColor.COLOR_BLACK));
    public static final DeferredBlock<Block> IRON_STONE = BLOCKS.register("iron_stone", () -> new DepositBlock(MapColor.STONE));
    public static final DeferredBlock<Block> GOLD_BLACK_STONE = BLOCKS.register("gold_black_stone", () -> new DepositBlock(MapColor.COLOR_BLACK));

    public static final DeferredBlock<Block> COBALT_STONE = BLOCKS.register("cobalt_stone", () -> new DepositBlock(MapColor.COLOR_BLUE));
    public static final DeferredBlock<Block> EMPTY_COBALT_STONE = BLOCKS.register("empty_cobalt_stone", () -> new DepositBlock(MapColor.COLOR_BLUE));
    public static final DeferredBlock<Block> RED_COBALT_STONE = BLOCKS.register("red_cobalt_stone", () -> new DepositBlock(MapColor.COLOR_RED));
    public static final DeferredBlock<Block> EMPTY_RED_COBALT_STONE = BLOCKS.register("empty_red_cobalt_stone", () -> new DepositBlock(MapColor.COLOR_RED));

    /**
     * Hooks the register to the bus; blocks are registered before block entity types, so the
     * suppliers in ModBlockEntities find these handles filled.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
