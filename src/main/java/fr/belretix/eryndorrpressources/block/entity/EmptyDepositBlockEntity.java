/*
 * Tracks when a depleted deposit block turns back into an ore block, using an absolute wall-clock
 * deadline. The delay is a per-state base times a global multiplier, both read from
 * GlobalResourceData when a server can be reached; otherwise the two constants apply and the
 * multiplier stays 1. The deadline is set in the constructor, reset by initRegenTimer and saved in
 * NBT. It is checked on every server tick unless the global data reports frozen. Once the deadline
 * passes, regenerateDeposit picks the target ore, keeps the facing, swaps the block, notifies the
 * global data and plays effects.
 */
package fr.belretix.eryndorrpressources.block.entity;

import fr.belretix.eryndorrpressources.block.DepositBlock;
import fr.belretix.eryndorrpressources.init.ModBlockEntities;
import fr.belretix.eryndorrpressources.init.ModBlocks;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EmptyDepositBlockEntity extends BlockEntity {

    /** Délai de régénération : 30 minutes en millisecondes */
    public static final long REGEN_DELAY_MS = 30 * 60 * 1000L;
    /** Délai de régénération pour le Cobalt Rouge : 60 minutes en millisecondes */
    public static final long RED_COBALT_REGEN_DELAY_MS = 60 * 60 * 1000L;

    /**
     * Shared by all instances; used only for the iron/coal choice in regenerateDeposit.
     */
    private static final Random RANDOM = new Random();

    /**
     * Epoch milliseconds, not game ticks, so time keeps counting while the chunk is unloaded; a
     * deadline that passed meanwhile fires on the first tick after loading.
     */
    private long regenTimestamp = 0;

    public EmptyDepositBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EMPTY_DEPOSIT.get(), pos, state);
        // No level is attached yet, so null is passed and the server comes from
        // ServerLifecycleHooks, or the constants are used if none runs; loadAdditional overwrites
        // this value when a saved timestamp exists.
        this.regenTimestamp = System.currentTimeMillis() + getRegenDelay(null, state);
    }

    /** Calcule le délai de base selon le block state */
    public static long getBaseRegenDelay(Level level, BlockState state) {
        // Lookup order is the level's own server (server side only), then the globally running
        // server.
        net.minecraft.server.MinecraftServer server = null;
        if (level != null && !level.isClientSide()) {
            server = level.getServer();
        }
        if (server == null) {
            server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        }
        if (server != null) {
            return fr.belretix.eryndorrpressources.mining.GlobalResourceData.get(server).getBaseDelayMs(state);
        }
        
        // Without a server, only the empty red cobalt stone gets 60 minutes; every other state
        // gets 30.
        if (state != null && state.is(ModBlocks.EMPTY_RED_COBALT_STONE.get())) {
            return RED_COBALT_REGEN_DELAY_MS;
        }
        return REGEN_DELAY_MS;
    }

    public static long getBaseRegenDelay(BlockState state) {
        return getBaseRegenDelay(null, state);
    }

    /** Calcule le délai total avec multiplicateur dynamique */
    public static long getRegenDelay(Level level, BlockState state) {
        long base = getBaseRegenDelay(level, state);
        double multiplier = 1.0;
        net.minecraft.server.MinecraftServer server = null;
        if (level != null && !level.isClientSide()) {
            server = level.getServer();
        }
        if (server == null) {
            server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        }
        if (server != null) {
            multiplier = fr.belretix.eryndorrpressources.mining.GlobalResourceData.get(server).getRegenMultiplier();
        }
        // The cast truncates: a base of 1,800,000 with a multiplier of 1.5 gives 2,700,000 ms (45
        // min); a multiplier of 0 makes the block regenerate on the next tick.
        return (long) (base * multiplier);
    }

    public static long getRegenDelay(BlockState state) {
        return getRegenDelay(null, state);
    }

    /** Redémarre le timer de régénération à partir de maintenant */
    public void initRegenTimer() {
        // Reads the live level so that the current base and multiplier apply; setChanged marks the
        // entity dirty so the new deadline is saved.
        this.regenTimestamp = System.currentTimeMillis() + getRegenDelay(this.getLevel(), this.getBlockState());
        setChanged();
    }

    /** Retourne le temps restant en millisecondes avant la régénération */
    public long getRemainingMillis() {
        // Clamped so that a passed deadline reports 0, not a negative value.
        long diff = this.regenTimestamp - System.currentTimeMillis();
        return Math.max(0, diff);
    }

    /** Retourne le temps restant formaté (ex: "28m 45s") */
    public String getFormattedRemainingTime() {
        // Integer division truncates: 1,725,400 ms gives 1725 s, which prints as "28m 45s"; hours
        // appear only from 3600 s up, e.g. 3660 s gives "01h 01m 00s".
        long remainingSec = getRemainingMillis() / 1000;
        long hours = remainingSec / 3600;
        long minutes = (remainingSec % 3600) / 60;
        long seconds = remainingSec % 60;
        if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
        }
        return String.format("%02dm %02ds", minutes, seconds);
    }

    // ---- Persistence ----
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The key must match the one read in loadAdditional.
        tag.putLong("RegenTimestamp", this.regenTimestamp);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Data saved without the key gets a full fresh delay counted from load time; this.level
        // may still be null here, and then the lifecycle-hook server is used.
        if (tag.contains("RegenTimestamp")) {
            this.regenTimestamp = tag.getLong("RegenTimestamp");
        } else {
            this.regenTimestamp = System.currentTimeMillis() + getRegenDelay(this.level, this.getBlockState());
        }
    }

    // ---- Tick logic ----
    public static void serverTick(Level level, BlockPos pos, BlockState state, EmptyDepositBlockEntity be) {
        if (level.isClientSide()) return;
        // Freezing does not push the deadline back, so a deadline that passed during the freeze
        // fires as soon as the freeze is lifted.
        if (level.getServer() != null && fr.belretix.eryndorrpressources.mining.GlobalResourceData.get(level.getServer()).isFrozen()) return;
        
        if (System.currentTimeMillis() >= be.regenTimestamp) {
            regenerateDeposit((ServerLevel) level, pos, state);
        }
    }

    /** Logique de régénération du gisement */
    public static void regenerateDeposit(ServerLevel level, BlockPos pos, BlockState emptyState) {
        // Choisir le gisement de régénération basé sur le type de bloc vide
        Block targetBlock;
        // Black stone becomes gold black stone, and each empty cobalt variant becomes its full
        // form; any other state becomes iron or coal with a 50/50 chance.
        if (emptyState.is(ModBlocks.BLACK_STONE.get())) {
            targetBlock = ModBlocks.GOLD_BLACK_STONE.get();
        } else if (emptyState.is(ModBlocks.EMPTY_COBALT_STONE.get())) {
            targetBlock = ModBlocks.COBALT_STONE.get();
        } else if (emptyState.is(ModBlocks.EMPTY_RED_COBALT_STONE.get())) {
            targetBlock = ModBlocks.RED_COBALT_STONE.get();
        } else {
            // Choix aléatoire entre fer et charbon pour les autres types
            boolean isIron = RANDOM.nextBoolean();
            targetBlock = isIron ? ModBlocks.IRON_STONE.get() : ModBlocks.COAL_STONE.get();
        }

        // Récupérer la direction du bloc vide
        Direction direction = Direction.UP;
        // Defaults to UP when the empty state has no FACING property.
        if (emptyState.hasProperty(DepositBlock.FACING)) {
            direction = emptyState.getValue(DepositBlock.FACING);
        }

        // Préparer le nouveau bloc de minerai
        net.minecraft.world.level.block.state.BlockState newState = targetBlock.defaultBlockState();
        // Facing is copied only if the target block has the property, because setValue throws on a
        // state that lacks it.
        if (newState.hasProperty(DepositBlock.FACING)) {
            newState = newState.setValue(DepositBlock.FACING, direction);
        }

        // Remplacer le bloc vide par le gisement régénéré
        level.setBlock(pos, newState, 3);

        // Signaler la régénération aux données globales des ressources
        if (level.getServer() != null) {
            fr.belretix.eryndorrpressources.mining.GlobalResourceData
                    .get(level.getServer())
                    .onDepositRegenerated();
        }

        // Effets sonores et visuels
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.2f, 1.0f);
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.8f, 1.4f);
        // 15 particles spread 0.35 on each axis around the block centre, with speed 0.05.
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                15, 0.35, 0.35, 0.35, 0.05);
    }
}
