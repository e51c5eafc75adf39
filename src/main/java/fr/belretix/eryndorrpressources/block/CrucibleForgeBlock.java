/*
 * Defines a facing, heat-staged block that owns a CrucibleBlockEntity and lets the server tick it.
 * A red cobalt ingot used on the crucible variant sets the CHARGED state flag and fills the block
 * entity's charges to the maximum, so the charged state is split between the block state and the
 * block entity. Any other right-click sends the player a packet holding the position, category,
 * heat, charged flag and charges, and the client opens the forge screen from that packet.
 */
package fr.belretix.eryndorrpressources.block;

import fr.belretix.eryndorrpressources.block.entity.CrucibleBlockEntity;
import fr.belretix.eryndorrpressources.init.ModBlockEntities;
import fr.belretix.eryndorrpressources.init.ModBlocks;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.network.OpenCrucibleForgeMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Creuset de coulée et forge électrique (même classe sous deux identifiants). Un clic droit ouvre
 * l'écran de forge ; un lingot de Cobalt rouge teinte le creuset et lui donne ses charges.
 */
public class CrucibleForgeBlock extends Block implements EntityBlock {

    /**
     * Horizontal only. It is set once at placement, and the charging and stage updates keep it as
     * it is.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * True while the crucible is tinted with red cobalt. The block entity clears it when the last
     * charge is spent.
     */
    public static final BooleanProperty CHARGED = BooleanProperty.create("charged");
    /**
     * Follows the heat of the block entity: 0 cold, 1 heating, 2 full of magma (heat 100).
     */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 2);

    public CrucibleForgeBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(3.5F, 6.0F)
                .sound(SoundType.METAL)
                .noOcclusion());
        // Placement overrides only FACING, so a new block always starts uncharged and at stage 0.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(CHARGED, false)
                .setValue(STAGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, CHARGED, STAGE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is the opposite of the placer's horizontal look, so the front faces the player; a
        // player looking east gets a block facing west.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrucibleBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // La chaleur ne monte que côté serveur ; le client la reçoit par la mise à jour du bloc.
        if (level.isClientSide() || type != ModBlockEntities.CRUCIBLE_FORGE.get()) return null;
        // The cast holds because the check above returns a ticker only for the crucible forge
        // block entity type.
        return (tickLevel, tickPos, tickState, blockEntity) -> CrucibleBlockEntity.serverTick(tickLevel, tickPos, tickState, (CrucibleBlockEntity) blockEntity);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only the crucible can be charged: the electrical forge has no heat and no charges in use.
        if (stack.is(ModItems.RED_COBALT_INGOT.get()) && state.is(ModBlocks.CRUCIBLE_FORGE.get())) {
            // All changes happen on the server. If the position holds no CrucibleBlockEntity,
            // nothing is consumed, yet the result below still reports success.
            if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CrucibleBlockEntity cbe) {
                // Refusal needs both the CHARGED flag and full charges. An uncharged state with
                // full charges, or a charged one with fewer, still takes an ingot and recharges.
                // CONSUME here keeps the ingot in hand.
                if (state.getValue(CHARGED) && cbe.getCharges() >= CrucibleBlockEntity.MAX_CHARGES) {
                    player.displayClientMessage(Component.literal("§eLa forge est déjà chargée au maximum (" + cbe.getCharges() + "/" + CrucibleBlockEntity.MAX_CHARGES + ")."), true);
                    return ItemInteractionResult.CONSUME;
                }

                // Players in creative mode (instabuild) keep their ingot.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                if (!state.getValue(CHARGED)) {
                    // Flag 3 notifies neighbours and sends the new state to clients, so the tint
                    // shows at once. The write is skipped when the flag is already set.
                    level.setBlock(pos, state.setValue(CHARGED, true), 3);
                }
                // A new ingot always refills the crucible to its full charge count.
                cbe.setCharges(CrucibleBlockEntity.MAX_CHARGES);

                // A null player means every nearby client hears the sound, including the one who
                // used the ingot.
                level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.2F);
                level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.7F, 0.8F);
                // sendParticles exists only on ServerLevel, so the pattern match is needed for the
                // call.
                if (level instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.FLAME,
                            pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                            20, 0.3, 0.2, 0.3, 0.03);
                }
                player.displayClientMessage(Component.literal("§c§lForge chargée au Cobalt Rouge §7(" + CrucibleBlockEntity.MAX_CHARGES + " charges)."), true);
            }
            // Returns SUCCESS on the client, so the arm swings, and CONSUME on the server.
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }

        // Any other item, or an ingot on the forge variant, falls through to useWithoutItem, which
        // opens the screen.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // These defaults are sent when no CrucibleBlockEntity sits at the position: empty
            // category, heat 0 and 0 charges.
            String category = "";
            int heat = 0;
            int charges = 0;
            if (level.getBlockEntity(pos) instanceof CrucibleBlockEntity cbe) {
                category = cbe.getCategory();
                heat = cbe.getHeat();
                charges = cbe.getCharges();
            }
            // The hasProperty guard makes a state without CHARGED read as uncharged instead of
            // throwing.
            boolean charged = state.hasProperty(CHARGED) && state.getValue(CHARGED);
            // The packet carries the values read at the moment of the click.
            PacketDistributor.sendToPlayer(serverPlayer, new OpenCrucibleForgeMessage(pos, category, heat, charged, charges));
        }
        // Only the packet opens the screen. The client side just reports success so the hand
        // swings.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
