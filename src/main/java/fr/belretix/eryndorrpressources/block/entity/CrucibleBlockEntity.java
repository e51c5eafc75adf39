package fr.belretix.eryndorrpressources.block.entity;

import fr.belretix.eryndorrpressources.block.CrucibleForgeBlock;
import fr.belretix.eryndorrpressources.init.ModBlockEntities;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CrucibleBlockEntity extends BlockEntity {

	/** Nombre maximal de charges de Cobalt rouge. */
	public static final int MAX_CHARGES = 16;

	private String category = "";
	private int heat = 0;
	/**
	 * Charges de "Cobalt Rouge" restantes dans la forge.
	 * Stockée ici côté serveur, synchronisée vers le client via le BE packet.
	 */
	private int charges = 0;
	private int tickCount = 0;

	public CrucibleBlockEntity(BlockPos pos, BlockState blockState) {
		super(ModBlockEntities.CRUCIBLE_FORGE.get(), pos, blockState);
	}

	public int getCharges() {
		return charges;
	}

	/** Force le nombre de charges (max auto à MAX_CHARGES). */
	public void setCharges(int charges) {
		this.charges = Mth.clamp(charges, 0, MAX_CHARGES);
		setChanged();
		if (level != null && !level.isClientSide) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
		}
	}

	/**
	 * Consomme les charges du Cobalt rouge après un craft.
	 * Les recettes réservées au Cobalt rouge coûtent 2 charges, les autres 1.
	 */
	public void consumeCharges(ForgeRecipe recipe, int quantity, @Nullable Player player) {
		// Nothing is consumed unless the block is tinted and still has charges, which is the same
		// test used for the heat discount.
		if (!isCharged()) return;
		// A null recipe is charged at 1 per unit. Quantity is floored at 1, so crafting 3 units of
		// a charged-only recipe costs 6 charges.
		int costPerUnit = recipe != null && recipe.isChargedOnly() ? 2 : 1;
		int totalCost = costPerUnit * Math.max(1, quantity);
		charges = Math.max(0, charges - totalCost);
		setChanged();
		if (level != null && !level.isClientSide) {
			if (charges <= 0) {
				// Éteindre la forge quand les charges sont épuisées
				BlockState state = getBlockState();
				// CHARGED is cleared only when charges reach zero. isCharged() therefore needs
				// both the flag and charges above 0.
				if (state.hasProperty(CrucibleForgeBlock.CHARGED)) {
					level.setBlock(worldPosition, state.setValue(CrucibleForgeBlock.CHARGED, false), 3);
				}
				level.playSound(null, worldPosition, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0f, 0.9f);
				if (level instanceof ServerLevel serverLevel) {
					serverLevel.sendParticles(ParticleTypes.SMOKE,
							worldPosition.getX() + 0.5, worldPosition.getY() + 0.8, worldPosition.getZ() + 0.5,
							20, 0.25, 0.25, 0.25, 0.03);
				}
				if (player != null) {
					player.displayClientMessage(Component.literal("§c§lLa forge a épuisé sa charge de Cobalt Rouge."), true);
				}
			}
			// This runs after the possible setBlock, so clients receive the updated state and the
			// new charge count.
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
		}
	}

	public String getCategory() {
		return category != null ? category : "";
	}

	public void setCategory(String category) {
		this.category = category != null ? category : "";
		setChanged();
		if (level != null && !level.isClientSide) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
		}
	}

	public int getHeat() {
		return heat;
	}

	public void setHeat(int heat) {
		this.heat = Mth.clamp(heat, 0, 100);
		setChanged();
		if (level != null && !level.isClientSide) {
			// Synchroniser l'état de la forge avec la chaleur (0 si froide, 2 si >= 100, 1 sinon)
			BlockState currentState = getBlockState();
			if (currentState.hasProperty(CrucibleForgeBlock.STAGE)) {
				// The forge stage follows heat: 0 gives stage 0, 1 to 99 gives stage 1, and 100
				// gives stage 2.
				int targetStage = this.heat <= 0 ? 0 : (this.heat >= 100 ? 2 : 1);
				if (currentState.getValue(CrucibleForgeBlock.STAGE) != targetStage) {
					level.setBlock(worldPosition, currentState.setValue(CrucibleForgeBlock.STAGE, targetStage), 3);
				}
			}
			// The update is always sent, even when the stage is unchanged, so client-side heat
			// stays current.
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
		}
	}

	public void addHeat(int amount) {
		setHeat(heat + amount);
	}

	/** Vrai si la forge est teinte en rouge ET possède encore au moins 1 charge. */
	public boolean isCharged() {
		boolean blockCharged = getBlockState().hasProperty(CrucibleForgeBlock.CHARGED)
				&& getBlockState().getValue(CrucibleForgeBlock.CHARGED);
		if (!blockCharged) return false;
		return charges > 0;
	}

	/**
	 * Coût en chaleur nécessaire pour lancer un craft, sans Cobalt rouge.
	 */
	public static int getHeatCost(ForgeRecipe recipe) {
		return getHeatCost(recipe, false);
	}

	/**
	 * Coût en chaleur, avec réduction de 35 % lorsque la forge est au Cobalt rouge.
	 * Le plancher reste à 1 pour les recettes non nulles.
	 */
	public static int getHeatCost(ForgeRecipe recipe, boolean isCharged) {
		if (recipe == null) return 5; // valeur par défaut
		// 20 chaleur par tranche de 26000°C, minimum 5
		int baseCost = Math.max(5, Math.round(recipe.getTargetTemperature() / 26000.0f * 20.0f));
		if (isCharged) {
			// Since baseCost is at least 5, the discounted cost is at least 3, so the floor of 1
			// is never the deciding value here.
			return Math.max(1, Math.round(baseCost * 0.65f));
		}
		return baseCost;
	}

	/** Coût total en chaleur pour une fabrication de {@code quantity} unités. */
	public static int getTotalHeatCost(ForgeRecipe recipe, int quantity) {
		return getTotalHeatCost(recipe, quantity, false);
	}

	public static int getTotalHeatCost(ForgeRecipe recipe, int quantity, boolean isCharged) {
		return getHeatCost(recipe, isCharged) * Math.max(1, quantity);
	}

	public boolean consumeHeat(int amount) {
		// Heat is never partly spent. When there is not enough, nothing changes and the call
		// returns false.
		if (heat < amount) return false;
		setHeat(heat - amount);
		return true;
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, CrucibleBlockEntity be) {
		be.tickCount++;
		// Sources are checked once every 80 ticks. One lava or magma neighbour below or on a
		// horizontal side is enough, and the block above is never checked.
		if (be.tickCount >= 80) {
			be.tickCount = 0;
			// The heat cap is also enforced by the clamp in setHeat, so heat at 96 reaches exactly
			// 100.
			if (be.heat < 100) {
				BlockPos[] checks = { pos.below(), pos.north(), pos.south(), pos.east(), pos.west() };
				boolean hasHeatSource = false;
				for (BlockPos p : checks) {
					if (level.getFluidState(p).is(FluidTags.LAVA) || level.getBlockState(p).is(Blocks.LAVA)
							|| level.getBlockState(p).is(Blocks.MAGMA_BLOCK)) {
						hasHeatSource = true;
						break;
					}
				}
				if (hasHeatSource) {
					be.addHeat(5); // +5 toutes les 80 ticks
				}
			}
		}
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.putString("Category", category != null ? category : "");
		tag.putInt("Heat", heat);
		tag.putInt("Charges", charges);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		category = tag.getString("Category");
		heat = tag.getInt("Heat");
		charges = tag.getInt("Charges");
		// Mondes existants : si le bloc est teinté mais aucune charge sauvegardée,
		// donner MAX_CHARGES par défaut (évite de bloquer les crafts existants).
		if (charges <= 0 && getBlockState().hasProperty(CrucibleForgeBlock.CHARGED)
				&& getBlockState().getValue(CrucibleForgeBlock.CHARGED)
				&& !tag.contains("Charges")) {
			charges = MAX_CHARGES;
		}
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = super.getUpdateTag(registries);
		tag.putString("Category", category != null ? category : "");
		tag.putInt("Heat", heat);
		tag.putInt("Charges", charges);
		return tag;
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) {
		CompoundTag tag = pkt.getTag();
		if (tag != null) {
			// The client reuses loadAdditional. A partial tag therefore resets missing fields to
			// their defaults, because getInt and getString return 0 or an empty string.
			loadAdditional(tag, registries);
		}
	}
}
