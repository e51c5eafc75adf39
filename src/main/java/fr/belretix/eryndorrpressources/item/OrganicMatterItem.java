package fr.belretix.eryndorrpressources.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fertilisant lent fabriqué à partir de nourriture décomposée.
 *
 * <p>
 * Comportement :
 * </p>
 * <ul>
 * <li>L'engrais n'est pas consommé si la cible est déjà mature.</li>
 * <li>L'effet de croissance est volontairement lent : 18 % de chance de faire
 * pousser une fois d’un palier.</li>
 * <li>Quand l'effet réussit, des particules de croissance et de compost ainsi
 * qu'un son de poudre d'os affichent la réussite pour le joueur.</li>
 * <li>En cas d'échec, une particule de compost et un effet de mousse
 * apparaissent pour signaler l'absorption de la matière.</li>
 * </ul>
 */
public class OrganicMatterItem extends Item {
    /** Probabilité de faire pousser la plante d'un palier par utilisation. */
    private static final float GROWTH_CHANCE = 0.18F;

    /**
     * Normal stack of 64; each successful use takes one.
     */
    public OrganicMatterItem() {
        // @formatter:off
        super(new Properties()
                .stacksTo(64));
        // @formatter:on
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> components, TooltipFlag flag) {
        // @formatter:off
        components.add(Component.translatableWithFallback("item.eryndorrp_ressources.organic_matter.desc", "Matière organique issue d'aliments décomposés.")
                .withStyle(ChatFormatting.DARK_GREEN));
        // Both tooltip lines use translation keys with French fallback text.
        components.add(Component.translatableWithFallback("item.eryndorrp_ressources.organic_matter.hint", "Fertilisant doux : nourrit le sol et accélère modérément la pousse.")
                .withStyle(ChatFormatting.GRAY));
        // @formatter:on
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();

        // Utilisation sur la terre labourée -> applique sur la plante au-dessus
        if (state.is(Blocks.FARMLAND)) {
            BlockPos above = pos.above();
            BlockState aboveState = level.getBlockState(above);
            if (isFertilizable(aboveState, level, above)) {
                pos = above;
                state = aboveState;
            }
        }

        // Mature or unsupported targets go to the default behaviour, so nothing is used up.
        if (!isFertilizable(state, level, pos)) {
            return super.useOn(context);
        }

        // The client reports success with no changes; the roll and the item use are decided only
        // on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (level instanceof ServerLevel serverLevel) {
            RandomSource random = serverLevel.getRandom();

            // Consomme 1 item en survie
            if (player != null && !player.getAbilities().instabuild) {
                // The item is used up before the roll, so a failed 82% attempt still costs one
                // item.
                stack.shrink(1);
            }

            // Chance of 0.18 per use, so about 5.6 uses per growth stage on average.
            boolean success = random.nextFloat() < GROWTH_CHANCE;

            if (success) {
                applyGentleGrowth(serverLevel, pos, state, random);
                // Vanilla level event also used by bone meal for growth feedback.
                serverLevel.levelEvent(1505, pos, 0);
                serverLevel.sendParticles(
                        ParticleTypes.HAPPY_VILLAGER,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        8, 0.25, 0.2, 0.25, 0.02);
                // @formatter:off
                serverLevel.sendParticles(
                        ParticleTypes.COMPOSTER,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        12, 0.3, 0.2, 0.3, 0.05);
                // @formatter:on
                serverLevel.playSound(null, pos, SoundEvents.BONE_MEAL_USE, SoundSource.PLAYERS, 0.8F, 1.2F);
            } else {
                // Pas d’effet direct : la matière est absorbée doucement par le sol.
                // @formatter:off
                serverLevel.sendParticles(
                        ParticleTypes.COMPOSTER,
                        pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
                        6, 0.2, 0.15, 0.2, 0.03);
                // Moss block breaking particles mark a failed attempt.
                serverLevel.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, Blocks.MOSS_BLOCK.defaultBlockState()),
                        pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5,
                        8, 0.2, 0.1, 0.2, 0.05);
                // @formatter:on
                serverLevel.playSound(null, pos, SoundEvents.COMPOSTER_FILL, SoundSource.PLAYERS, 0.6F, 1.1F);
                // Two sounds played at once form the failure feedback.
                serverLevel.playSound(null, pos, SoundEvents.AZALEA_LEAVES_PLACE, SoundSource.PLAYERS, 0.5F, 1.3F);
            }

            // Server-side success whether or not the roll hit, because the item was already used.
            return InteractionResult.SUCCESS;
        }

        // Only reached when the level is neither client nor ServerLevel.
        return InteractionResult.PASS;
    }

    /**
     * Vérifie si le block peut accepter l'engrais maison.
     */
    private static boolean isFertilizable(BlockState state, Level level, BlockPos pos) {
        // Order matters: crops, nether wart and cocoa are checked first by max age, so that the
        // generic bonemealable check only covers other blocks.
        Block block = state.getBlock();

        if (block instanceof CropBlock cropBlock) {
            return !cropBlock.isMaxAge(state);
        }

        if (block instanceof NetherWartBlock) {
            // Age 3 is nether wart's last stage.
            return state.getValue(NetherWartBlock.AGE) < 3;
        }

        if (block instanceof CocoaBlock) {
            // Age 2 is cocoa's last stage.
            return state.getValue(CocoaBlock.AGE) < 2;
        }

        if (block instanceof BonemealableBlock bonemealable) {
            return bonemealable.isValidBonemealTarget(level, pos, state);
        }

        return false;
    }

    /**
     * Applique une pousse modérée : au lieu du saut direct à maturité de la bone
     * meal,
     * on ajoute un seul palier si possible.
     */
    private static void applyGentleGrowth(ServerLevel level, BlockPos pos, BlockState state,
            RandomSource random) {
        Block block = state.getBlock();

        if (block instanceof CropBlock cropBlock) {
            int currentAge = cropBlock.getAge(state);
            if (currentAge < cropBlock.getMaxAge()) {
                // Exactly one stage forward, never past max age; UPDATE_ALL notifies neighbours
                // and clients.
                level.setBlock(pos, cropBlock.getStateForAge(currentAge + 1), Block.UPDATE_ALL);
            }
            return;
        }

        if (block instanceof NetherWartBlock) {
            int age = state.getValue(NetherWartBlock.AGE);
            // @formatter:off
            if (age < 3) level.setBlock(pos, state.setValue(NetherWartBlock.AGE, age + 1), Block.UPDATE_ALL);
            // @formatter:on
            return;
        }

        if (block instanceof CocoaBlock) {
            int age = state.getValue(CocoaBlock.AGE);
            // @formatter:off
            if (age < 2) level.setBlock(pos, state.setValue(CocoaBlock.AGE, age + 1), Block.UPDATE_ALL);
            // @formatter:on
            return;
        }

        if (block instanceof BonemealableBlock bonemealable) {
            // Pour les autres blocs bonemealables : un seul appel de bone meal.
            bonemealable.performBonemeal(level, random, pos, state);
            return;
        }
    }

}
