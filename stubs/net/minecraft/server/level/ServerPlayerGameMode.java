// Stand-in for Minecraft's ServerPlayerGameMode (plain in-memory version for running the mod without the game).
// Game mode of one player, and the server side of using items and breaking blocks, with the NeoForge
// events (RightClickBlock, RightClickItem, BreakEvent) fired first as the game does.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Unlike the game, this stub's ServerPlayerGameMode has an empty tick, does not broadcast a game
 * mode change to other players, and never sends ability changes to the client.
 */
public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    @Nullable private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    @Nullable public GameType getPreviousGameModeForPlayer() { return previousGameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }
    public boolean isSurvival() { return gameModeForPlayer == GameType.SURVIVAL || gameModeForPlayer == GameType.ADVENTURE; }
    public void setLevel(ServerLevel level) { this.level = level; }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        setGameModeForPlayer(type, gameModeForPlayer);
        return true;
    }

    protected void setGameModeForPlayer(GameType type, @Nullable GameType previous) {
        this.previousGameModeForPlayer = previous;
        this.gameModeForPlayer = type;
        // The abilities are set here and never sent to the client; the game applies them through
        // the game type and then calls onUpdateAbilities, which syncs them.
        var a = player.getAbilities();
        a.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.instabuild = type == GameType.CREATIVE;
        a.invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.mayBuild = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        if (type == GameType.SPECTATOR) a.flying = true;
        else if (!a.mayfly) a.flying = false;
    }

    public void tick() { }

    /** Right click in the air with an item. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        int count = stack.getCount();
        int damage = stack.getDamageValue();
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result == stack && result.getCount() == count && result.getUseDuration(player) <= 0 && result.getDamageValue() == damage) {
            return holder.getResult();
        }
        if (holder.getResult() == InteractionResult.FAIL && result.getUseDuration(player) > 0 && !player.isUsingItem()) {
            return holder.getResult();
        }
        if (stack != result) player.setItemInHand(hand, result);
        if (isCreative() && result != ItemStack.EMPTY) {
            result.setCount(count);
            if (result.isDamageableItem() && result.getDamageValue() != damage) result.setDamageValue(damage);
        }
        if (result.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return holder.getResult();
    }

    /** Right click on a block with the item in the given hand. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        if (gameModeForPlayer == GameType.SPECTATOR) {
            var provider = state.getMenuProvider(level, pos);
            if (provider != null) {
                player.openMenu(provider);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!event.getUseItem().isFalse()) {
            InteractionResult first = stack.onItemUseFirst(context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean hasItems = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypass = player.isSecondaryUseActive() && hasItems;
        ItemStack copy = stack.copy();
        if (event.getUseBlock().isTrue() || event.getUseBlock().isDefault() && !bypass) {
            ItemInteractionResult r = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level, player, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (event.getUseItem().isTrue() || !stack.isEmpty() && !player.getCooldowns().isOnCooldown(stack.getItem())) {
            if (event.getUseItem().isFalse()) return InteractionResult.PASS;
            if (isCreative()) {
                int count = stack.getCount();
                InteractionResult r = stack.useOn(context);
                stack.setCount(count);
                return r;
            }
            return stack.useOn(context);
        }
        return InteractionResult.PASS;
    }

    /** Breaks the block as this player: BreakEvent first (cancel keeps the block), then the level removes it. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (gameModeForPlayer == GameType.SPECTATOR) return false;
        // The game decides adventure-mode breaking from the held item's can-break rules; this stub
        // uses mayBuild instead.
        if (gameModeForPlayer == GameType.ADVENTURE && !player.mayBuild()) return false;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        // A cancelled BreakEvent only returns false here; the game also resends the block to the
        // client so that it reappears there.
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        state.getBlock().playerWillDestroy(level, pos, state, player);
        if (isCreative()) return level.removeBlock(pos, false);
        ItemStack tool = player.getMainHandItem();
        tool.mineBlock(level, state, pos, player);
        // Drops come from the level's destroyBlock, which is given no tool, so enchantments on the
        // tool do not affect drops; in the game the block's playerDestroy makes the drops with the
        // held tool.
        return level.destroyBlock(pos, true, player);
    }

    /** Left click on a block: fires LeftClickBlock; a cancelled event stops the dig. */
    public boolean handleLeftClickBlock(BlockPos pos, net.minecraft.core.Direction face) {
        PlayerInteractEvent.LeftClickBlock event = new PlayerInteractEvent.LeftClickBlock(player, pos, face,
                PlayerInteractEvent.LeftClickBlock.Action.START);
        return !NeoForge.EVENT_BUS.post(event).isCanceled();
    }
}
