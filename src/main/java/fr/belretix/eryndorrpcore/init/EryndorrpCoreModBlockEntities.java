/*
 * Declares the mod's block entity types in a NeoForge deferred register under the "eryndorrp_core"
 * namespace. Each type ties one block entity constructor to exactly one block from
 * EryndorrpCoreModBlocks. Its supplier calls that block holder's get(), so it works only after
 * block registration has run. NeoForge registers blocks before block entity types. Entries exist
 * only once REGISTRY is attached to the mod event bus.
 */
package fr.belretix.eryndorrpcore.init;

import fr.belretix.eryndorrpcore.block.entity.CardReaderBlockEntity;
import fr.belretix.eryndorrpcore.block.entity.ClassicWorkbenchBlockEntity;
import fr.belretix.eryndorrpcore.block.entity.ScientistWorkbenchBlockEntity;
import fr.belretix.eryndorrpcore.block.entity.TicketValidatorBlockEntity;
import fr.belretix.eryndorrpcore.block.entity.TransfusionStandBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EryndorrpCoreModBlockEntities {
	/**
	 * Holds the suppliers until the block entity type registry event fires. Each holder below
	 * resolves only after that event.
	 */
	public static final DeferredRegister<BlockEntityType<?>> REGISTRY = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "eryndorrp_core");

	/**
	 * Each entry is built lazily, because get() on an unregistered block would throw. build(null)
	 * passes no data-fixer type, so saved data for these block entities is not run through version
	 * upgrades.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TransfusionStandBlockEntity>> TRANSFUSION_STAND = REGISTRY.register("transfusion_stand", () -> BlockEntityType.Builder.of(TransfusionStandBlockEntity::new, EryndorrpCoreModBlocks.TRANSFUSION_STAND.get()).build(null));
	/**
	 * The card_reader id matches the block id in EryndorrpCoreModBlocks. Only CARD_READER is
	 * listed as a valid block, so placing this entity on any other block is rejected.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CardReaderBlockEntity>> CARD_READER = REGISTRY.register("card_reader", () -> BlockEntityType.Builder.of(CardReaderBlockEntity::new, EryndorrpCoreModBlocks.CARD_READER.get()).build(null));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ClassicWorkbenchBlockEntity>> CLASSIC_WORKBENCH = REGISTRY.register("classic_workbench", () -> BlockEntityType.Builder.of(ClassicWorkbenchBlockEntity::new, EryndorrpCoreModBlocks.CLASSIC_WORKBENCH.get()).build(null));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TicketValidatorBlockEntity>> TICKET_VALIDATOR = REGISTRY.register("ticket_validator", () -> BlockEntityType.Builder.of(TicketValidatorBlockEntity::new, EryndorrpCoreModBlocks.TICKET_VALIDATOR.get()).build(null));
	/**
	 * Holders are typed to the concrete entity class, so callers get a typed BlockEntityType
	 * without casting.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ScientistWorkbenchBlockEntity>> SCIENTIST_WORKBENCH = REGISTRY.register("scientist_workbench", () -> BlockEntityType.Builder.of(ScientistWorkbenchBlockEntity::new, EryndorrpCoreModBlocks.SCIENTIST_WORKBENCH.get()).build(null));
}
