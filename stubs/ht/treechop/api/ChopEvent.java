// Stand-in for TreeChop's ChopEvent (game-bus events about a chop; plain version).
package ht.treechop.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ChopEvent extends Event {
    private final Level level;
    private final Player player;
    private final BlockPos choppedBlockPos;
    private final BlockState choppedBlockState;

    protected ChopEvent(Level level, Player player, BlockPos choppedBlockPos, BlockState choppedBlockState) {
        this.level = level;
        this.player = player;
        this.choppedBlockPos = choppedBlockPos;
        this.choppedBlockState = choppedBlockState;
    }

    public Level getLevel() { return level; }
    public Player getPlayer() { return player; }
    public BlockPos getChoppedBlockPos() { return choppedBlockPos; }
    public BlockState getChoppedBlockState() { return choppedBlockState; }

    /** Fired before a tree is felled; cancelling it leaves the tree standing. */
    public static class BeforeFellEvent extends ChopEvent implements ICancellableEvent {
        private final FellData fellData;

        public BeforeFellEvent(Level level, Player player, BlockPos choppedBlockPos, BlockState choppedBlockState, FellData fellData) {
            super(level, player, choppedBlockPos, choppedBlockState);
            this.fellData = fellData;
        }

        public FellData getFellData() { return fellData; }
    }
}
