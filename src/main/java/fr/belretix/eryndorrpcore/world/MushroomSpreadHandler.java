/*
 * Spreads small red and brown mushrooms across podzol near players on the server. Every
 * TICK_INTERVAL game ticks, each player in the level gets a one-in-four roll. A win scans a grid
 * around that player for mushrooms standing on podzol and picks one at random, and trySpread then
 * plants a copy of that same mushroom on a random free podzol cell next to it. No state is kept
 * between ticks.
 */
package fr.belretix.eryndorrpcore.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "eryndorrp_core")
public final class MushroomSpreadHandler {
    /**
     * Checked against the level's game time, so each level runs a cycle on ticks 0, 600, 1200 and
     * so on.
     */
    private static final int TICK_INTERVAL = 600;
    private static final int SCAN_RADIUS = 24;
    private static final int SPREAD_RADIUS = 2;

    private MushroomSpreadHandler() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (level.isClientSide()) {
            return;
        }

        if (level.getGameTime() % TICK_INTERVAL != 0) {
            return;
        }

        RandomSource random = level.random;
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) {
            return;
        }

        for (ServerPlayer player : players) {
            // 25% de chance de déclencher une propagation dans ce cycle de 30s
            if (random.nextInt(4) != 0) {
                continue;
            }

            BlockPos playerPos = player.blockPosition();

            // Phase de scan autour du joueur (pas de 2 en X/Z, ±4 en Y)
            List<BlockPos> candidates = new ArrayList<>();
            // Offsets run from -24 to 24 in steps of SPREAD_RADIUS, giving 25 columns per axis, so
            // one selected player costs 25 × 25 × 9 layers = 5625 block checks.
            for (int dx = -SCAN_RADIUS; dx <= SCAN_RADIUS; dx += SPREAD_RADIUS) {
                for (int dz = -SCAN_RADIUS; dz <= SCAN_RADIUS; dz += SPREAD_RADIUS) {
                    for (int dy = -4; dy <= 4; dy++) {
                        BlockPos pos = playerPos.offset(dx, dy, dz);
                        // Unloaded positions are skipped so the scan never reads blocks outside
                        // loaded chunks.
                        if (!level.isLoaded(pos)) {
                            continue;
                        }

                        Block block = level.getBlockState(pos).getBlock();
                        // On cherche un petit champignon (pas les blocs de champignon géant)
                        if (block != Blocks.RED_MUSHROOM && block != Blocks.BROWN_MUSHROOM) {
                            continue;
                        }

                        BlockPos below = pos.below();
                        if (!level.isLoaded(below)) {
                            continue;
                        }

                        if (level.getBlockState(below).getBlock() == Blocks.PODZOL) {
                            candidates.add(pos);
                        }
                    }
                }
            }

            // A player with no mushroom on podzol within range gets no spread this cycle.
            if (candidates.isEmpty()) {
                continue;
            }

            // Choisir un champignon source, puis vérifier sa zone de propagation 5x5
            BlockPos sourcePos = candidates.get(random.nextInt(candidates.size()));
            // The block is read again so the planted copy matches the source's kind, red or brown.
            Block mushroomBlock = level.getBlockState(sourcePos).getBlock();

            trySpread(level, sourcePos, mushroomBlock, random);
        }
    }

    private static void trySpread(ServerLevel level, BlockPos source, Block mushroom, RandomSource random) {
        // Construire une liste des cellules libres sur podzol pour cibler un emplacement 5x5
        List<BlockPos> targets = new ArrayList<>();

        for (int dx = -SPREAD_RADIUS; dx <= SPREAD_RADIUS; dx++) {
            for (int dz = -SPREAD_RADIUS; dz <= SPREAD_RADIUS; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }

                // Targets sit at the source's own height, directly above the podzol layer under
                // it. Skipping the centre leaves at most 24 cells in the 5x5 square.
                BlockPos podzolPos = source.below().offset(dx, 0, dz);
                BlockPos targetPos = podzolPos.above();
                // Only the upper cell is checked for loading, because the podzol block sits
                // directly beneath it in the same column.
                if (!level.isLoaded(targetPos)) {
                    continue;
                }

                BlockState podzolState = level.getBlockState(podzolPos);
                BlockState targetState = level.getBlockState(targetPos);

                if (podzolState.getBlock() == Blocks.PODZOL && targetState.isAir()) {
                    targets.add(targetPos);
                }
            }
        }

        if (targets.isEmpty()) {
            return;
        }

        BlockPos chosen = targets.get(random.nextInt(targets.size()));
        // The mushroom's default state is placed with block updates, so neighbours react to the
        // new block.
        level.setBlockAndUpdate(chosen, mushroom.defaultBlockState());
    }
}
