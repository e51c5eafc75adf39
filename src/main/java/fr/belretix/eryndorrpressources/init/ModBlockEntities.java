/*
 * Registers the block entity types under the eryndorrp_ressources namespace and ties each type to
 * the blocks that may host it. Entries are deferred: each supplier runs during registration, after
 * the block registry has been filled, which is why ModBlocks handles can be read with get() inside
 * them. register must be given the mod event bus for any of this to take effect.
 */
package fr.belretix.eryndorrpressources.init;

import fr.belretix.eryndorrpressources.block.entity.ChickenFarmBlockEntity;
import fr.belretix.eryndorrpressources.block.entity.CookingPotBlockEntity;
import fr.belretix.eryndorrpressources.block.entity.CrucibleBlockEntity;
import fr.belretix.eryndorrpressources.block.entity.EmptyDepositBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "eryndorrp_ressources");

    static {
        // Static initialisers run in source order, so this alias is in place before the
        // registrations below; data naming eryndorrp_food:cooking_pot then resolves to this mod's
        // cooking_pot type.
        BLOCK_ENTITIES.addAlias(
                ResourceLocation.fromNamespaceAndPath("eryndorrp_food", "cooking_pot"),
                ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "cooking_pot")
        );
    }

    /**
     * build(null) attaches no data-fixer type to the block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CookingPotBlockEntity>> COOKING_POT =
            BLOCK_ENTITIES.register("cooking_pot", () ->
                    BlockEntityType.Builder.of(CookingPotBlockEntity::new, ModBlocks.COOKING_POT.get()).build(null));

    /**
     * One type shared by the crucible forge and electrical forge blocks, so both hold a
     * CrucibleBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrucibleBlockEntity>> CRUCIBLE_FORGE =
            BLOCK_ENTITIES.register("crucible_forge", () ->
                    BlockEntityType.Builder.of(CrucibleBlockEntity::new,
                            ModBlocks.CRUCIBLE_FORGE.get(),
                            ModBlocks.ELECTRICAL_FORGE.get()
                    ).build(null));

    /**
     * One type shared by four deposit blocks; a block entity of this type is valid only on the
     * blocks passed to the builder.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EmptyDepositBlockEntity>> EMPTY_DEPOSIT =
            BLOCK_ENTITIES.register("empty_deposit", () ->
                    BlockEntityType.Builder.of(EmptyDepositBlockEntity::new,
                            ModBlocks.EMPTY_STONE.get(),
                            ModBlocks.BLACK_STONE.get(),
                            ModBlocks.EMPTY_COBALT_STONE.get(),
                            ModBlocks.EMPTY_RED_COBALT_STONE.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChickenFarmBlockEntity>> CHICKEN_FARM =
            BLOCK_ENTITIES.register("chicken_farm", () ->
                    BlockEntityType.Builder.of(ChickenFarmBlockEntity::new, ModBlocks.CHICKEN_FARM.get()).build(null));

    /**
     * Hooks the deferred register to the given bus; without this call none of the types above are
     * registered.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
