// Stand-in for Minecraft's CropBlock: an age that grows by random ticks or bone meal; drops seeds and, when ripe,
// the crop (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block implements BonemealableBlock {
    public static final MapCodec<CropBlock> CODEC = simpleCodec(CropBlock::new);
    public static final int MAX_AGE = 7;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(this.getAgeProperty(), 0));
    }

    @Override
    public MapCodec<? extends CropBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    protected IntegerProperty getAgeProperty() {
        return AGE;
    }

    public int getMaxAge() {
        return MAX_AGE;
    }

    public int getAge(BlockState state) {
        return state.getValue(this.getAgeProperty());
    }

    public BlockState getStateForAge(int age) {
        return this.defaultBlockState().setValue(this.getAgeProperty(), age);
    }

    public final boolean isMaxAge(BlockState state) {
        return this.getAge(state) >= this.getMaxAge();
    }

    protected ItemLike getBaseSeedId() {
        return Items.WHEAT_SEEDS;
    }

    /** Stand-in for the loot table: the ripe crop item, or null when the seed is the crop (carrots, potatoes). */
    @Nullable
    protected Item getStandInProduce() {
        return Items.WHEAT;
    }

    @Override
    protected List<ItemStack> getStandInDrops(BlockState state, @Nullable ItemStack tool) {
        // Counts are fixed here: for example, ripe wheat always gives one wheat and two seeds. The
        // real loot table rolls the seed (or potato) count at random.
        List<ItemStack> drops = new ArrayList<>();
        Item seed = getBaseSeedId().asItem();
        Item produce = getStandInProduce();
        if (isMaxAge(state)) {
            if (produce != null) {
                drops.add(new ItemStack(produce));
                drops.add(new ItemStack(seed, 2));
            } else {
                drops.add(new ItemStack(seed, 3));
            }
        } else {
            drops.add(new ItemStack(seed));
        }
        return drops;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return !this.isMaxAge(state);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = this.getAge(state);
        // A fixed one-in-five chance per random tick. The real CropBlock also needs light level 9
        // or more and scales its odds by the farmland and crops around it.
        if (age < this.getMaxAge() && random.nextInt(5) == 0) {
            level.setBlock(pos, this.getStateForAge(age + 1), 2);
        }
    }

    protected int getBonemealAgeIncrease(Level level) {
        return 2 + level.random.nextInt(4);
    }

    public void growCrops(Level level, BlockPos pos, BlockState state) {
        int age = Math.min(this.getAge(state) + this.getBonemealAgeIncrease(level), this.getMaxAge());
        level.setBlock(pos, this.getStateForAge(age), 2);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return !this.isMaxAge(state);
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        this.growCrops(level, pos, state);
    }
}
