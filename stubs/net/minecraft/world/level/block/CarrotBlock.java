// Stand-in for Minecraft's CarrotBlock (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class CarrotBlock extends CropBlock {
    public CarrotBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemLike getBaseSeedId() {
        return Items.CARROT;
    }

    @Override
    protected Item getStandInProduce() {
        // Ripe carrots drop a fixed three here, while the game drops 1 to 4.
        return null;
    }
}
