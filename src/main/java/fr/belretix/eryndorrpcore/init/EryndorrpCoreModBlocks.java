/*
 * Declares the mod's blocks in a NeoForge deferred register under the "eryndorrp_core" namespace,
 * constructing each one lazily from its supplier. Five of these holders are read by
 * EryndorrpCoreModBlockEntities to bind block entity types. That is why block registration has to
 * complete before block entity types are built.
 */
package fr.belretix.eryndorrpcore.init;

import fr.belretix.eryndorrpcore.block.ArrowMarkPrintBlock;
import fr.belretix.eryndorrpcore.block.BloodBottleBlock;
import fr.belretix.eryndorrpcore.block.CardReaderBlock;
import fr.belretix.eryndorrpcore.block.ClassicWorkbenchBlock;
import fr.belretix.eryndorrpcore.block.EmptyBottleBlock;
import fr.belretix.eryndorrpcore.block.MedicinalCraftingTableBlock;
import fr.belretix.eryndorrpcore.block.ScientistWorkbenchBlock;
import fr.belretix.eryndorrpcore.block.TicketValidatorBlock;
import fr.belretix.eryndorrpcore.block.TransfusionStandBlock;

import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EryndorrpCoreModBlocks {
	/**
	 * createBlocks gives a block-specific register whose register calls return DeferredBlock
	 * holders rather than plain DeferredHolder.
	 */
	public static final DeferredRegister.Blocks REGISTRY = DeferredRegister.createBlocks("eryndorrp_core");
	/**
	 * Holders are typed as plain Block, so code needing CardReaderBlock-specific methods must cast
	 * the result of get(). Its id must stay "card_reader" to line up with the block entity type of
	 * the same name.
	 */
	public static final DeferredBlock<Block> CARD_READER = REGISTRY.register("card_reader", CardReaderBlock::new);
	/**
	 * ARROW_MARK_PRINT has no block entity type bound to it, so it stores no per-position data
	 * beyond its block state.
	 */
	public static final DeferredBlock<Block> ARROW_MARK_PRINT = REGISTRY.register("arrow_mark_print", () -> new ArrowMarkPrintBlock());
	public static final DeferredBlock<Block> TICKET_VALIDATOR = REGISTRY.register("ticket_validator", TicketValidatorBlock::new);
	public static final DeferredBlock<Block> MEDICINAL_CRAFTING_TABLE = REGISTRY.register("medicinal_crafting_table", MedicinalCraftingTableBlock::new);
	public static final DeferredBlock<Block> CLASSIC_WORKBENCH = REGISTRY.register("classic_workbench", ClassicWorkbenchBlock::new);
	/**
	 * BLOOD_BOTTLE, EMPTY_BOTTLE and MEDICINAL_CRAFTING_TABLE are plain blocks here with no block
	 * entity.
	 */
	public static final DeferredBlock<Block> BLOOD_BOTTLE = REGISTRY.register("blood_bottle", BloodBottleBlock::new);
	public static final DeferredBlock<Block> EMPTY_BOTTLE = REGISTRY.register("empty_bottle", EmptyBottleBlock::new);
	public static final DeferredBlock<Block> TRANSFUSION_STAND = REGISTRY.register("transfusion_stand", TransfusionStandBlock::new);
	public static final DeferredBlock<Block> SCIENTIST_WORKBENCH = REGISTRY.register("scientist_workbench", ScientistWorkbenchBlock::new);
}
